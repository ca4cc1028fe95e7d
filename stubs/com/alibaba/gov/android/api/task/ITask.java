package com.alibaba.gov.android.api.task;

/**
 * Stand-in for the gov mobile framework's start-up task.
 */
public interface ITask {

    void start();

    String taskName();
}
