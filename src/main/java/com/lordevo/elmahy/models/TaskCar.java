/*
 * Pairs a task id with a car id for the request that assigns a company car.
 */
package com.lordevo.elmahy.models;

/**
 * Body of tasks/setCarToTask. Setters only.
 */
public class TaskCar {
    private String taskId;
    private String carId;

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }
}
