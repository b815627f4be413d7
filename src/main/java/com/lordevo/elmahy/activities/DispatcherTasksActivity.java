/*
 * Shows the dispatcher's tasks in an expandable list with one group per date. Paging starts at
 * page 1 on creation; each page result records nextPage and loadMore, and when the list reports
 * its end, updateExpandableListView asks for the next page only if loadMore is set. The refresh
 * menu item and any broadcast with the action "unique_name" fetch the full list instead and swap
 * in a new adapter, which turns paging off. The receiver is registered only between onResume and
 * onPause, so broadcasts sent while the screen is hidden do not reload it.
 */
package com.lordevo.elmahy.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.adapters.UserTasksAdapter;
import com.lordevo.elmahy.custom_views.PaginationExpandableListView;
import com.lordevo.elmahy.listeners.ITasksListener;
import com.lordevo.elmahy.listeners.ITasksPaginationListener;
import com.lordevo.elmahy.models.Car;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.models.Tasks;
import com.lordevo.elmahy.presenters.TaskController;
import com.lordevo.elmahy.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The dispatcher's tasks grouped by date, paged as the list scrolls to its end. Refresh and
 * broadcasts load the whole list at once.
 */
public class DispatcherTasksActivity extends NavigationDrawerActivity implements
        ITasksListener,
        ITasksPaginationListener,
        PaginationExpandableListView.PaginationListener {

    private PaginationExpandableListView expListView;
    private UserTasksAdapter adapter;
    private List<String> listDataHeader;
    private HashMap<String, List<Task>> listDataChild;
    /**
     * Page to request next: one past the page of the last paged result.
     */
    private int nextPage;
    /**
     * True only when the last page result said more follows and no request for that page is in
     * flight.
     */
    private boolean loadMore;

    /**
     * A matching broadcast triggers a full reload through the notify request.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getTasksNotify();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dispatcher_tasks);
        expListView = (PaginationExpandableListView) findViewById(R.id.elv_dispatcher_tasks);
        setupAdapterAndExpandableListView();
        getTasksPagination(1, true);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered while visible and unregistered in onPause, so the receiver is never
        // registered twice.
        registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
    }

    @Override
    protected void onPause() {
        super.onPause();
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
        // The create screen opens this list again when it is left, so this one finishes.
        if (id == R.id.action_add_task) {
            Utils.changeActivity(DispatcherTasksActivity.this, CreateTasksActivity.class);
            overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            finish();
        }
        if (id == R.id.action_refresh) {
            getTasks();
        }
        if (id == R.id.action_customer) {
            Utils.changeActivity(DispatcherTasksActivity.this, CustomerActivity.class);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getTasks() {
        if (Utils.isNetworkAvailable(this)) {
            new TaskController(this).getDispatcherTasks(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    @Override
    public void getTasksNotify() {
        if (Utils.isNetworkAvailable(this)) {
            new TaskController(this).getDispatcherTasksNotify(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    @Override
    public void setTasks(ArrayList<Tasks> tasksList) {
        // Dates become both group headers and map keys; if two groups share a date, the header
        // appears twice while the later group's tasks replace the earlier one's in the map.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        for (int i = 0; i < tasksList.size(); i++) {
            listDataHeader.add(tasksList.get(i).getDate());
            listDataChild.put(tasksList.get(i).getDate(), tasksList.get(i).getTasks());
        }
        // The whole list is shown, so there is no further page to append.
        adapter = new UserTasksAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(adapter);
        loadMore = false;
    }

    @Override
    public void setTasksWithCars(ArrayList<Tasks> tasksList, ArrayList<Car> cars, ArrayList<Car> rentedCars) {

    }

    @Override
    public void setErrorTasks(String errorMsg, int errorCode) {
        // A 401 status logs the user out; the message is still shown as a toast afterward.
        if (errorCode == 401) {
            logout();
        }
        Utils.makeToast(errorMsg, this);
    }

    @Override
    public void getTasksPagination(int pageNumber, boolean isRefreshing) {
        if (Utils.isNetworkAvailable(this)) {
            new TaskController(this).dispatcherPagination(this, pageNumber, isRefreshing);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    @Override
    public void setupAdapterAndExpandableListView() {
        expListView.setPaginationListener(this);
        // Starts with an empty adapter, which each page result then updates in place.
        adapter = new UserTasksAdapter(this);
        expListView.setAdapter(adapter);
    }

    @Override
    public void setTasksPagination(ArrayList<Tasks> tasksList, int currentPage, boolean loadMore) {
        // Example: a result for page 2 with loadMore true sets nextPage to 3, and the next stop at
        // the end of the list requests page 3.
        this.nextPage = currentPage + 1;
        this.loadMore = loadMore;
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        for (int i = 0; i < tasksList.size(); i++) {
            listDataHeader.add(tasksList.get(i).getDate());
            listDataChild.put(tasksList.get(i).getDate(), tasksList.get(i).getTasks());
        }
        // Only this result's groups are passed on; whether they are added to earlier groups or
        // replace them depends on updateLists.
        adapter.updateLists(listDataHeader, listDataChild);
    }

    @Override
    public void setErrorTasksPagination(String errorMsg, int errorCode) {
        // Page errors take the same 401 and toast path as full loads.
        setErrorTasks(errorMsg, errorCode);
    }

    @Override
    public void updateExpandableListView() {
        // Cleared until the page arrives, so repeated stops at the end don't ask for it twice.
        if (loadMore) {
            loadMore = false;
            getTasksPagination(nextPage, true);
        }
    }
}
