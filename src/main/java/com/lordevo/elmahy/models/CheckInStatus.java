/*
 * Extends Status with a check-in position, holding longitude and latitude as strings behind plain
 * getters and setters.
 */
package com.lordevo.elmahy.models;

public class CheckInStatus extends Status{
    private String Longitude;
    private String Latitude;

    public String getLongitude() {
        return Longitude;
    }

    public void setLongitude(String longitude) {
        this.Longitude = longitude;
    }

    public String getLatitude() {
        return Latitude;
    }

    public void setLatitude(String latitude) {
        this.Latitude = latitude;
    }
}
