/*
 * Logs each arriving push's title and data under the tag "Push"; it shows nothing and changes no
 * state.
 */
package com.SollaNix.FlirtChat.Match.Singles.Service;

import android.util.Log;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

public class MyNotificationReceivedHandler implements OneSignal.NotificationReceivedHandler {

    @Override
    public void notificationReceived(OSNotification notification) {
        Log.d("Push", "received: " + notification.payload.title + " " + notification.payload.additionalData);
    }
}
