/*
 * Serves as the Application class that runs setup at process start: multidex first, then crash
 * reporting, the default font and OneSignal push with its handlers. It also registers itself as
 * the OneSignal subscription observer and saves the current push user id whenever the subscription
 * changes. Its static helpers read and write strings in one private SharedPreferences file named
 * by Constant.SHARED_PREFS.
 */
package com.SollaNix.FlirtChat.Match.Singles.Utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.SollaNix.FlirtChat.Match.Singles.Service.MyNotificationOpenedHandler;
import com.SollaNix.FlirtChat.Match.Singles.Service.MyNotificationReceivedHandler;
import com.crashlytics.android.Crashlytics;
import com.onesignal.OSSubscriptionObserver;
import com.onesignal.OSSubscriptionStateChanges;
import com.onesignal.OneSignal;

import io.fabric.sdk.android.Fabric;

@SuppressLint("Registered")
public class PreferanceManager extends Application implements OSSubscriptionObserver {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs in attachBaseContext, before onCreate, so classes in secondary dex
        // files can be loaded by the time onCreate uses them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate(){
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        TypefaceUtil.setDefaultFont(getApplicationContext(), "SERIF", "ProximaNovaSoft-Medium_5.otf");

        OneSignal.startInit(this).setNotificationOpenedHandler(new MyNotificationOpenedHandler(this)).setNotificationReceivedHandler(new MyNotificationReceivedHandler()).unsubscribeWhenNotificationsAreDisabled(true).init();
        OneSignal.setSubscription(true);
        // The observer is added after init, so the subscription callback below reports changes
        // from the configured OneSignal instance.
        OneSignal.addSubscriptionObserver(this);

    }

    public static void saveToUserDefaults(Context con, String key, String value) {
        SharedPreferences.Editor editor = con.getSharedPreferences(Constant.SHARED_PREFS, MODE_PRIVATE).edit();
        editor.putString(key, value);
        // commit writes to disk synchronously and blocks the caller until the write finishes,
        // unlike apply.
        editor.commit();
    }

    public static String getFromUserDefaults(Context con, String key) {
        SharedPreferences mgr = con.getSharedPreferences(Constant.SHARED_PREFS, MODE_PRIVATE);
        // A missing key reads back as an empty string, never null.
        return mgr.getString(key, "");
    }


    @Override
    public void onOSSubscriptionChanged(OSSubscriptionStateChanges stateChanges) {

        String onesignalId=getOneSignalId();
        System.out.println(">>>>> Onesignal Id...."+onesignalId);
        // A null or empty id means none has been assigned yet. It is skipped so that a previously
        // saved id is not overwritten with a blank.
        if(onesignalId!=null && !onesignalId.equals("")) {
            saveToUserDefaults(getApplicationContext(), Constant.PARAM_ONESIGNAL, onesignalId);
        }

        Log.i("Debug", "onOSPermissionChanged: " + stateChanges);

    }

    private String getOneSignalId() {
        return OneSignal.getPermissionSubscriptionState().getSubscriptionStatus().getUserId();
    }
}
