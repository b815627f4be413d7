/*
 * Builds a Retrofit RestAdapter for a given base URL and hands out proxies for the user, task,
 * report, phone-status and notification service interfaces. The adapter is built once in the
 * constructor and shared by all five factory methods. Its interceptor sends an authorization
 * header of "Bearer " plus the supplied token on every request.
 */
package com.lordevo.elmahy.apis;

import com.lordevo.elmahy.utils.Utils;
import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ServiceAuthentication {

    private RestAdapter restAdapterAuth;

    public ServiceAuthentication(String baseUrl, final String token) {
        // The adapter sends its requests through this client from Utils, which setClient installs
        // below.
        OkClient okClient = Utils.getOkClient();
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(30, TimeUnit.SECONDS);
        client.setReadTimeout(30, TimeUnit.SECONDS);
        RestAdapter.Builder builder = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(baseUrl)
                .setClient(okClient)
                .setRequestInterceptor(new RequestInterceptor() {
                    @Override
                    public void intercept(RequestFacade request) {
                        // The token is captured when the object is built, so a new token needs a
                        // new ServiceAuthentication. The interceptor runs per request and adds the
                        // header each time.
                        request.addHeader("authorization", "Bearer " + token);
                    }
                });
        restAdapterAuth = builder.build();
    }

    /**
     * Asks the shared adapter for a proxy of the interface, so calls through it reach baseUrl with
     * the bearer header.
     */
    public IServices.IUser userBuilder() {
        return restAdapterAuth.create(IServices.IUser.class);
    }

    public IServices.ITask taskBuilder() {
        return restAdapterAuth.create(IServices.ITask.class);
    }

    public IServices.IReport reportBuilder() {
        return restAdapterAuth.create(IServices.IReport.class);
    }

    public IServices.IPhoneStatus phoneStatusBuilder() {
        return restAdapterAuth.create(IServices.IPhoneStatus.class);
    }

    public IServices.INotification notificationBuilder() {
        return restAdapterAuth.create(IServices.INotification.class);
    }
}
