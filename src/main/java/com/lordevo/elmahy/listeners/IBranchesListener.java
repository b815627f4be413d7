/*
 * Callback contract for a keyword branch search: a request method, loading hooks, and either a
 * Branch list or an error string.
 */
package com.lordevo.elmahy.listeners;

import com.lordevo.elmahy.models.Branch;

import java.util.ArrayList;

public interface IBranchesListener {
    void getBranches(String keyWord);

    void startLoading();

    void setBranches(ArrayList<Branch> data);

    void setErrorBranches(String error);

    void stopLoading();
}
