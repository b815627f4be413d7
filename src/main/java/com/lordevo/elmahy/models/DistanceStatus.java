/*
 * Extends Status with a distance in kilometres held as a long, so only whole numbers fit.
 */
package com.lordevo.elmahy.models;

public class DistanceStatus extends Status {
    long DistanceInKM;

    public long getDistanceInKM() {
        return DistanceInKM;
    }

    public void setDistanceInKM(long distanceInKM) {
        this.DistanceInKM = distanceInKM;
    }
}
