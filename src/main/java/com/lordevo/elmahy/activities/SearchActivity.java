/*
 * Runs a task search from a search intent and shows the results grouped by date in a paginated
 * expandable list. handleIntent keeps the query, and getTasksPagination asks TaskController for a
 * page. The controller answers through setTasksPagination or setErrorTasksPagination, and the
 * first of these stores the next page number and whether more pages exist. When the list view
 * calls updateExpandableListView, those two fields decide whether another page is fetched. A 401
 * error starts a logout through UserController, and a successful logout clears the stored login
 * values and closes the screen.
 */
package com.lordevo.elmahy.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.lordevo.elmahy.R;
import com.lordevo.elmahy.adapters.UserTasksAdapter;
import com.lordevo.elmahy.custom_views.PaginationExpandableListView;
import com.lordevo.elmahy.listeners.ILogoutListener;
import com.lordevo.elmahy.listeners.ITasksListener;
import com.lordevo.elmahy.listeners.ITasksPaginationListener;
import com.lordevo.elmahy.models.Car;
import com.lordevo.elmahy.models.Task;
import com.lordevo.elmahy.models.Tasks;
import com.lordevo.elmahy.presenters.TaskController;
import com.lordevo.elmahy.presenters.UserController;
import com.lordevo.elmahy.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchActivity extends AppCompatActivity implements
        ITasksListener,
        ILogoutListener,
        ITasksPaginationListener,
        PaginationExpandableListView.PaginationListener {

    /**
     * Gets this activity as its PaginationListener in setupAdapterAndExpandableListView.
     */
    private PaginationExpandableListView expListView;
    private UserTasksAdapter adapter;
    private List<String> listDataHeader;
    private HashMap<String, List<Task>> listDataChild;

    /**
     * Last search text, kept so that later page requests reuse it.
     */
    private String query;

    /**
     * Page to ask for next. It is 0 and loadMore is false until the first page arrives, so
     * updateExpandableListView does nothing before then.
     */
    private int nextPage;
    private boolean loadMore;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setTitle(getResources().getString(R.string.search_title));
        expListView = (PaginationExpandableListView) findViewById(R.id.elv_result_search);
        // The adapter must be attached before handleIntent, because page results are pushed into
        // it through updateLists.
        setupAdapterAndExpandableListView();
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Replaces the stored intent so getIntent returns this newer search rather than the one
        // that created the activity.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(final Intent intent) {
        // Intents with any other action leave the query and the list untouched.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            query = intent.getStringExtra(SearchManager.QUERY);
            Toast.makeText(this, query, Toast.LENGTH_SHORT).show();
            // A new search always starts again at page 1 with isRefreshing set.
            getTasksPagination(1, true);
        }
    }

    @Override
    public void getTasks() {
        if (Utils.isNetworkAvailable(this)) {
            // Non-paged search; its reply comes back through setTasks.
            new TaskController(this).search(this, query);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    @Override
    public void getTasksNotify() {
        // not implemented
    }

    @Override
    public void setTasks(final ArrayList<Tasks> tasksArray) {
        // Each Tasks entry becomes one group keyed by its date. If two entries share a date, the
        // header shows twice and both headers map to the later entry's tasks.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        for (int i = 0; i < tasksArray.size(); i++) {
            listDataHeader.add(tasksArray.get(i).getDate());
            listDataChild.put(tasksArray.get(i).getDate(), tasksArray.get(i).getTasks());
        }
        // Builds a separate adapter, so this replaces the paged adapter on the list.
        UserTasksAdapter listAdapter = new UserTasksAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(listAdapter);
    }

    @Override
    public void setTasksWithCars(final ArrayList<Tasks> tasksArray,
                                 final ArrayList<Car> companyCars,
                                 final ArrayList<Car> rentedCars) {
        // not implemented
    }

    @Override
    public void setErrorTasks(final String errorMessage, final int errorCode) {
        // A 401 starts a logout, and the message is still shown afterwards.
        if (errorCode == 401) {
            logout();
        }
        Utils.makeToast(errorMessage, this);
    }

    @Override
    public void getTasksPagination(final int pageNumber, final boolean isRefreshing) {
        if (Utils.isNetworkAvailable(this)) {
            new TaskController(this).searchPagination(this, query, pageNumber, isRefreshing);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    @Override
    public void setupAdapterAndExpandableListView() {
        expListView.setPaginationListener(this);
        adapter = new UserTasksAdapter(this);
        expListView.setAdapter(adapter);
    }

    @Override
    public void setTasksPagination(final ArrayList<Tasks> tasksArray,
                                   final int pageNumber,
                                   final boolean shouldLoadMore) {
        // Example: a reply for page 2 with shouldLoadMore true sets nextPage to 3, and the next
        // updateExpandableListView call then fetches page 3.
        nextPage = pageNumber + 1;
        loadMore = shouldLoadMore;
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        for (int i = 0; i < tasksArray.size(); i++) {
            listDataHeader.add(tasksArray.get(i).getDate());
            listDataChild.put(tasksArray.get(i).getDate(), tasksArray.get(i).getTasks());
        }
        // Hands the rebuilt groups to the adapter kept from setupAdapterAndExpandableListView
        // instead of creating a new one.
        adapter.updateLists(listDataHeader, listDataChild);
    }

    @Override
    public void setErrorTasksPagination(final String errorMessage, final int errorCode) {
        setErrorTasks(errorMessage, errorCode);
    }

    @Override
    public void startLoading() {
        Utils.startProgressDialog(this);
    }

    @Override
    public void stopLoading() {
        Utils.stopProgressDialog();
    }

    @Override
    public void logout() {
        if (Utils.isNetworkAvailable(this)) {
            new UserController(this).logout(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    @Override
    public void setResponseLogout(final String msg) {
        // Clears the saved login values from this preferences file; apply writes the change in the
        // background before the screen closes.
        SharedPreferences sharedPreferences = getSharedPreferences(
                "SharedPrefLoginTag", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("username");
        editor.remove("password");
        editor.remove("role");
        editor.remove("access_token");
        editor.remove("employeeID");
        editor.apply();
        finish();
        Utils.makeToast(getResources().getString(R.string.toast_logout_success), this);
    }

    @Override
    public void serErrorLogout(final String msg) {
        Utils.makeToast(getResources().getString(R.string.toast_logout_error), this);
    }

    @Override
    public void updateExpandableListView() {
        // Requests page nextPage with isRefreshing true, but only when the last reply allowed more
        // pages.
        if (loadMore) {
            getTasksPagination(nextPage, true);
        }
    }
}
