package com.alibaba.gov.android.task;

import com.alibaba.gov.android.api.task.ITask;
import com.alibaba.gov.android.api.task.ITaskDispatchService;
import com.alibaba.gov.android.foundation.utils.GLog;

import java.util.List;

/**
 * Stand-in for the gov mobile framework's start-up task dispatcher: each call starts the next task
 * of its list, in order.
 */
public class TaskDispatchServiceImpl implements ITaskDispatchService {

    private static final String TAG = "TaskDispatch";

    private final List<ITask> mTasks;
    private int mNext;

    public TaskDispatchServiceImpl(List<ITask> tasks) {
        mTasks = tasks;
    }

    @Override
    public void startNextTask() {
        if (mNext >= mTasks.size()) {
            GLog.i(TAG, "no task left");
            return;
        }
        ITask task = mTasks.get(mNext++);
        GLog.i(TAG, "start task: " + task.taskName());
        task.start();
    }
}
