/*
 * Serializable report of going, returning and total distances, all kept as strings.
 */
package com.lordevo.elmahy.models;

import java.io.Serializable;

public class TaskReport implements Serializable {
    private String goingDistance;
    private String returningDistance;
    private String totalDistance;

    public String getGoingDistance() {
        return goingDistance;
    }

    public void setGoingDistance(String goingDistance) {
        this.goingDistance = goingDistance;
    }

    public String getReturningDistance() {
        return returningDistance;
    }

    public void setReturningDistance(String returningDistance) {
        this.returningDistance = returningDistance;
    }

    public String getTotalDistance() {
        return totalDistance;
    }

    /**
     * Total is stored on its own and not derived from the other two, so setting going or returning
     * distance leaves it unchanged.
     */
    public void setTotalDistance(String totalDistance) {
        this.totalDistance = totalDistance;
    }
}
