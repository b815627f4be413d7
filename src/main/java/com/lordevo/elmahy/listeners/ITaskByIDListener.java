/*
 * Callback contract for fetching one task by id; its success callback is declared to throw
 * ParseException, so the caller must catch or propagate it.
 */
package com.lordevo.elmahy.listeners;

import com.lordevo.elmahy.models.Task;

import java.text.ParseException;

public interface ITaskByIDListener {

    void getTaskByID(String taskID);

    void startLoading();

    void setResponseTask(Task data) throws ParseException;

    void setErrorTask(String error,int actionCode);

    void stopLoading();
}
