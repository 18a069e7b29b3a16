package com.SollaNix.FlirtChat.Match.Singles;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;

/** Opens the main screen for a signed-in user and reads its members grid. */
public abstract class MainScreenBase extends AppTestBase {

    protected ActivityController<MainActivity> main;

    @After
    public void closeMain() {
        if (main != null) main.pause().stop().destroy();
    }

    MainActivity openMain(ChatServer.User me) {
        signIn(me);
        // A socket left connected by an earlier test would keep that test's user.
        try {
            Connection.getInstance().socketDisConnect();
        } catch (NullPointerException neverConnected) {
        }
        // Flags another test's screens left raised, as a fresh start has them.
        Constant.viewProfileMessageRefresh = Constant.settingMessageRefresh = Constant.isSendRequest = false;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    static ChatServer.User member(String name, String gender, String dob, String location) {
        return server.addUser(name, name.replace(" ", "") + "@mail.test", "pw", gender, dob, location);
    }

    static String born(int yearsAgo) {
        return LocalDate.now().minusYears(yearsAgo).minusDays(30).toString();
    }

    static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.contact_user_recycler);
    }

    static List<String> names(Activity a) {
        List<String> l = new ArrayList<>();
        RecyclerView rv = grid(a);
        for (int i = 0; i < rv.getChildCount(); i++) {
            l.add(((TextView) rv.getChildAt(i).findViewById(R.id.contact_userName)).getText().toString());
        }
        return l;
    }

    static void expectGrid(Activity a, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            waitFor("members " + want, () -> want.equals(names(a)) && grid(a).getAdapter().getItemCount() == want.size());
        } catch (AssertionError e) {
            assertEquals(want, names(a));
            throw e;
        }
    }

    /** Starts the screen the last click asked for, with the Intent it was given. */
    static <T extends Activity> T open(Activity from, Class<T> screen) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(screen, next).setup().get();
    }

    /** What an image view shows once Glide is done. */
    static BitmapDrawable picture(ImageView v) {
        waitFor("picture", () -> v.getDrawable() instanceof BitmapDrawable);
        return (BitmapDrawable) v.getDrawable();
    }

    /** How the bitmap was drawn: a letter tile is filled with a colour, the placeholder tile also holds the thumb. */
    static String drawing(Drawable d) {
        return Shadows.shadowOf(((BitmapDrawable) d).getBitmap()).getDescription();
    }
}
