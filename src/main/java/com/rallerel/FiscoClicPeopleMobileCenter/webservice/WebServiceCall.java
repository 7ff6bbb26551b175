/*
 * Wraps the app's Retrofit requests so each one shows a progress dialog, runs asynchronously and
 * reports back through a ResponseHandler. The constructor builds the dialog for the given context
 * and an ApiInterface from APIClient's client. Each request method calls showProgress and enqueues
 * its call. Both onResponse and onFailure hide the dialog before handing the result or a fixed
 * error message to the handler.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.webservice;

import android.content.Context;

import com.rallerel.FiscoClicPeopleMobileCenter.models.FiscoTabProfile;
import com.rallerel.FiscoClicPeopleMobileCenter.models.QrScanBody;
import com.rallerel.FiscoClicPeopleMobileCenter.models.StatusResponse;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.CustomProgressDialog;
import com.rallerel.FiscoClicPeopleMobileCenter.utils.SharedPreferenceHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WebServiceCall {

    /**
     * Set only when showProgress actually opened the dialog; hideProgress clears it first, so it
     * reads false even if dismiss throws.
     */
    public boolean isProgressShowing;
    ApiInterface apiInterface;
    Context context;
    CustomProgressDialog customProgressDialog;

    public WebServiceCall(Context context) {
        this.context = context;
        customProgressDialog = new CustomProgressDialog(context);
        apiInterface = APIClient.getClient().create(ApiInterface.class);
    }

    public void showProgress() {
        try {
            // The isShowing check keeps overlapping requests from showing the dialog twice; any
            // exception from show is swallowed and leaves the flag unset.
            if (!customProgressDialog.isShowing()) {
                customProgressDialog.show();
                isProgressShowing = true;
            }
        } catch (Exception e) {

        }
    }

    public void hideProgress() {
        isProgressShowing = false;
        try {
            customProgressDialog.dismiss();
        } catch (Exception e) {

        }
    }

    /**
     * givenToken is used as the token itself when it is non-null.
     */
    public <T> void getProfileInfo(String givenToken, final ResponseHandler<T> responseHandler) {

        showProgress();

        // Falls back to the stored token when none is passed
        String token = givenToken == null ? SharedPreferenceHandler.getInstance().getToken(): givenToken;

        Call<FiscoTabProfile> call = apiInterface.getProfileInfo(token);

        call.enqueue(new Callback<FiscoTabProfile>() {
            @Override
            public void onResponse(Call<FiscoTabProfile> call, Response<FiscoTabProfile> response) {
                hideProgress();

                // The body is passed as T without a check, so the caller's T must match
                // FiscoTabProfile. Retrofit gives a null body for non-success HTTP codes, which
                // reaches onResponse as null and not onError.
                responseHandler.onResponse((T) response.body());
            }

            @Override
            public void onFailure(Call<FiscoTabProfile> call, Throwable t) {
                hideProgress();

                // Every network or conversion failure gives the same fixed message, and the
                // Throwable itself is not passed on.
                responseHandler.onError("No tienes conexión a internet.  Necesitas conexión para ver la lista de asistencia!");
            }
        });
    }

    public <T> void scanApiData(QrScanBody body, final ResponseHandler<T> responseHandler) {

        showProgress();

        Call<StatusResponse> call = apiInterface.scanApiData(body);

        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                hideProgress();

                // The same unchecked cast applies here, so T must match StatusResponse, and a
                // non-success HTTP code delivers null.
                responseHandler.onResponse((T) response.body());
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                hideProgress();

                responseHandler.onError("No tienes conexión a internet.  Necesitas conexión para ver la lista de asistencia!");
            }
        });

    }

    public <T> void phoneApiData(QrScanBody body, final ResponseHandler<T> responseHandler) {

        showProgress();

        Call<StatusResponse> call = apiInterface.scanApiData(body);

        call.enqueue(new Callback<StatusResponse>() {
            @Override
            public void onResponse(Call<StatusResponse> call, Response<StatusResponse> response) {
                hideProgress();

                // As in scanApiData, the body reaches the handler cast to T, or null when the HTTP
                // code is not a success.
                responseHandler.onResponse((T) response.body());
            }

            @Override
            public void onFailure(Call<StatusResponse> call, Throwable t) {
                hideProgress();

                responseHandler.onError("No tienes conexión a internet.  Necesitas conexión para ver la lista de asistencia!");
            }
        });

    }
}
