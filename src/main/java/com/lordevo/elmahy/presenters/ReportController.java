/*
 * Submits a Report to the reports endpoint through a Retrofit service that the constructor
 * authenticates with the stored access token. sendReport wraps the request in startLoading and
 * stopLoading calls on the listener so a progress display can follow it.
 */
package com.lordevo.elmahy.presenters;

import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.lordevo.elmahy.apis.IServices;
import com.lordevo.elmahy.apis.ServiceAuthentication;
import com.lordevo.elmahy.contract.ContractURLs;
import com.lordevo.elmahy.listeners.IReportListener;
import com.lordevo.elmahy.models.Report;
import com.lordevo.elmahy.utils.Utils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ReportController {
    private IServices.IReport reportBuilder;
    private Context mContext;
    private ServiceAuthentication serviceBuilder;

    public ReportController(Context mContext) {
        this.mContext = mContext;
        serviceBuilder = new ServiceAuthentication(ContractURLs.BASE_URL, Utils.getAccessToken(mContext));
        reportBuilder = serviceBuilder.reportBuilder();
    }

    public void sendReport(Report report, final IReportListener listener) {
        // This is called before the request, and both callback paths below end with stopLoading,
        // so loading always ends.
        listener.startLoading();
        reportBuilder.sendReport("reports",
                report,
                new Callback<String>() {
                    @Override
                    public void success(String s, Response response) {
                        listener.setReport(s);
                        listener.stopLoading();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        Crashlytics.logException(error);
                        // A status of 0 means there was no HTTP response, as with a network
                        // failure where getResponse is null. Otherwise the server's status code,
                        // for example 500, is passed on.
                        listener.setReportError(error.getMessage(), error.getResponse() != null ? error.getResponse().getStatus() : 0);
                        listener.stopLoading();
                    }
                });
    }
}
