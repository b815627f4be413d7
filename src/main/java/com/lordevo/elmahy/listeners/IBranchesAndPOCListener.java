/*
 * Callback contract that delivers branches and points of contact together, or an error with an
 * action code, between loading start and stop hooks.
 */
package com.lordevo.elmahy.listeners;

import com.lordevo.elmahy.models.BranchesAndPOC;

public interface IBranchesAndPOCListener {
    void setBranchesAndPOC(BranchesAndPOC data);

    void setBranchesAndPOCError(String error,int actionCode);

    void startLoading();

    void stopLoading();
}
