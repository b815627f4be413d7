/*
 * Serializable snapshot of an employee's status on a task: time and status text, task id,
 * coordinates, battery level, distance, speed, and GPS and network flags, each behind a plain
 * getter and setter. Unlike EmployeeLocation, coordinates here are doubles and speed is a float.
 */
package com.lordevo.elmahy.models;

import java.io.Serializable;

public class EmployeeStatus implements Serializable {
    String Time;
    /**
     * Numeric fields start at 0 and booleans at false until set, so an unset reading cannot be
     * told from a real zero or false.
     */
    String Status;
    int taskId;
    double Latitude;
    double Longitude;
    int BatteryStatus;
    /**
     * A long keeps only whole kilometres; a fractional distance must be rounded or truncated
     * before setDistanceInKM.
     */
    long DistanceInKM;
    float Speed;
    boolean GPSIsOpened;
    boolean NetworkIsAvailable;

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public void setTime(String time) {
        this.Time = time;
    }

    public int getTaskId() {
        return taskId;
    }

    public String getStatus() {
        return Status;
    }

    public String getTime() {
        return Time;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        this.Latitude = latitude;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        this.Longitude = longitude;
    }

    public int getBatteryStatus() {
        return BatteryStatus;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.BatteryStatus = batteryStatus;
    }

    public long getDistanceInKM() {
        return DistanceInKM;
    }

    public void setDistanceInKM(long distanceInKM) {
        this.DistanceInKM = distanceInKM;
    }

    public float getSpeed() {
        return Speed;
    }

    public void setSpeed(float speed) {
        this.Speed = speed;
    }

    public boolean isGPSIsOpened() {
        return GPSIsOpened;
    }

    public void setGPSIsOpened(boolean GPSIsOpened) {
        this.GPSIsOpened = GPSIsOpened;
    }

    public boolean isNetworkIsAvailable() {
        return NetworkIsAvailable;
    }

    public void setNetworkIsAvailable(boolean networkIsAvailable) {
        this.NetworkIsAvailable = networkIsAvailable;
    }
}
