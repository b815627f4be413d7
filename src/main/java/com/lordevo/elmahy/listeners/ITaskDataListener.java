/*
 * Callback contract delivering TaskLists or an error with an action code; its success callback may
 * throw ParseException, which the caller must handle.
 */
package com.lordevo.elmahy.listeners;

import com.lordevo.elmahy.models.TaskLists;

import java.text.ParseException;

public interface ITaskDataListener {
    void startLoading();

    void setResponseTicketData(TaskLists data) throws ParseException;

    void setErrorTicketData(String error,int actionCode);

    void stopLoading();
}
