/*
 * Shows the signed-in user's tasks grouped by date in an expandable list, and picks one of three
 * screen states from connectivity and stored offline records. onCreate binds the views and
 * employeeStatusDbHelper; onResume then calls getTasks and registers a receiver whose broadcasts
 * trigger getTasksNotify until onPause unregisters it. Both fetch paths go through TaskController,
 * which answers on this activity through setTasks or setErrorTasks. The send button hands every
 * stored status to TaskController.sendEmployeeStatus, and its setSuccess callback clears that
 * store and runs getTasks again.
 */
package com.lordevo.elmahy.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.adapters.UserTasksAdapter;
import com.lordevo.elmahy.database.EmployeeStatusDbHelper;
import com.lordevo.elmahy.database.TaskDbHelper;
import com.lordevo.elmahy.listeners.ITasksListener;
import com.lordevo.elmahy.listeners.IUpdateOfflineStatusListener;
import com.lordevo.elmahy.models.Car;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.models.Tasks;
import com.lordevo.elmahy.presenters.TaskController;
import com.lordevo.elmahy.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UserTasksActivity
        extends NavigationDrawerActivity
        implements ITasksListener, IUpdateOfflineStatusListener {

    private ExpandableListView expListView;

    /**
     * Store of employee statuses recorded while offline; it is created in initButtonOfflineTasks,
     * so it stays null until onCreate has run.
     */
    private EmployeeStatusDbHelper employeeStatusDbHelper;

    /**
     * This text and btnSendStatus are shown together, only when the device is online and stored
     * statuses are waiting.
     */
    private TextView tvSendStatus;
    private Button btnSendStatus;

    /**
     * This text and btnOfflineTasks are shown together, only when the device is offline and cached
     * tasks exist.
     */
    private TextView tvOfflineMode;
    private Button btnOfflineTasks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_tasks);
        // Both init calls must finish before onResume calls getTasks, which reads every view field
        // and employeeStatusDbHelper.
        initExpandableListView();
        initButtonOfflineTasks();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume makes a return from another screen show fresh data.
        getTasks();
        // Registering here and unregistering in onPause limits broadcast-driven refreshes to the
        // time this screen is in the foreground.
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Must mirror the registerReceiver call in onResume, because Android throws
        // IllegalArgumentException when unregistering a receiver that is not registered.
        unregisterReceiver(mMessageReceiver);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_task_list, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == R.id.action_add_task) {
            // The add item closes this screen with finish() after starting the create screen,
            // while the customer item below leaves it on the back stack.
            Utils.changeActivity(UserTasksActivity.this, CreateTasksActivity.class);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            finish();
        }
        if (id == R.id.action_refresh) {
            getTasks();
        }
        if (id == R.id.action_customer) {
            Utils.changeActivity(UserTasksActivity.this, CustomerActivity.class);
        }
        // The checks are separate ifs, but each compares against a different id, so at most one
        // runs before the call falls through to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getTasks() {
        // check is network available or not
        if (Utils.isNetworkAvailable(this)) {
            // offline actions still waiting to be sent
            if (employeeStatusDbHelper.getEmployeeStatusSize() > 0) {
                // Example: online with three stored statuses, the list is hidden, only the send
                // text and button are shown, and no fetch is made, so the stored records must go
                // out before new tasks appear.
                tvSendStatus.setVisibility(View.VISIBLE);
                tvOfflineMode.setVisibility(View.GONE);
                btnSendStatus.setVisibility(View.VISIBLE);
                btnOfflineTasks.setVisibility(View.GONE);

                expListView.setVisibility(View.GONE);
            } else {
                tvSendStatus.setVisibility(View.GONE);
                tvOfflineMode.setVisibility(View.GONE);
                btnSendStatus.setVisibility(View.GONE);
                btnOfflineTasks.setVisibility(View.GONE);

                expListView.setVisibility(View.VISIBLE);

                // The fetch is asynchronous; its result comes back through setTasks, or
                // setErrorTasks on failure.
                TaskController taskController = new TaskController(this);
                taskController.getUserTasks(this);
            }
        } else {
            // Offline branch: if cached tasks exist, only the offline text and button are shown;
            // otherwise only a toast appears, and the visibilities set by the previous call stay
            // as they were.
            TaskDbHelper taskDbHelper = new TaskDbHelper(this);
            if (taskDbHelper.getTasksSize() > 0) {
                tvSendStatus.setVisibility(View.GONE);
                tvOfflineMode.setVisibility(View.VISIBLE);
                btnSendStatus.setVisibility(View.GONE);
                btnOfflineTasks.setVisibility(View.VISIBLE);
                expListView.setVisibility(View.GONE);
            } else {
                Utils.makeToast(getResources().getString(R.string.toast_check_connection),
                        UserTasksActivity.this);
            }
        }
    }

    /**
     * Broadcast path: unlike getTasks it skips the stored-status check and changes no visibility,
     * and it only fetches when a network is available.
     */
    @Override
    public void getTasksNotify() {
        // check is network available or not
        if (Utils.isNetworkAvailable(this)) {
            TaskController taskController = new TaskController(this);
            taskController.getUserTasksNotify(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection),
                    UserTasksActivity.this);
        }
    }

    @Override
    public void setTasksWithCars(ArrayList<Tasks> listTasks,
                                 ArrayList<Car> cars,
                                 ArrayList<Car> carOther) {

    }

    /**
     * Each Tasks entry becomes one group keyed by its date. For dates A, B, A the headers are [A,
     * B, A], but the map keeps only the third entry's list under A, so both A groups show that
     * list.
     */
    @Override
    public void setTasks(ArrayList<Tasks> listTasks) {
        List<String> headers = new ArrayList<>();
        HashMap<String, List<Task>> children =
                new HashMap<>();
        for (int i = 0; i < listTasks.size(); i++) {
            headers.add(listTasks.get(i).getDate());
            children.put(listTasks.get(i).getDate(), listTasks.get(i).getTasks());
        }
        // pass them to UserTasksAdapter   adapter
        UserTasksAdapter userTasksAdapter = new UserTasksAdapter(this, headers, children);
        // A new adapter is built on every call rather than updating the existing one.
        expListView.setAdapter(userTasksAdapter);
    }

    @Override
    public void setErrorTasks(String error, int statusCode) {
        // A 401 status triggers logout before the toast, and the error toast is still shown
        // afterwards.
        if (statusCode == 401) {
            logout();
        }
        Utils.makeToast(error, UserTasksActivity.this);
    }

    @Override
    public void setSuccess() {
        // Runs after sendEmployeeStatus succeeds; emptying the store makes the following getTasks
        // take the fetch branch.
        employeeStatusDbHelper.deleteAllEmployeeStatus();
        Utils.makeToast("Success Sending Offline Actions", this);
        getTasks();
    }

    @Override
    public void setErrorStatus() {
        // Stored statuses are kept, so the send button stays available for another try.
        Utils.makeToast("Error Sending Offline Actions", this);
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast matching the filter triggers a refresh; the intent's contents are
            // ignored.
            getTasksNotify();
        }
    };


    public void initExpandableListView() {
        expListView = findViewById(R.id.elv_tickets);
    }

    public void initButtonOfflineTasks() {
        tvOfflineMode = findViewById(R.id.tv_offline_mode);
        tvSendStatus = findViewById(R.id.tv_offline_status);
        btnSendStatus = findViewById(R.id.btn_offline_status);
        btnOfflineTasks = findViewById(R.id.btn_offline_tasks);
        // Created here so that it exists before the first getTasks call in onResume.
        employeeStatusDbHelper = new EmployeeStatusDbHelper(this);

        btnOfflineTasks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.changeActivity(UserTasksActivity.this, TasksOfflineActivity.class);
            }
        });
        btnSendStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskController taskController = new TaskController(UserTasksActivity.this);
                // All stored statuses go in a single call; the outcome arrives through setSuccess
                // or setErrorStatus.
                taskController
                        .sendEmployeeStatus(employeeStatusDbHelper.getEmployeeStatuses(), UserTasksActivity.this);
            }
        });
    }

}
