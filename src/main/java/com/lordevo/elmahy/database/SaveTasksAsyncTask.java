/*
 * Replaces the stored tasks on a background thread: it empties the tasks table, then inserts the
 * tasks of each Tasks group in list order, with no result and no listener callback.
 */
package com.lordevo.elmahy.database;

import android.content.Context;
import android.os.AsyncTask;

import com.lordevo.elmahy.models.Tasks;

import java.util.ArrayList;

public class SaveTasksAsyncTask extends AsyncTask<Void, Void, Void> {
    private Context context;
    private ArrayList<Tasks> tasks;

    public SaveTasksAsyncTask(Context context, ArrayList<Tasks> tasks) {
        this.context = context;
        this.tasks = tasks;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        TaskDbHelper taskDbHelper = new TaskDbHelper(context);
        // Clearing first means the table ends up holding only the tasks in this list; when a task
        // id appears in more than one group, only the first row inserted stays.
        taskDbHelper.deleteAllTasks();
        for (Tasks dateGroup : tasks) {
            taskDbHelper.addTasks(dateGroup.getTasks());
        }

        return null;
    }
}
