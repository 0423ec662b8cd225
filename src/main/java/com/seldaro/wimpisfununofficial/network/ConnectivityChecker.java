/*
 * Answers whether the device is online by asking the system ConnectivityManager for its active
 * network. One shared instance is created lazily and is replaced whenever the application context
 * it was built with differs from the caller's.
 */
package com.seldaro.wimpisfununofficial.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, from the system's connectivity service.
 */
public class ConnectivityChecker {
    private static ConnectivityChecker instance;
    private final Context context;

    private ConnectivityChecker(Context context) {
        this.context = context;
    }

    /**
     * One checker per application.
     */
    public static synchronized ConnectivityChecker getInstance(Context context) {
        // Only the application context is stored, so the shared instance never keeps an activity
        // alive.
        Context application = context.getApplicationContext();
        // A different application context, such as a fresh application in each test, gets a new
        // checker instead of one holding a stale context.
        if (instance == null || instance.context != application) {
            instance = new ConnectivityChecker(application);
        }
        return instance;
    }

    public boolean isConnected() {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null with no active network, and a network that exists but is
        // not yet connected also counts as offline.
        return network != null && network.isConnected();
    }
}
