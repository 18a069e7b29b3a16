package com.SollaNix.FlirtChat.Match.Singles;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import stubs.server.ChatServer;

import static org.junit.Assert.fail;

/** Runs each test against the chat server stand-in, started before the app's Constant loads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ChatServer server;

    static {
        try {
            server = ChatServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Before
    public void resetServer() {
        server.reset();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a signed-in user the way LoginActivity.saveUserInfo does. */
    protected static void signIn(ChatServer.User user) {
        com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager.saveToUserDefaults(context(), "user_id", user.id);
        com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager.saveToUserDefaults(context(), "user_token", user.token);
        com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager.saveToUserDefaults(context(), "valid_display_nmae", user.name);
    }

    /** Runs the main looper until the condition holds: replies from the servers arrive on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            looper.idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
