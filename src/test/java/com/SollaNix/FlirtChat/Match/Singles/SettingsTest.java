/*
 * Robolectric tests for the settings screen, run against the stub chat server. The first opens
 * settings from the main screen and checks that each entry starts its screen. It then picks a
 * wallpaper file and expects it stored and confirmed, and logs out, expecting the session keys
 * cleared and the login screen to stay open. Finally it signs another user in and expects the
 * server to swap who is online. The second checks that the posts tab skips its reload on the first
 * return from settings but reloads on the next.
 */
package com.SollaNix.FlirtChat.Match.Singles;

import android.content.Intent;
import android.widget.EditText;

import com.SollaNix.FlirtChat.Match.Singles.Activity.BlockListActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.LoginActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.SettingActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.TotalFriendListActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.TotalPostActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.TotalRequestListActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.UpdateProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.util.List;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 14: the settings screen, and the posts tab skipping its reload on the way back from it. */
public class SettingsTest extends AppTestBase {

    @Test
    public void settingsShowsUserOpensScreensSetsWallpaperAndLogsOut() throws Exception {
        ChatServer.User ann = server.addUser("Ann Lee", "ann@x.org", "pw", "2", "1990-01-01", "France");
        ChatServer.User ben = server.addUser("Ben Roe", "ben@x.org", "pw2", "1", "1991-01-01", "Spain");
        MainActivity home = openMain(ann, 1);
        click(home, R.id.setting_click);
        SettingActivity s = opened(home, SettingActivity.class);
        assertEquals("Ann Lee", text(s, R.id.user_name));

        // entries[i] must start screens.get(i); the order is checked pairwise.
        int[] entries = {R.id.blocklist_click, R.id.totFriend_click, R.id.totPost_click, R.id.requestlist_click, R.id.update_click};
        List<Class<?>> screens = List.of(BlockListActivity.class, TotalFriendListActivity.class, TotalPostActivity.class,
                TotalRequestListActivity.class, UpdateProfileActivity.class);
        for (int i = 0; i < entries.length; i++) {
            click(s, entries[i]);
            nextStarted(s, screens.get(i));
        }

        File wallpaper = file("wall.png", true);
        click(s, R.id.chatWallpaper_click);
        // picked hands the file back as the picker's result; its path must be stored under
        // chat_wallpaper and confirmed by the snackbar.
        picked(s, wallpaper);
        assertEquals(wallpaper.getPath(), pref("chat_wallpaper"));
        waitSnackbar(s, "Updated !");

        click(s, R.id.logout_click);
        assertTrue(s.isFinishing());
        // Logout must clear the stored id, token and display-name keys.
        for (String key : new String[]{"user_id", "user_token", "valid_display_nmae"}) assertEquals("", pref(key));
        Intent toLogin = nextStarted(s, LoginActivity.class);
        // Tearing down the old main screen only when the intent clears the task keeps Ann's screen
        // alive in any other case.
        if ((toLogin.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) main.pause().stop().destroy(); // as Android clears the task
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        assertFalse("login stays open", login.isFinishing());

        // Another user logs in: the chat server holds them online, the old user offline.
        ((EditText) login.findViewById(R.id.login_email)).setText(ben.email);
        ((EditText) login.findViewById(R.id.login_pass)).setText("pw2");
        click(login, R.id.btn_login);
        waitFor("the main screen", () -> { // past the permission request
            // The login may first start another screen, so the wait keeps reading the latest
            // started intent until it names MainActivity.
            Intent next = nextStarted(login);
            return next != null && next.getComponent() != null && next.getComponent().getClassName().equals(MainActivity.class.getName());
        });
        main = Robolectric.buildActivity(MainActivity.class).setup();
        // Once Ben's main screen is built and set up, the server must show Ben online and Ann
        // offline.
        waitFor("Ben online, Ann offline", () -> server.user(ben.id).online && !server.user(ann.id).online);
    }

    @Test
    public void postsTabSkipsOneReloadAfterSettings() {
        ChatServer.User me = server.addUser("Ann Lee", "ann@x.org", "pw", "2", "1990-01-01", "France");
        server.addPost(me.id, "first");
        MainActivity main = openMain(me, 1);
        waitFor("first post", () -> GroupPostsTest.shown(main).size() == 1);
        click(main, R.id.setting_click);
        opened(main, SettingActivity.class);
        // This post is added while settings is open, so any reload would show it.
        server.addPost(me.id, "second");
        backToMain();
        // For 500 ms the tab is polled and must still show only "first", proving the first return
        // skipped its reload.
        for (long end = System.currentTimeMillis() + 500; System.currentTimeMillis() < end; ) { // a reload's reply would come by now
            waitFor("idle", () -> true);
            assertEquals(List.of("first"), GroupPostsTest.shown(main));
        }
        // The second return reloads, and both posts appear.
        backToMain();
        waitFor("reload", () -> GroupPostsTest.shown(main).size() == 2);
    }
}
