/*
 * Shows every historical task in an expandable list grouped by date, loaded page by page. Loading
 * starts at page 1 on creation; each page result records nextPage and loadMore, and the list's
 * end-of-scroll callback requests the next page only while loadMore is set. The refresh item loads
 * the whole history through TaskController.historical and swaps in a new adapter, which stops
 * further paging. A submitted search query starts SearchActivity with an ACTION_SEARCH intent
 * instead of filtering this list.
 */
package com.lordevo.elmahy.activities;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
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
 * All historical tasks grouped by date, paged as the list scrolls to its end. The search box in
 * the toolbar hands its query to SearchActivity.
 */
public class HistoricalActivity extends NavigationDrawerActivity implements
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_historical);
        setTitle(getResources().getString(R.string.nav_history));
        expListView = (PaginationExpandableListView) findViewById(R.id.elv_historical);
        setupAdapterAndExpandableListView();
        getTasksPagination(1, true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_historical, menu);
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // The cast requires the menu item's action view to be the support SearchView.
        SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getResources().getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Intent intent = new Intent(HistoricalActivity.this, SearchActivity.class);
                intent.setAction(Intent.ACTION_SEARCH);
                // The query goes under SearchManager.QUERY, the standard extra for search intents.
                intent.putExtra(SearchManager.QUERY, query);
                startActivity(intent);
                // Collapsing the box returns the toolbar to its normal state for when the user
                // comes back.
                searchItem.collapseActionView();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView's default handling; nothing is
                // filtered as the user types.
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_refresh) {
            getTasks();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void getTasks() {
        if (Utils.isNetworkAvailable(this)) {
            new TaskController(this).historical(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), this);
        }
    }

    @Override
    public void getTasksNotify() {
        // not implemented
    }

    @Override
    public void setTasks(ArrayList<Tasks> tasksList) {
        // Dates become both group headers and map keys; a repeated date gives a duplicate header,
        // and the later group's tasks replace the earlier one's in the map.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        for (int i = 0; i < tasksList.size(); i++) {
            listDataHeader.add(tasksList.get(i).getDate());
            listDataChild.put(tasksList.get(i).getDate(), tasksList.get(i).getTasks());
        }
        // The whole history is shown, so there is no further page to append.
        adapter = new UserTasksAdapter(this, listDataHeader, listDataChild);
        expListView.setAdapter(adapter);
        loadMore = false;
    }

    @Override
    public void setTasksWithCars(ArrayList<Tasks> tasksList, ArrayList<Car> cars, ArrayList<Car> rentedCars) {
        // not implemented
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
            new TaskController(this).historicalPagination(this, pageNumber, isRefreshing);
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
        // Example: a result for page 1 with loadMore false sets nextPage to 2 but leaves paging
        // off, so reaching the end requests nothing.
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
