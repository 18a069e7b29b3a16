/*
 * Opens ChatInboxActivity when a push carrying a chatID is tapped. It passes the signed-in user's
 * stored id and token, plus every field of the push data, as string extras. Pushes without a
 * chatID are ignored.
 */
package com.SollaNix.FlirtChat.Match.Singles.Service;

import android.content.Context;
import android.content.Intent;

import com.SollaNix.FlirtChat.Match.Singles.Activity.ChatInboxActivity;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import org.json.JSONObject;

import java.util.Iterator;

/** A tapped chat push opens that chat; its data holds ChatInboxActivity's extras (see SendPushNotification). */
public class MyNotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {
    private final Context context;

    public MyNotificationOpenedHandler(Context context) {
        // The application context is kept so the handler does not hold an Activity, which is why
        // the Intent needs FLAG_ACTIVITY_NEW_TASK.
        this.context = context.getApplicationContext();
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject data = result.notification.payload.additionalData;
        if (data == null || !data.has("chatID")) return;
        Intent intent = new Intent(context, ChatInboxActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("userID", PreferanceManager.getFromUserDefaults(context, Constant.USER_ID))
                .putExtra("userTOKEN", PreferanceManager.getFromUserDefaults(context, Constant.USER_TOKEN));
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns numbers into text, and a data key named userID or userTOKEN would
            // replace the stored value put above.
            intent.putExtra(key, data.optString(key));
        }
        context.startActivity(intent);
    }
}
