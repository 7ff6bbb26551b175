package com.rallerel.FiscoClicPeopleMobileCenter;

import android.app.Application;

/**
 * Holds the application context for the helpers that are called without one
 * (SharedPreferenceHandler.getInstance(), ConnectivityReceiver.isConnected()).
 */
public class FiscoApplication extends Application {

    /**
     * Set in onCreate and null before it, so the helpers that use it only work once the
     * application exists.
     */
    private static FiscoApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static FiscoApplication getInstance() {
        return mInstance;
    }
}
