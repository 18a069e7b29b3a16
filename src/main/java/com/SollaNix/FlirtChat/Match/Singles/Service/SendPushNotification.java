package com.SollaNix.FlirtChat.Match.Singles.Service;

import android.os.AsyncTask;
import android.util.Log;

import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.onesignal.OSPermissionSubscriptionState;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Posts one chat push to the push service. Arguments: push id, message, sender name, profile
 * picture, user id, location, birthday, gender, chat id (the last two, user id and token, are not
 * sent). The data carries ChatInboxActivity's extras, read back by MyNotificationOpenedHandler,
 * with the age worked out from the birthday.
 */
public class SendPushNotification extends AsyncTask<String, Void, Void> {
    // Read on the caller's (main) thread: loading Constant builds an Activity, which needs a Looper.
    private final String url = Constant.push_url;

    @Override
    protected Void doInBackground(String... p) {
        try {
            // Needs at least nine arguments. With fewer, the index error is caught below and
            // nothing is sent.
            JSONObject data = new JSONObject().put("userName", p[2]).put("userProfile", p[3]).put("userId", p[4])
                    .put("userLocation", p[5]).put("userDob", p[6]).put("userGender", p[7]).put("chatID", p[8]).put("userAge", age(p[6]));
            OSPermissionSubscriptionState state = OneSignal.getPermissionSubscriptionState();
            // oneSignalId is added only when the subscription state is available.
            if (state != null) data.put("oneSignalId", state.getSubscriptionStatus().getUserId());
            // One recipient, p[0]. The sender's name is the heading and the message is the
            // content, both under "en".
            JSONObject body = new JSONObject().put("app_id", "")
                    .put("include_player_ids", new JSONArray().put(p[0]))
                    .put("headings", new JSONObject().put("en", p[2]))
                    .put("contents", new JSONObject().put("en", p[1]))
                    .put("data", data);

            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setRequestMethod("POST");
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            try (OutputStream out = con.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            // getResponseCode completes the exchange. The response body is never read.
            Log.d("Push", "push sent: " + con.getResponseCode());
            con.disconnect();
        } catch (Exception e) {
            // Any failure, whether JSON, network or missing arguments, is only logged. The caller
            // is not told.
            e.printStackTrace();
        }
        return null;
    }

    /** Whole years since a yyyy-MM-dd birthday, or "null" (as the chat lists give it) where there is none. */
    private static String age(String dob) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            // Non-lenient parsing rejects a day like the 32nd instead of rolling it into the next
            // month. A null or unparsable dob gives "null".
            format.setLenient(false);
            Calendar birthday = Calendar.getInstance(), today = Calendar.getInstance();
            birthday.setTime(format.parse(dob));
            int years = today.get(Calendar.YEAR) - birthday.get(Calendar.YEAR);
            // Example: born in June, asked in March 24 years later. years is 24, but the moved
            // birthday is still ahead, so the result is 23.
            birthday.add(Calendar.YEAR, years);
            return String.valueOf(birthday.after(today) ? years - 1 : years);
        } catch (Exception e) {
            return "null";
        }
    }
}
