/*
 * Callback contract for cancelling a task: loading hooks and either a string response or an error.
 */
package com.lordevo.elmahy.listeners;

public interface ITaskCancelListener {

    void setCancelResponse(String data);

    void setCancelErrorResponse(String error);

    void startLoading();

    void stopLoading();
}
