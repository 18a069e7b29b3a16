// Stand-in for the Facebook SDK's CallbackManager: the login result Intent's extras ("id", "name", ...) are the user's profile.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    private FacebookCallback<LoginResult> callback;

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Ignores requestCode, unlike the SDK, which routes each result by its request code.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callback == null) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("id")) {
            callback.onSuccess(new LoginResult(new AccessToken(data.getExtras())));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
