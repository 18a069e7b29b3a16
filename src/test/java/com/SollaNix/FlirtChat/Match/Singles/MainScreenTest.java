package com.SollaNix.FlirtChat.Match.Singles;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.SettingActivity;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: the main screen's tabs, search box, settings, socket connection and EXIT extra. */
public class MainScreenTest extends AppTestBase {

    @Test
    public void mainScreenShowsTabsSearchesTheTabOnScreenAndConnects() {
        ChatServer.User me = member("Me Self", "1", "1990-01-01", "Spain");
        ChatServer.User anna = member("Anna Berg", "2", "1995-02-02", "Spain");
        member("Carla Diaz", "2", "1993-03-03", "Italy");
        server.addPost(anna.id, "hello all");
        server.addPost(me.id, "good morning");
        PreferanceManager.saveToUserDefaults(context(), "valid_onesignal", "push-42");

        MainActivity a = openMain(me, 0);
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(Arrays.asList("Members", "Posts", "Chats", "Requests"), Arrays.asList(
                tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText(), tabs.getTabAt(3).getText()));
        expectGrid(a, "Anna", "Carla");
        waitFor("the server to see the user connect", () -> server.user(me.id).online && "push-42".equals(server.user(me.id).onesignalId));

        EditText search = a.findViewById(R.id.main_search);
        search.setText("carl");
        expectGrid(a, "Carla");

        // On the posts tab the same box filters the posts, not the members.
        RecyclerView posts = a.findViewById(R.id.message_recycler);
        waitFor("posts", () -> posts.getAdapter().getItemCount() == 2);
        tabs.getTabAt(1).select();
        idle();
        search.setText("morning");
        assertEquals(1, posts.getAdapter().getItemCount());
        assertEquals(1, grid(a).getAdapter().getItemCount());

        click(a, R.id.setting_click);
        nextStarted(a, SettingActivity.class);

        // The no-network dialog's Cancel brings MainActivity back with EXIT to close the app.
        main.newIntent(new Intent(a, MainActivity.class).putExtra("EXIT", true));
        assertTrue(a.isFinishing());
        MainActivity started = Robolectric.buildActivity(MainActivity.class,
                new Intent(context(), MainActivity.class).putExtra("EXIT", true)).create().get();
        assertTrue(started.isFinishing());
    }
}
