/*
 * Robolectric tests of SplashActivity's two start paths, chosen by whether the "loginSplash"
 * preference is stored. On a first start the consent layout shows, and Continue moves on to
 * LoginActivity only once the policy box is checked. A returning user sees the splash layout
 * instead, and login starts only after the main looper has run for a second. click, nextStarted
 * and context come from AppTestBase.
 */
package com.SollaNix.FlirtChat.Match.Singles;

import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.LoginActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.PrivacyPolicyActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.SplashActivity;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstStartAsksForConsentThenOpensLogin() {
        // setup() takes the activity through create, start and resume, so the visibility checks
        // below see the laid-out screen.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.policyLayout).getVisibility());

        click(splash, R.id.continueBtn);
        assertEquals("Please read a privacy policy..!", text(splash.getWindow().getDecorView().findViewById(R.id.snackbar_text)));
        // A null here shows that Continue with the box unchecked started no activity and only
        // showed the snackbar.
        assertNull(nextStarted(splash));

        TextView policy = splash.findViewById(R.id.policyTxt);
        ((Spanned) policy.getText()).getSpans(0, policy.length(), ClickableSpan.class)[0].onClick(policy);
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted(splash).getComponent().getClassName());

        ((CheckBox) splash.findViewById(R.id.policyCheckBox)).setChecked(true);
        click(splash, R.id.continueBtn);
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    @Test
    public void returningUserSeesTheSplashThenLogin() {
        // With this value stored before the activity is built, the splash path is taken instead of
        // the consent path, as the next three asserts check.
        PreferanceManager.saveToUserDefaults(context(), "loginSplash", "loginSplash");
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splashLayout).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.policyLayout).getVisibility());
        assertNull(nextStarted(splash));

        // idleFor runs tasks posted with a delay of up to one second. If the splash waited longer
        // than that, nextStarted would still be null.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
    }

    /**
     * The cast throws ClassCastException if the view is not a TextView. The snackbar's text view
     * is one.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }
}
