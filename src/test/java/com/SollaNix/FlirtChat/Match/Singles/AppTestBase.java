package com.SollaNix.FlirtChat.Match.Singles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.AddChatViewActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.CryptLib;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Runs each test against the chat server stand-in, started before the app's Constant loads. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Must match the key and iv Connection encrypts with, or peers cannot read the app's messages.
     */
    static final String KEY = "YOUR_ENCRYPTION_KEY", IV = "0159789562456785";

    protected static ChatServer server;
    protected ActivityController<MainActivity> main;
    private final List<Socket> peers = new ArrayList<>();

    static {
        try {
            // A failed start fails class loading, so every test in the class errors instead of
            // running without a server.
            server = ChatServer.start();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Clears the server's state before each test.
     */
    @Before
    public void resetServer() {
        server.reset();
    }

    @After
    public void closeMainAndPeers() {
        // Running pause, stop and destroy reaches onDestroy, which disconnects the app's socket.
        if (main != null) main.pause().stop().destroy();
        // JUnit builds a new instance per test, so this list holds only this test's peers.
        for (Socket p : peers) p.disconnect();
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a signed-in user the way LoginActivity.saveUserInfo does. */
    protected static void signIn(ChatServer.User user) {
        // Literal key texts: if the keys in Constant change, these must change the same way.
        PreferanceManager.saveToUserDefaults(context(), "user_id", user.id);
        PreferanceManager.saveToUserDefaults(context(), "user_token", user.token);
        PreferanceManager.saveToUserDefaults(context(), "valid_display_nmae", user.name);
    }

    static String pref(String key) {
        return PreferanceManager.getFromUserDefaults(context(), key);
    }

    static ChatServer.User member(String name, String gender, String dob, String location) {
        return server.addUser(name, name.replace(" ", "") + "@mail.test", "pw", gender, dob, location);
    }

    static String born(int yearsAgo) {
        // Thirty days back, so the birthday has already passed this year. born(25) shows an age of
        // 25 whatever today's date is.
        return LocalDate.now().minusYears(yearsAgo).minusDays(30).toString();
    }

    /** Signs in and opens the main screen on this tab, as a fresh start has it, its socket connected as this user. */
    MainActivity openMain(ChatServer.User me, int tab) {
        signIn(me);
        Socket left = appSocket(); // the Connection singleton outlives tests: a socket left connected holds another user
        if (left != null) {
            left.disconnect();
            waitFor("the old socket closed", () -> !left.connected());
        }
        // Flags another test's screens left raised.
        Constant.viewProfileMessageRefresh = Constant.settingMessageRefresh = Constant.isSendRequest = false;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ((TabLayout) main.get().findViewById(R.id.tabLayout)).getTabAt(tab).select();
        // Waits until the server sees this user online, meaning the app's socket joined as this
        // user.
        waitFor("the socket", () -> server.user(me.id).online);
        return main.get();
    }

    /** The main screen comes back to the front, as when another screen closes. */
    void backToMain() {
        // Pausing then resuming runs onResume, which marks the tab on screen visible again.
        main.pause().resume();
    }

    static Socket appSocket() {
        try {
            Field f = Connection.class.getDeclaredField("socket");
            f.setAccessible(true);
            // Reads the private socket field; it holds null before the first connect.
            return (Socket) f.get(Connection.getInstance());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Another user's phone: its own socket.io client, encrypting as Connection does. */
    class Peer {
        /**
         * The socket thread adds to this list while the test thread reads it.
         */
        final List<JSONObject> got = new CopyOnWriteArrayList<>();
        final CryptLib crypt = new CryptLib();
        final ChatServer.User user;
        final Socket socket;

        Peer(ChatServer.User user) throws Exception {
            this.user = user;
            IO.Options o = new IO.Options();
            // forceNew gives each peer its own connection instead of one shared with the app or
            // another peer.
            o.forceNew = true;
            socket = IO.socket(server.chatUrl, o);
            socket.on("event", a -> {
                try {
                    got.add(new JSONObject(crypt.decryptSimple((String) a[0], KEY, IV)));
                } catch (Exception e) {
                    // This throws on the socket thread, not in the test. A message that cannot be
                    // read shows up as a wait timing out.
                    throw new IllegalStateException(e);
                }
            });
            // connect returns the socket, so it is recorded for the disconnect in
            // closeMainAndPeers.
            peers.add(socket.connect());
            waitFor("a peer socket", socket::connected);
        }

        void send(String en, Object... kv) throws Exception {
            JSONObject j = new JSONObject().put("en", en).put("user_id", user.id).put("user_token", user.token);
            // kv alternates key and value. An odd count throws on the missing value.
            for (int i = 0; i < kv.length; i += 2) j.put((String) kv[i], kv[i + 1]);
            socket.emit("event", crypt.encryptSimple(j.toString(), KEY, IV));
        }

        boolean got(String en, String key, String value) {
            // Compares optString, so a numeric field matches its text form and a missing field
            // matches "".
            for (JSONObject j : got) if (j.optString("en").equals(en) && j.optString(key).equals(value)) return true;
            return false;
        }
    }

    /** Runs the main looper until the condition holds: replies from the servers arrive on other threads. */
    protected static void waitFor(String what, BooleanSupplier condition) {
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // Each wait gives up after 15 seconds with a failure naming what it waited for.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Runs what replies from other threads posted to the main looper before the condition
            // is checked again.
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

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Intent nextStarted(Activity activity) {
        return Shadows.shadowOf(activity).getNextStartedActivity();
    }

    /** The Intent the last click on from started, checked to be for this screen. */
    static Intent nextStarted(Activity from, Class<?> screen) {
        Intent next = nextStarted(from);
        // If nothing was started, next is null and this throws.
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screen the last click on from started, created with its Intent and resumed. */
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        return Robolectric.buildActivity(screen, nextStarted(from, screen)).setup().get();
    }

    /** Another member's profile, as a member card opens it, once loaded. */
    static AddChatViewActivity openProfile(ChatServer.User other) {
        return openProfile(new Intent(context(), AddChatViewActivity.class).putExtra("otherUserID", other.id));
    }

    static AddChatViewActivity openProfile(Intent intent) {
        AddChatViewActivity profile = Robolectric.buildActivity(AddChatViewActivity.class, intent).setup().get();
        waitFor("the profile", () -> !text(profile, R.id.user_name).isEmpty());
        return profile;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        view.performClick();
        idle();
    }

    /** Clicks this view of the dialog on top (android.R.id.button1 is its OK, button2 its Cancel). */
    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        idle();
    }

    /** Searches the country list dialog on top and picks the first match. */
    static void pickCountry(String search) {
        Dialog countries = ShadowDialog.getLatestDialog();
        ((EditText) countries.findViewById(R.id.searchCountry)).setText(search);
        ListView list = countries.findViewById(R.id.country_listView);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    /** Texts of the visible views with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        // Only the view's own visibility is checked, not its parents'.
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /** The row of a list whose view with this id shows this text. */
    static View row(RecyclerView list, int id, String text) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i), id).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row " + text);
    }

    static void waitSnackbar(Activity a, String text) {
        waitFor("\"" + text + "\" on screen", () -> texts(a.getWindow().getDecorView(), R.id.snackbar_text).contains(text));
    }

    static RecyclerView grid(Activity a) {
        return a.findViewById(R.id.contact_user_recycler);
    }

    /** Waits until the members grid shows just these first names. */
    static void expectGrid(Activity a, String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // The adapter count is checked too, since rows scrolled out of view are not children
            // and their names would be missed.
            waitFor("members " + want, () -> want.equals(texts(grid(a), R.id.contact_userName)) && grid(a).getAdapter().getItemCount() == want.size());
        } catch (AssertionError e) {
            // On timeout this reports the lists that differ. If they match by now, the original
            // timeout is rethrown.
            assertEquals(want, texts(grid(a), R.id.contact_userName));
            throw e;
        }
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

    /** A small PNG picture, or a file that is no image. */
    static File file(String name, boolean image) throws Exception {
        File f = new File(context().getCacheDir(), name);
        // An 8 by 8 black PNG.
        if (image) ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        else Files.write(f.toPath(), "not an image".getBytes());
        return f;
    }

    /** Hands back this file (or, for the camera, nothing) as the result of the picture asked for last. */
    static void picked(Activity a, File f) {
        // A null file gives a result with no data, as a camera result has.
        Shadows.shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, f == null ? null : new Intent().setData(Uri.fromFile(f)));
    }
}
