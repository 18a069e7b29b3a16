/*
 * Launch screen that either shows a short splash and moves on to login, or on first run asks the
 * user to accept the privacy policy before going on. Acceptance is remembered as a non-empty
 * "loginSplash" preference. init checks that preference to pick one of the two panels, and the
 * continue button writes it only when the checkbox is ticked. On Android 8.0 and later the screen
 * first sets up notification channels through NotificationUtils.
 */
package com.SollaNix.FlirtChat.Match.Singles.Activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.R;
import com.SollaNix.FlirtChat.Match.Singles.Utils.NotificationUtils;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;

import java.lang.reflect.Method;

public class SplashActivity extends AppCompatActivity {

    RelativeLayout layout,policyLayout;
    TextView policyTxt,continueBtn;
    CheckBox policyCheckBox;
    LinearLayout splashLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen is requested before setContentView, so the layout is laid out without the
        // status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        // Notification channels exist only from API 26 (O), so older devices skip this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils notificationUtils = new NotificationUtils(getApplicationContext());
            notificationUtils.createChannels();
        }

        try {
            // The StrictMode method is looked up by reflection and called once for the login
            // screen and once for the main screen. Any failure, such as the method not being
            // found, is swallowed and startup goes on.
            Method m = StrictMode.class.getMethod("incrementExpectedActivityCount", Class.class);
            m.invoke(null, LoginActivity.class);
            m.invoke(null, MainActivity.class);
        } catch (Exception e) { }

        layout=findViewById(R.id.roootView);
        policyTxt=findViewById(R.id.policyTxt);
        continueBtn=findViewById(R.id.continueBtn);
        policyCheckBox=findViewById(R.id.policyCheckBox);
        policyLayout=findViewById(R.id.policyLayout);
        splashLayout=findViewById(R.id.splashLayout);

        // Both panels start hidden, and init shows exactly one of them.
        splashLayout.setVisibility(View.GONE);

        policyLayout.setVisibility(View.GONE);
        init();
    }

    public void init()
    {
        splashLayout.setVisibility(View.GONE);
        policyLayout.setVisibility(View.GONE);
        // Any non-empty stored value counts as accepted. Only the continue button writes it, with
        // the value "loginSplash".
        if(!PreferanceManager.getFromUserDefaults(SplashActivity.this,"loginSplash").equals(""))
        {
          splashLayout.setVisibility(View.VISIBLE);
            // The Handler is created on the UI thread, so after 1000 ms login starts on that
            // thread and the splash finishes, which keeps it out of the back stack.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                    finish();
                }
            }, 1000);

        }else
        {
            policyLayout.setVisibility(View.VISIBLE);

            // In this sentence "Privacy Policy" starts at index 30 ("By continuing, you accept our
            // " is 30 characters) and is 14 characters long, which gives the span bounds 30 to 44
            // below.
            SpannableString ss = new SpannableString("By continuing, you accept our Privacy Policy. We will never share your details.");
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(SplashActivity.this, PrivacyPolicyActivity.class));
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // The super call keeps ClickableSpan's default link styling, and the size and
                    // color are then applied on top of it.
                    super.updateDrawState(ds);
                    ds.setTextSize(getResources().getDimension(R.dimen._12sdp));
                    ds.setColor(getResources().getColor(R.color.colorBlue));
                }
            };
            ss.setSpan(clickableSpan, 30, 44, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyTxt.setText(ss);
            // Without LinkMovementMethod the span would not receive taps. The transparent
            // highlight hides the tap highlight color.
            policyTxt.setMovementMethod(LinkMovementMethod.getInstance());
            policyTxt.setHighlightColor(Color.TRANSPARENT);
        }

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // Unticked, the screen stays and a snackbar appears on the root layout. Ticked, the
               // flag is stored, so later launches take the splash branch.
               if(SplashActivity.this.policyCheckBox.isChecked())
               {
                   PreferanceManager.saveToUserDefaults(SplashActivity.this,"loginSplash","loginSplash");
                   startActivity(new Intent(SplashActivity.this,LoginActivity.class));
                   finish();
               }else
               {
                   Snackbar.make(layout,"Please read a privacy policy..!",Snackbar.LENGTH_SHORT).show();
               }
            }
        });
    }
}
