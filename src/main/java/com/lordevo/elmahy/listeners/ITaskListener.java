/*
 * Callback contract for a single task fetch: a request method, loading hooks, and either a Task or
 * an error with an action code.
 */
package com.lordevo.elmahy.listeners;

import com.lordevo.elmahy.models.Task;

public interface ITaskListener {
    void getTask();

    void setResponseTask(Task task);

    void setErrorTask(String error,int actionCode);

    void startLoading();

    void stopLoading();
}
