// Stand-in for Facebook Account Kit (the code-sending service is not rebuilt): its verification screen answers with the verified "email" or "phone", or an "error", as Intent extras.
package com.facebook.accountkit;

import android.content.Context;
import android.content.Intent;

public class AccountKit {
    public static final String ACTION_VERIFY = "com.facebook.accountkit.VERIFY";

    public static void initialize(Context context) {
    }

    public static Intent getVerifyIntent(String via) {
        return new Intent(ACTION_VERIFY).putExtra("via", via);
    }

    public static AccountKitLoginResult getLoginResult(int resultCode, Intent data) {
        return new AccountKitLoginResult(resultCode, data);
    }
}
