/*
 * Callback contract for location responses: one success overload carries a single
 * EmployeeLocation, the other carries a list plus a Context, and a separate method reports errors.
 */
package com.lordevo.elmahy.listeners;

import android.content.Context;

import com.lordevo.elmahy.models.EmployeeLocation;

import java.util.ArrayList;

public interface ILocationResponseListener {

    void setResponseMessage(String data, EmployeeLocation employeeLocation);

    void setResponseMessage(String data, ArrayList<EmployeeLocation> employeeLocation, Context context);

    void setResponseError(String error);
}
