/*
 * Holds a notification key, a device IMEI and a username as strings, each set and read back
 * unchanged.
 */
package com.lordevo.elmahy.models;

public class NotificationToken {
    private String GCMKey;
    private String IMEI;
    private String Username;

    public String getGCMKey() {
        return GCMKey;
    }

    public void setGCMKey(String gcmKey) {
        this.GCMKey = gcmKey;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String imei) {
        this.IMEI = imei;
    }

    public String getUsername() {
        return Username;
    }

    public void setUsername(String username) {
        this.Username = username;
    }
}
