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
     * One shared error callback for every stage, carrying AreaTypeId and taskId with the message.
     */
    void setErrorStatus(int AreaTypeId, String error, String taskId);

    void stopLoading();
}
