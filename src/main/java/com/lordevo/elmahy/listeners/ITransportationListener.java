package com.lordevo.elmahy.listeners;

public interface ITransportationListener {
    /**
     * Takes three String ids, car, job and driver, in that order.
     */
    void setCarToJob(String carId, String jobId, String driverId);

    void setUnavailableCar(String data);
}
