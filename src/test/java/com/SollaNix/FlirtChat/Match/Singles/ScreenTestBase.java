package com.SollaNix.FlirtChat.Match.Singles;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.GroupMessageActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;

/** Helpers for the posts, settings, profile and own-list screens. */
@Config(qualifiers = "h1200dp") // every row of a short list on screen
public abstract class ScreenTestBase extends AppTestBase {
    ActivityController<MainActivity> mainController;

    @After
    public void closeMain() {
        if (mainController != null) mainController.pause().stop().destroy();
    }

    /** The main screen of a fresh sign-in on the posts tab, its socket connected as this user. */
    MainActivity main(ChatServer.User me) {
        signIn(me);
        Constant.settingMessageRefresh = Constant.viewProfileMessageRefresh = false;
        try {
            Connection.getInstance().socketDisConnect(); // a socket an earlier test left holds another user
        } catch (Exception ignored) {
        }
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainController.get();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1);
        waitFor("socket", () -> server.user(me.id).online);
        return main;
    }

    /** The activity the last click on from started, created and resumed. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T opened(Activity from, Class<T> screen) {
        Intent next = nextStarted(from);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return (T) Robolectric.buildActivity(screen, next).setup().get();
    }

    /** Texts of the visible views with this id under root, in layout order. */
    static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) out.add(((TextView) root).getText().toString());
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
        return out;
    }

    /** The row of a post list that shows this message. */
    static View row(RecyclerView list, String message) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i), R.id.tvMessage).contains(message)) return list.getChildAt(i);
        throw new AssertionError("no row " + message);
    }

    static void post(GroupMessageActivity g, String text) {
        ((EditText) g.findViewById(R.id.ivTimelineEditTxt)).setText(text);
        click(g, R.id.lyTimelinePostClick);
    }

    static boolean snackbar(Activity a, String text) {
        return texts(a.getWindow().getDecorView(), R.id.snackbar_text).contains(text);
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    static File file(String name, boolean image) throws Exception {
        File f = new File(context().getCacheDir(), name);
        if (image) ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
        else Files.write(f.toPath(), "not an image".getBytes());
        return f;
    }

    /** Hands back this file (or, for the camera, nothing) as the result of the picture asked for last. */
    static void picked(Activity a, File f) {
        Shadows.shadowOf(a).receiveResult(nextStarted(a), Activity.RESULT_OK, f == null ? null : new Intent().setData(Uri.fromFile(f)));
    }

    static void dialogClick(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }
}
