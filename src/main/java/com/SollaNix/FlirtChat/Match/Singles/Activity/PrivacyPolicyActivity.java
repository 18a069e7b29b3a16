/*
 * Shows the privacy policy layout; its back image closes the screen with finish, so the user
 * returns to whichever screen opened it.
 */
package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.SollaNix.FlirtChat.Match.Singles.R;

public class PrivacyPolicyActivity extends AppCompatActivity {
    ImageView back_click;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        back_click = findViewById(R.id.back_click);
        back_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // finish is all the back image does; no result is set for the caller.
                finish();
            }
        });
    }
}
