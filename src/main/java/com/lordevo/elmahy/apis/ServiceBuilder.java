/*
 * Builds one Retrofit RestAdapter for the given base URL, with basic logging and the OkClient from
 * Utils, and creates proxies for the five service interfaces from it. It sets no request
 * interceptor, so calls through these proxies carry no authorization header, unlike those from
 * ServiceAuthentication.
 */
package com.lordevo.elmahy.apis;

import com.lordevo.elmahy.utils.Utils;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ServiceBuilder {
    private RestAdapter restAdapter;

    public ServiceBuilder(String baseUrl) {
        OkClient okClient = Utils.getOkClient();
        RestAdapter.Builder builder = new RestAdapter.Builder().
                setLogLevel(RestAdapter.LogLevel.BASIC).setEndpoint(baseUrl).setClient(okClient);

        restAdapter = builder.build();

    }

    public IServices.IUser userBuilder() {
        return restAdapter.create(IServices.IUser.class);
    }

    public IServices.ITask taskBuilder() {
        return restAdapter.create(IServices.ITask.class);
    }

    public IServices.IReport reportBuilder() {
        return restAdapter.create(IServices.IReport.class);
    }

    public IServices.IPhoneStatus phoneStatusBuilder() {
        return restAdapter.create(IServices.IPhoneStatus.class);
    }

    public IServices.INotification notificationBuilder() {
        return restAdapter.create(IServices.INotification.class);
    }
}
