// Stand-in for a Google account: its fields are the sign-in result Intent's extras "id", "displayName", "email", "photoUrl".
package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

public class GoogleSignInAccount {
    private final Bundle fields;

    public GoogleSignInAccount(Bundle fields) {
        this.fields = fields;
    }

    public String getId() {
        return fields.getString("id");
    }

    public String getDisplayName() {
        return fields.getString("displayName");
    }

    public String getEmail() {
        return fields.getString("email");
    }

    public Uri getPhotoUrl() {
        String url = fields.getString("photoUrl");
        return url == null ? null : Uri.parse(url);
    }
}
