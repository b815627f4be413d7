/*
 * Sets up an empty adapter on creation and asks TaskController for page 1. Each page result passes
 * its date groups to the adapter's updateLists and records the next page number and whether more
 * pages exist. When the list reaches its end and calls updateExpandableListView, the next page is
 * requested only if loadMore is true. A "unique_name" broadcast received while resumed requests a
 * full, unpaged task list. Such a list delivered to setTasks installs a new adapter and stops
 * further paging. Each request is skipped with a toast when there is no network, and a 401 error
 * logs the user out.
 */
package com.lordevo.elmahy.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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
import com.lordevo.elmahy.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * UserJobsFragment shows the tasks grouped by date in a paginated expandable list
 */
public class UserJobsFragment extends Fragment implements ITasksListener, ITasksPaginationListener, PaginationExpandableListView.PaginationListener {

    private PaginationExpandableListView expListView;
    private UserTasksAdapter adapter;
    private List<String> listDataHeader;
    private HashMap<String, List<Task>> listDataChild;
    private ILogoutListener listener;
    /**
     * Page to request next; it is set to currentPage + 1 on each page result.
     */
    private int nextPage;
    /**
     * True only after a page result reports more data; it is false at start and after setTasks, so
     * scrolling fetches nothing then.
     */
    private boolean loadMore;

    public UserJobsFragment() {
    }

    public void setLogoutListener(ILogoutListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_tasks, container, false);
        expListView = (PaginationExpandableListView) view.findViewById(R.id.elv_admin_tasks);
        // The adapter must exist before page 1 arrives, because setTasksPagination calls
        // updateLists on it without creating one.
        setupAdapterAndExpandableListView();
        // Page 1 is fetched here rather than in onResume, so coming back to the fragment does not
        // reload it; only broadcasts refresh it.
        getTasksPagination(1, true);
        return view;
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getTasksNotify();
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver(mMessageReceiver, new IntentFilter("unique_name"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void getTasks() {
        if (Utils.isNetworkAvailable(getContext())) {
            TaskController presenter = new TaskController(getContext());
            presenter.getUsersTasks(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), getContext());
        }
    }

    @Override
    public void getTasksNotify() {
        if (Utils.isNetworkAvailable(getContext())) {
            TaskController presenter = new TaskController(getContext());
            presenter.getUsersTasksNotify(this);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), getContext());
        }
    }

    @Override
    public void setTasks(ArrayList<Tasks> allTasks) {

        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();

        for (int i = 0; i < allTasks.size(); i++) {
            listDataHeader.add(allTasks.get(i).getDate());
            listDataChild.put(allTasks.get(i).getDate(), allTasks.get(i).getTasks());
        }

        // The whole list is shown, so there is no further page to append.
        adapter = new UserTasksAdapter(getActivity(), listDataHeader, listDataChild);
        expListView.setAdapter(adapter);
        // Turning loadMore off means reaching the end of the list no longer requests pages, even
        // if nextPage was set earlier.
        loadMore = false;

    }

    @Override
    public void setErrorTasks(String errorMsg, int errorCode) {
        if (errorCode == 401) {
            listener.logout();
        }
        // Shows the server's own message rather than a fixed string, and the listener must already
        // be set for the 401 logout.
        Utils.makeToast(errorMsg, getContext());
    }

    @Override
    public void setTasksWithCars(ArrayList<Tasks> tasksList, ArrayList<Car> carList, ArrayList<Car> rentedCarList) {

    }

    @Override
    public void getTasksPagination(int pageNum, boolean isRefeshing) {
        if (Utils.isNetworkAvailable(getContext())) {
            TaskController presenter = new TaskController(getContext());
            presenter.adminTasksPagination(this, pageNum, isRefeshing);
        } else {
            Utils.makeToast(getResources().getString(R.string.toast_check_connection), getContext());
        }
    }

    @Override
    public void setupAdapterAndExpandableListView() {
        expListView.setPaginationListener(this);
        adapter = new UserTasksAdapter(getActivity());
        expListView.setAdapter(adapter);
    }

    @Override
    public void setTasksPagination(ArrayList<Tasks> tasksList, int currentPage, boolean loadMore) {
        // After page 1 arrives, nextPage becomes 2, so the next scroll request asks for page 2.
        nextPage = currentPage + 1;
        this.loadMore = loadMore;
        // Fresh lists are built per result, so only this page's groups are passed on; the fragment
        // keeps no earlier pages itself.
        listDataHeader = new ArrayList<>();
        listDataChild = new HashMap<>();
        for (int i = 0; i < tasksList.size(); i++) {
            listDataHeader.add(tasksList.get(i).getDate());
            listDataChild.put(tasksList.get(i).getDate(), tasksList.get(i).getTasks());
        }
        adapter.updateLists(listDataHeader, listDataChild);
    }

    @Override
    public void setErrorTasksPagination(String errorMsg, int errorCode) {
        if (errorCode == 401) {
            listener.logout();
        }
        Utils.makeToast(errorMsg, getContext());
    }

    @Override
    public void updateExpandableListView() {
        // With loadMore false this does nothing, so the last page ends further requests.
        if (loadMore)
            getTasksPagination(nextPage, true);
    }

    @Override
    public void startLoading() {
        // The progress dialog is opened and closed through Utils, not held by this fragment.
        Utils.startProgressDialog(getContext());
    }

    @Override
    public void stopLoading() {
        Utils.stopProgressDialog();
    }

}
