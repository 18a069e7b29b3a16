/*
 * Reports whether the device has an active, connected network through a lazily made shared
 * instance, asking the connectivity service afresh on each call.
 */
package com.SollaNix.FlirtChat.Match.Singles.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class InternetCheck {
    private static InternetCheck instance;

    public static InternetCheck getInstance() {
        if (instance == null) instance = new InternetCheck();
        return instance;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null info, so this returns false rather than throwing.
        return info != null && info.isConnected();
    }
}
