/*
 * Reports whether a network is connected now, through the application instance, so it works only
 * once FiscoApplication.onCreate has stored that instance.
 */
package com.rallerel.FiscoClicPeopleMobileCenter.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.rallerel.FiscoClicPeopleMobileCenter.FiscoApplication;

public class ConnectivityReceiver {

    /** Whether the device has an active network connection now. */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) FiscoApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
