package com.alibaba.gov.android.api.task;

/**
 * Stand-in for the gov mobile framework's start-up task dispatcher interface.
 */
public interface ITaskDispatchService {

    void startNextTask();
}
