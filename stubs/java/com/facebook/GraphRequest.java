// Stand-in for the Facebook Graph API "me" request: answers with the requested fields of the token's profile, no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Returns nothing here, whereas the SDK's executeAsync returns a GraphRequestAsyncTask and
     * queries the network.
     */
    public void executeAsync() {
        Map<String, String> fields = new HashMap<>();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            String value = token.profile.getString(field.trim());
            if (value != null) {
                fields.put(field.trim(), value);
            }
        }
        final JSONObject object = new JSONObject(fields);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(object, new GraphResponse());
            }
        });
    }
}
