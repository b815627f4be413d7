package com.lordevo.elmahy.listeners;

public interface ITransportationListener {
    /**
     * Takes the task id, the chosen car's name and the transportation mean's name, in that order.
     */
    void setCarToJob(String jobId, String carName, String transportationType);

    void setUnavailableCar(String taskId);
}
