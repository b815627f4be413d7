/*
 * Write-only logout request holding a username, an auto sign-out flag and coordinates, set through
 * setters with no getters.
 */
package com.lordevo.elmahy.models;

public class Logout {

    private String username;
    private boolean IsAutoSignout;
    private double Latitude;
    private double Longitude;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setLatitude(double latitude) {
        this.Latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.Longitude = longitude;
    }

    /**
     * Writes IsAutoSignout, which stays false if this is never called; unset coordinates stay 0.0.
     */
    public void setAutoSignOut(boolean autoSignOut) {
        this.IsAutoSignout = autoSignOut;
    }
}
