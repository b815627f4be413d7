package com.lordevo.elmahy.listeners;

public interface IUpdateStatusListener {
    void setStartStatus(String data);

    void setArrivedStatus(String data);

    void setChangeStatusIn(String data);

    void setChangeStatusOut(String data);

    void setWayBackStatus(String data);

    void startLoading();

    void setFinishStatus(String data);

    void setEndTripStatus(String data);

    /**
     * One shared error callback for every stage, carrying the HTTP status code (0 without a
     * response), the status that was sent and the error body.
     */
    void setErrorStatus(int code, String status, String response);

    void stopLoading();
}
