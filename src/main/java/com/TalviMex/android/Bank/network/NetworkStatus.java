package com.TalviMex.android.Bank.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, through ConnectivityManager. Screens check it
 * before each request and show the "no network" view otherwise.
 */
public class NetworkStatus {

    private static NetworkStatus instance;
    private Context context;

    private NetworkStatus(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized NetworkStatus getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new NetworkStatus(context);
        }
        return instance;
    }

    /**
     * True when the active network is connected.
     */
    public boolean isConnectedToInternet() {
        return isOnline(context);
    }

    /**
     * True when the active network of the given context's device is connected.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
