package com.rallerel.FiscoClicPeopleMobileCenter.webservice;

import android.util.Log;

/**
 * Callback of a WebServiceCall request: the parsed body, or the message of a transport failure.
 */
public abstract class ResponseHandler<T> {

    public abstract void onResponse(T response);

    /**
     * Logs only; String.valueOf keeps a null message from throwing.
     */
    public void onError(String message) {
        Log.e("ResponseHandler", String.valueOf(message));
    }
}
