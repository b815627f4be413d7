/*
 * Applies an employee's status change to local storage off the main thread, then tells an
 * IUpdateStatusListener which state was reached. In the background it either deletes the task, for
 * a finishing status, or writes the new status into the task row. In both cases it then adds the
 * status record to the employeeStatus table. The status text returned by that insert drives a
 * chain of exact string comparisons on the main thread, which picks one listener callback followed
 * by stopLoading.
 */
package com.lordevo.elmahy.database;

import android.content.Context;
import android.os.AsyncTask;

import com.lordevo.elmahy.listeners.IUpdateStatusListener;
import com.lordevo.elmahy.models.EmployeeStatus;

public class UpdateTaskStatusAsyncTask extends AsyncTask<Void, Void, String> {
    private Context context;
    private EmployeeStatus employeeStatus;
    private IUpdateStatusListener listener;

    public UpdateTaskStatusAsyncTask(Context context, EmployeeStatus employeeStatus, IUpdateStatusListener listener) {
        this.context = context;
        this.employeeStatus = employeeStatus;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        listener.startLoading();
    }

    @Override
    protected String doInBackground(Void... voids) {
        TaskDbHelper taskDbHelper = new TaskDbHelper(context);
        EmployeeStatusDbHelper employeeStatusDbHelper = new EmployeeStatusDbHelper(context);

        // Both sides are trimmed, lower-cased and stripped of whitespace, so "Finish", " end trip
        // " and "EndTrip" all match; such a status removes the task row instead of updating it.
        if (employeeStatus.getStatus().trim().toLowerCase().replaceAll("\\s", "").equals("finish".trim().toLowerCase().replaceAll("\\s", "")) ||
                employeeStatus.getStatus().trim().toLowerCase().replaceAll("\\s", "").equals("EndTrip".trim().toLowerCase().replaceAll("\\s", ""))) {
            taskDbHelper.deleteTask(String.valueOf(employeeStatus.getTaskId()));
        } else {
            taskDbHelper.updateTaskEmployeeStatus(String.valueOf(employeeStatus.getTaskId()), employeeStatus.getStatus());
        }
// add status to employee status table , and return status after added to employeeStatusTable
        return employeeStatusDbHelper.addEmployeeStatus(employeeStatus);

    }

    @Override
    protected void onPostExecute(String status) {
        super.onPostExecute(status);
        // These comparisons are exact and case-sensitive, unlike the normalised check in
        // doInBackground, so a status such as "Finish" deletes the task there but is reported here
        // through setErrorStatus.
        if (String.valueOf(status).compareTo("CheckedIn") == 0) {
            listener.setChangeStatusIn(status);
            listener.stopLoading();
        } else if (String.valueOf(status).compareTo("CheckedOut") == 0) {
            listener.setChangeStatusOut(status);
            listener.stopLoading();
        } else if (String.valueOf(status).compareTo("OnWay") == 0) {
            listener.setStartStatus(status);
            listener.stopLoading();
        } else if (String.valueOf(status).compareTo("arrived") == 0) {
            listener.setArrivedStatus(status);
            listener.stopLoading();
        } else if (String.valueOf(status).compareTo("InWayBack") == 0) {
            listener.setWayBackStatus(status);
            listener.stopLoading();
        } else if (String.valueOf(status).compareTo("finish") == 0) {
            listener.setFinishStatus(status);
            listener.stopLoading();
        } else if (String.valueOf(status).compareTo("EndTrip") == 0) {
            listener.setEndTripStatus(status);
            listener.stopLoading();
        } else {//error
            listener.setErrorStatus(0, "status", "Error");
            listener.stopLoading();
        }
    }
}
