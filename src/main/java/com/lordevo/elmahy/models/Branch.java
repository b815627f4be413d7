/*
 * Serializable branch record with an id, a name, an address and a position stored as latitude and
 * longitude text; only the id has a setter.
 */
package com.lordevo.elmahy.models;

import java.io.Serializable;

/**
 * Coordinates are Strings; callers parse them with Double.valueOf.
 */
public class Branch implements Serializable {
    private String id;
    private String name;
    private String address;
    /**
     * Text that is not a number makes Double.valueOf throw NumberFormatException.
     */
    private String latitude;
    private String longitude;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
