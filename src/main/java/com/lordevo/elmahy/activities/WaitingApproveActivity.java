/*
 * Lists the tasks waiting for approval, grouped by date in an expandable list, on a screen with an
 * up arrow that closes it. Tasks are fetched once in onCreate and again on each broadcast received
 * while the screen is in the foreground, both through TaskController, which answers through
 * setTasks or setErrorTasks. Offline, both fetches only show a toast; there is no local fallback.
 * A 401 error starts a server logout through UserController, and only its success callback,
 * setResponseLogout, clears the stored login preferences and closes the screen.
 */
package com.lordevo.elmahy.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.adapters.UserTasksAdapter;
import com.lordevo.elmahy.listeners.ILogoutListener;
import com.lordevo.elmahy.listeners.ITasksListener;
import com.lordevo.elmahy.models.Car;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.models.Tasks;
import com.lordevo.elmahy.presenters.TaskController;
import com.lordevo.elmahy.presenters.UserController;
import com.lordevo.elmahy.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WaitingApproveActivity
        extends AppCompatActivity
        implements ITasksListener, ILogoutListener {

    private ExpandableListView expListView;

    /**
     * Group titles in display order, one per Tasks entry; rebuilt on each setTasks call.
     */
    private List<String> listDataHeader;
    // child data in format of header title, child title
    private HashMap<String, List<Task>> listDataChild;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiting_approve);

        // The up arrow arrives in onOptionsItemSelected as android.R.id.home, which closes this
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Fetched only at creation; onResume does not reload, so later updates come only from the
        // broadcast path.
        getTasks();

        expListView = findViewById(R.id.elv_waiting_approve);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with unregisterReceiver in onPause so broadcasts refresh the list only while the
        // screen is in the foreground.
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void getTasks() {
        // check is network available or not
        if (Utils.isNetworkAvailable(this)) {
            TaskController taskController = new TaskController(this);
            // Results come back asynchronously through setTasks or setErrorTasks.
            taskController.getWaitingTasks(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection),
                    WaitingApproveActivity.this);
        }
    }

    @Override
    public void getTasksNotify() {
        // check is network available or not
        if (Utils.isNetworkAvailable(this)) {
            TaskController taskController = new TaskController(this);
            // Broadcast-driven variant of getTasks, reached from mMessageReceiver.
            taskController.getWaitingTasksNotify(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection),
                    WaitingApproveActivity.this);
        }
    }

    @Override
    public void setTasks(ArrayList<Tasks> listTasks) {
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        // Each entry adds its date as a header and maps that date to its tasks, in list order.
        for (int i = 0; i < listTasks.size(); i++) {
            listDataHeader.add(listTasks.get(i).getDate());
            listDataChild.put(listTasks.get(i).getDate(), listTasks.get(i).getTasks());
        }
        // pass them to UserTasksAdapter   adapter
        UserTasksAdapter userTasksAdapter = new UserTasksAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(userTasksAdapter);
    }

    @Override
    public void setTasksWithCars(ArrayList<Tasks> listTasks, ArrayList<Car> cars, ArrayList<Car> other) {

    }

    @Override
    public void setErrorTasks(String error, int statusCode) {
        // On 401 logout is called, which itself needs a network; the error toast is shown in every
        // case.
        if (statusCode == 401) {
            logout();
        }
        Utils.makeToast(error, WaitingApproveActivity.this);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getTasksNotify();
        }
    };


    @Override
    public void startLoading() {
        // startLoading and stopLoading show and hide a progress dialog held by Utils; stopLoading
        // passes no reference to this activity.
        Utils.startProgressDialog(this);
    }

    @Override
    public void stopLoading() {
        Utils.stopProgressDialog();
    }

    /**
     * Logging out goes through the server first; local credentials stay until setResponseLogout
     * runs.
     */
    @Override
    public void logout() {
        // check is network available or not
        if (Utils.isNetworkAvailable(this)) {
            UserController userController = new UserController(this);
            userController.logout(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection),
                    this);
        }
    }

    @Override
    public void setResponseLogout(String response) {
        // Removes each login key from the private preferences file; apply() writes the change in
        // the background rather than blocking.
        SharedPreferences settings = this.getSharedPreferences("SharedPrefLoginTag", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = settings.edit();
        prefEditor.remove("username");
        prefEditor.remove("password");
        prefEditor.remove("role");
        prefEditor.remove("access_token");
        prefEditor.remove("employeeID");
        prefEditor.apply();
        // The screen closes before the toast is shown, using this activity as the toast's context.
        this.finish();
        Utils.makeToast(this.getResources().getString(R.string.toast_logout_success),
                this);
    }

    @Override
    public void serErrorLogout(String error) {
        // Stored login data is left untouched here, so the local session remains.
        Utils.makeToast(this.getResources().getString(R.string.toast_logout_error),
                this);
    }
}
