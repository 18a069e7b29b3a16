/*
 * Verifies the user's email or phone number before a password reset. It opens the verification
 * screen on start and again on each retry tap. When that screen returns with the matching request
 * code, it either shows why verification failed or hands the verified value to ForgetpassActivity
 * and closes. Any "via" other than "email" is treated as a phone number.
 */
package com.SollaNix.FlirtChat.Match.Singles.OTPSmsSender;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.ForgetpassActivity;
import com.SollaNix.FlirtChat.Match.Singles.R;
import com.facebook.accountkit.AccountKit;
import com.facebook.accountkit.AccountKitLoginResult;

public class ForgetPhoneNumberActivity extends AppCompatActivity {
    /**
     * Ties the result in onActivityResult back to this request; results with other codes are
     * ignored.
     */
    private static final int VERIFY_CODE = 99;
    TextView verify_status;
    Button verify_retry;
    String via;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_phone_number);
        // "via" is "email" or "phone": the kind of address to verify before the password reset.
        via = getIntent().getStringExtra("via");
        verify_status = (TextView) findViewById(R.id.verify_status);
        verify_retry = (Button) findViewById(R.id.verify_retry);
        verify_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startVerification();
            }
        });
        startVerification();
    }

    public void startVerification() {
        verify_status.setText("email".equals(via) ? "Verifying your email..." : "Verifying your phone number...");
        startActivityForResult(AccountKit.getVerifyIntent(via), VERIFY_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != VERIFY_CODE) {
            return;
        }
        AccountKitLoginResult result = AccountKit.getLoginResult(resultCode, data);
        // Read before the checks below; on success it becomes the extra stored under the via text
        // itself, e.g. via "email" gives an "email" extra holding the verified address.
        String verified = "email".equals(via) ? result.getEmail() : result.getPhoneNumber();
        if (result.wasCancelled()) {
            verify_status.setText("Verification cancelled");
        } else if (result.getError() != null) {
            verify_status.setText(result.getError());
        } else if (verified == null) {
            verify_status.setText("Nothing was verified");
        } else {
            startActivity(new Intent(this, ForgetpassActivity.class).putExtra(via, verified));
            // finish so that back from the reset screen skips the verification step.
            finish();
        }
    }
}
