/*
 * Callback contract for task creation: a string response or an error with an action code, plus
 * loading hooks.
 */
package com.lordevo.elmahy.listeners;

public interface ICreateTaskListener {
    void setResponseCreateTask(String data);

    void setErrorCreateTask(String error,int actionCode);

    void startLoading();

    void stopLoading();
}
