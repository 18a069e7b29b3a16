package com.SollaNix.FlirtChat.Match.Singles;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.SollaNix.FlirtChat.Match.Singles.Activity.LoginActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class SplashActivityTest extends AppTestBase {

    @Test
    public void firstStartAsksForConsentThenOpensLogin() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.policyLayout).getVisibility());

        ((CheckBox) splash.findViewById(R.id.policyCheckBox)).setChecked(true);
        click(splash, R.id.continueBtn);

        Intent started = nextStarted(splash);
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
    }
}
