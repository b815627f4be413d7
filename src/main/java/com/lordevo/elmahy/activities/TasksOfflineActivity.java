/*
 * Shows tasks loaded by GetTasksAsyncTask in a vertical RecyclerView, and closes itself when a
 * "ReconnectToNetwork" broadcast arrives. The task reports back through setTasks or setErrorTasks.
 * Each remove click reloads the whole list the same way.
 */
package com.lordevo.elmahy.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.adapters.TaskOfflineAdapter;
import com.lordevo.elmahy.database.GetTasksAsyncTask;
import com.lordevo.elmahy.listeners.IRemoveClickListener;
import com.lordevo.elmahy.listeners.ITasksOfflineListener;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.utils.Utils;

import java.util.ArrayList;

public class TasksOfflineActivity extends AppCompatActivity implements ITasksOfflineListener,
        IRemoveClickListener {

    private RecyclerView rvTasks;

    /**
     * Finishes the screen on any broadcast that matches its filter.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tasks_offline);
        initRecyclerView();
        getTasks();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered in onStart and removed in onStop, so the broadcast is only heard while the
        // screen is visible.
        registerReceiver(mMessageReceiver, new IntentFilter("ReconnectToNetwork"));
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void initRecyclerView() {
        // Must run before getTasks, since setTasks attaches its adapter to this view.
        rvTasks = (RecyclerView) findViewById(R.id.rv_tasks);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false);
        rvTasks.setLayoutManager(layoutManager);
    }

    @Override
    public void getTasks() {
        new GetTasksAsyncTask(this, this).execute();
    }

    @Override
    public void setTasks(final ArrayList<Task> tasks) {
        // A fresh adapter is built for each load. This activity serves as both the context and the
        // remove listener.
        TaskOfflineAdapter adapter = new TaskOfflineAdapter(this, this, tasks);
        rvTasks.setAdapter(adapter);
    }

    @Override
    public void setErrorTasks(final String errorMessage) {
        Utils.makeToast(errorMessage, this);
    }

    @Override
    public void startLoading() {
        // not implement it
    }

    @Override
    public void stopLoading() {
        // not implement it
    }

    @Override
    public void OnRemoveClick(final int position, final String tag) {
        // The position and tag are ignored. The list is reloaded in full, and a new adapter
        // replaces the old one.
        getTasks();
    }
}
