// Stand-in for an Account Kit verification result.
package com.facebook.accountkit;

import android.app.Activity;
import android.content.Intent;

public class AccountKitLoginResult {
    private final boolean cancelled;
    private final Intent data;

    AccountKitLoginResult(int resultCode, Intent data) {
        this.cancelled = resultCode != Activity.RESULT_OK;
        this.data = data == null ? new Intent() : data;
    }

    public boolean wasCancelled() {
        return cancelled;
    }

    /**
     * A plain string here, whereas Account Kit's getError returns an AccountKitError.
     */
    public String getError() {
        return data.getStringExtra("error");
    }

    public String getEmail() {
        return data.getStringExtra("email");
    }

    public String getPhoneNumber() {
        return data.getStringExtra("phone");
    }
}
