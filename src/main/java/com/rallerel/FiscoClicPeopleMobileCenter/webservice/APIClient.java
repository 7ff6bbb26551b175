package com.rallerel.FiscoClicPeopleMobileCenter.webservice;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class APIClient {

    /** The centre's server: the stand-in in stubs/server listens here, on this machine. */
    public static final String BASE_URL = "http://127.0.0.1:8089/";

    private static Retrofit retrofit;

    public static Retrofit getClient() {
        // Built on first use and then reused. Retrofit rejects a base URL that does not end in
        // "/".
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .addConverterFactory(GsonConverterFactory.create())
                    // The screens handle the answers on the main thread, wherever the app runs.
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                    .build();
        }
        return retrofit;
    }
}
