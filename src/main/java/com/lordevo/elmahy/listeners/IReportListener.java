/*
 * Callback contract for a report request: loading hooks and either a string report or an error
 * with an action code.
 */
package com.lordevo.elmahy.listeners;

public interface IReportListener {
    void startLoading();

    void setReport(String data);

    void setReportError(String error,int actionCode);

    void stopLoading();
}
