// Stand-in for the Facebook SDK's access token: holds the signed-in user's profile fields.
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    final Bundle profile;

    AccessToken(Bundle profile) {
        this.profile = profile;
    }

    public String getUserId() {
        return profile.getString("id");
    }
}
