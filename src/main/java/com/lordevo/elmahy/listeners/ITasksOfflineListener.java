/*
 * Callback contract for offline tasks: a request, loading hooks, a Task list or an error string,
 * and a separate initRecyclerView hook.
 */
package com.lordevo.elmahy.listeners;

import com.lordevo.elmahy.models.Task;

import java.util.ArrayList;

public interface ITasksOfflineListener {
    void getTasks();

    void startLoading();

    void setTasks(ArrayList<Task> data);

    void initRecyclerView();

    void setErrorTasks(String error);

    void stopLoading();
}
