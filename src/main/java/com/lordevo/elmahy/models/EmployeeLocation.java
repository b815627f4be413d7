/*
 * One location sample for an employee: coordinates, time, battery level, GPS state, speed and task
 * id. Coordinates are stored as strings; the full constructor takes them as strings, while setLat
 * and setLng accept doubles and convert them.
 */
package com.lordevo.elmahy.models;

public class EmployeeLocation {
    private String Latitude;
    private String Longitude;
    private String Time;
    private int BatteryStatus;
    private boolean GPSIsOpened;
    private String Speed;
    private String TaskId;

    public EmployeeLocation() {
    }

    /**
     * Stores every argument as given, with no conversion or checks; the no-argument constructor
     * leaves fields null, 0 or false.
     */
    public EmployeeLocation(String latitude, String longitude, String time, int batteryStatus, boolean GPSIsOpened, String speed, String taskId) {
        this.Latitude = latitude;
        this.Longitude = longitude;
        this.Time = time;
        this.BatteryStatus = batteryStatus;
        this.GPSIsOpened = GPSIsOpened;
        this.Speed = speed;
        this.TaskId = taskId;
    }

    public String getLat() {
        return Latitude;
    }

    /**
     * String.valueOf turns 30.05 into "30.05", but a small value such as 0.0005 becomes "5.0E-4",
     * so readers must parse with Double rather than expect plain decimals.
     */
    public void setLat(double latitude) {
        this.Latitude = String.valueOf(latitude);
    }

    public String getLng() {
        return Longitude;
    }

    public void setLng(double longitude) {
        this.Longitude = String.valueOf(longitude);
    }

    public String getTime() {
        return Time;
    }

    public void setTime(String time) {
        this.Time = time;
    }

    public int getBatteryStatus() {
        return BatteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.BatteryStatus = batteryStatus;
    }

    public boolean isGPSIsOpened() {
        return GPSIsOpened;
    }

    public void setGPSIsOpened(boolean GPSIsOpened) {
        this.GPSIsOpened = GPSIsOpened;
    }

    public String getSpeed() {
        return Speed;
    }

    public void setSpeed(String speed) {
        this.Speed = speed;
    }

    public String getTaskId() {
        return TaskId;
    }

    public void setTaskId(String taskId) {
        TaskId = taskId;
    }
}
