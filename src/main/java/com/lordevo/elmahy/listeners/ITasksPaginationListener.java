package com.lordevo.elmahy.listeners;

import com.lordevo.elmahy.models.Tasks;

import java.util.ArrayList;

public interface ITasksPaginationListener {
    void getTasksPagination(int pageNumber,boolean isRefresh);

    void startLoading();

    /**
     * Receives one page of Tasks, the overall totalCount and an isRefresh flag.
     */
    void setTasksPagination(ArrayList<Tasks> data, int totalCount, boolean isRefresh);

    void setErrorTasksPagination(String error, int actionCode);

    void setupAdapterAndExpandableListView();

    void stopLoading();
}
