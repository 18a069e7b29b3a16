/*
 * Registers one notification channel with the app's channel id and name at default importance.
 */
package com.SollaNix.FlirtChat.Match.Singles.Utils;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

public class NotificationUtils extends ContextWrapper {

    public NotificationUtils(Context base) {
        super(base);
    }

    /**
     * NotificationChannel exists only from API 26, so callers must check the SDK first;
     * registering an id that already exists does not add a second channel.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public void createChannels() {
        NotificationChannel channel = new NotificationChannel(Constant.ANDROID_CHANNEL_ID,
                Constant.ANDROID_CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }
}
