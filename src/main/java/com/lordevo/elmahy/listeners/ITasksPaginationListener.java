package com.lordevo.elmahy.listeners;

import com.lordevo.elmahy.models.Tasks;

import java.util.ArrayList;

public interface ITasksPaginationListener {
    void getTasksPagination(int pageNumber,boolean isRefresh);

    void startLoading();

    /**
     * Receives one page of Tasks, the current page number and whether another page follows.
     */
    void setTasksPagination(ArrayList<Tasks> data, int currentPage, boolean loadMore);

    void setErrorTasksPagination(String error, int actionCode);

    void setupAdapterAndExpandableListView();

    void stopLoading();
}
