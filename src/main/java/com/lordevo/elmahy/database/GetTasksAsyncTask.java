/*
 * Loads the stored tasks off the main thread and reports them to an ITasksOfflineListener.
 * startLoading runs before the query; afterwards setTasks or setErrorTasks is called, then
 * stopLoading, all on the main thread. An empty table is reported as an error with the message "no
 * Tasks".
 */
package com.lordevo.elmahy.database;

import android.content.Context;
import android.os.AsyncTask;

import com.lordevo.elmahy.listeners.ITasksOfflineListener;
import com.lordevo.elmahy.models.Task;

import java.util.ArrayList;

public class GetTasksAsyncTask extends AsyncTask<Void, Void, ArrayList<Task>> {
    private Context context;
    private ITasksOfflineListener listener;

    public GetTasksAsyncTask(Context context, ITasksOfflineListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.startLoading();
    }

    @Override
    protected ArrayList<Task> doInBackground(Void... voids) {
        TaskDbHelper taskDbHelper = new TaskDbHelper(context);
        return taskDbHelper.getTasks();
    }

    @Override
    protected void onPostExecute(ArrayList<Task> tasks) {
        super.onPostExecute(tasks);
        // stopLoading is called in both branches after the result is delivered, so the listener
        // always leaves its loading state.
        if (tasks.size() > 0) {
            listener.setTasks(tasks);
            listener.stopLoading();
        } else {
            listener.setErrorTasks("no Tasks");
            listener.stopLoading();
        }
    }
}
