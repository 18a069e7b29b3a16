// Stand-in for the Facebook SDK set-up (the sign-in service is not rebuilt): does nothing.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static void sdkInitialize(Context context) {
    }
}
