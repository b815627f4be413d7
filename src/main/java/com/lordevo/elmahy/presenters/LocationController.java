/*
 * Posts a batch of employee locations for the logged-in user to the server. The constructor builds
 * an authenticated Retrofit service from the base URL and the stored access token. A controller
 * therefore keeps the token that existed when it was created. sendPhoneResponse sends the list and
 * reports success or failure to the listener through the Retrofit callback.
 */
package com.lordevo.elmahy.presenters;

import android.content.Context;

import com.lordevo.elmahy.apis.IServices;
import com.lordevo.elmahy.apis.ServiceAuthentication;
import com.lordevo.elmahy.contract.ContractURLs;
import com.lordevo.elmahy.listeners.ILocationResponseListener;
import com.lordevo.elmahy.models.EmployeeLocation;
import com.lordevo.elmahy.utils.Utils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LocationController {
    private IServices.IPhoneStatus phoneStatusBuilder;
    private Context mContext;
    private ServiceAuthentication serviceBuilder;

    public LocationController(Context mContext) {
        this.mContext = mContext;
        serviceBuilder = new ServiceAuthentication(ContractURLs.BASE_URL, Utils.getAccessToken(mContext));
        phoneStatusBuilder = serviceBuilder.phoneStatusBuilder();
    }

    public void sendPhoneResponse(final ILocationResponseListener listener, final ArrayList<EmployeeLocation> itemLocation) {
        phoneStatusBuilder.sendPhoneLocationsStatus("employees", Utils.getUsername(mContext), "Locations", itemLocation,
                new Callback<String>() {
                    @Override
                    public void success(String result, Response response) {
                        // The same list is handed back on success so the listener can act on
                        // exactly the items that were sent.
                        listener.setResponseMessage(result, itemLocation, mContext);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        listener.setResponseError(error.toString());
                    }
                });
    }

}
