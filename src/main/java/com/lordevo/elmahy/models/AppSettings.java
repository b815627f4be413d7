/*
 * Mutable holder for app-wide settings: three values kept as strings and the new-location distance
 * as an int, each with a plain getter and setter.
 */
package com.lordevo.elmahy.models;

public class AppSettings {
    /**
     * Kept as raw strings and never parsed or checked here, so callers must convert endOfWorkTime,
     * delayTolerance and dashboardRefreshment before use.
     */
    String endOfWorkTime;
    String delayTolerance;
    String dashboardRefreshment;
    /**
     * Defaults to 0 until set, so an unset value cannot be told apart from a real zero distance.
     */
    int newLocationDistance;

    public String getEndOfWorkTime() {
        return endOfWorkTime;
    }

    public void setEndOfWorkTime(String endOfWorkTime) {
        this.endOfWorkTime = endOfWorkTime;
    }

    public String getDelayTolerance() {
        return delayTolerance;
    }

    public void setDelayTolerance(String delayTolerance) {
        this.delayTolerance = delayTolerance;
    }

    public String getDashboardRefreshment() {
        return dashboardRefreshment;
    }

    public void setDashboardRefreshment(String dashboardRefreshment) {
        this.dashboardRefreshment = dashboardRefreshment;
    }

    public int getNewLocationDistance() {
        return newLocationDistance;
    }

    public void setNewLocationDistance(int newLocationDistance) {
        this.newLocationDistance = newLocationDistance;
    }
}
