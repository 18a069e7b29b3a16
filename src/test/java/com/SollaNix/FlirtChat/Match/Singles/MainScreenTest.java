/*
 * Robolectric tests of the main screen, run against the stub chat server held in server. The first
 * test seeds members and posts, opens MainActivity and checks the four tab labels, the member
 * grid, and the server marking the user online with the stored push id. It then checks that the
 * search box filters members or posts depending on the selected tab, and covers the settings link
 * and the EXIT extra. The second test walks every tab through a failed page, a second page, a page
 * overtaken by a refresh, and a refusal from an expired token. The third passes if setting the
 * visible hint on unattached fragments throws nothing.
 */
package com.SollaNix.FlirtChat.Match.Singles;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.SettingActivity;
import com.SollaNix.FlirtChat.Match.Singles.Fragment.AcceptRequestFragment;
import com.SollaNix.FlirtChat.Match.Singles.Fragment.ChatFragment;
import com.SollaNix.FlirtChat.Match.Singles.Fragment.MessageFragment;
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
        // me is the user shown the screen; Anna and Carla are the only other members, so the grid
        // should list just those two.
        ChatServer.User me = member("Me Self", "1", "1990-01-01", "Spain");
        ChatServer.User anna = member("Anna Berg", "2", "1995-02-02", "Spain");
        member("Carla Diaz", "2", "1993-03-03", "Italy");
        server.addPost(anna.id, "hello all");
        server.addPost(me.id, "good morning");
        // The test later expects the server to record this stored value as me's push id once the
        // app connects.
        PreferanceManager.saveToUserDefaults(context(), "valid_onesignal", "push-42");

        MainActivity a = openMain(me, 0);
        TabLayout tabs = a.findViewById(R.id.tabLayout);
        assertEquals(4, tabs.getTabCount());
        assertEquals(Arrays.asList("Members", "Posts", "Chats", "Requests"), Arrays.asList(
                tabs.getTabAt(0).getText(), tabs.getTabAt(1).getText(), tabs.getTabAt(2).getText(), tabs.getTabAt(3).getText()));
        expectGrid(a, "Anna", "Carla");
        // Connecting happens in the background, so the test polls until the server has me online
        // and holding the push id saved above.
        waitFor("the server to see the user connect", () -> server.user(me.id).online && "push-42".equals(server.user(me.id).onesignalId));

        EditText search = a.findViewById(R.id.main_search);
        // "carl" matches only Carla Diaz among the two shown members.
        search.setText("carl");
        expectGrid(a, "Carla");

        // On the posts tab the same box filters the posts, not the members.
        RecyclerView posts = a.findViewById(R.id.message_recycler);
        // Both seeded posts must have loaded before the tab switch; otherwise a count of 1 below
        // could mean only that the second post had not arrived yet.
        waitFor("posts", () -> posts.getAdapter().getItemCount() == 2);
        tabs.getTabAt(1).select();
        idle();
        search.setText("morning");
        assertEquals(1, posts.getAdapter().getItemCount());
        // "morning" matches only me's "good morning" post, while the grid still holds the one
        // member from the "carl" search, so the box now filters only the posts.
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

    /** Scrolls the list to its end, where a tab asks for its next page, then lets replies come. */
    static void toEnd(RecyclerView list) throws InterruptedException {
        // Scrolling up first and then far down makes a real downward scroll that reaches the last
        // row even when the list already sat at its end; the sleep gives the page request time to
        // be answered before the caller polls.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        Thread.sleep(300);
    }

    @Test
    public void eachTabEndsAFailedOrRefusedLoadOnceAndDropsAPageARefreshOvertook() throws Exception {
        ChatServer.User me = member("Me Self", "1", "1990-01-01", "Spain");
        // Twenty-five of each kind means page one holds 20 and page two the other 5.
        for (int i = 0; i < 25; i++) {
            server.addFriends(me.id, member("Friend" + i, "1", born(30), "Spain").id);
            server.addRequest(member("Asker" + i, "2", born(30), "Chile").id, me.id);
            server.addPost(me.id, "post " + i);
        }
        MainActivity a = openMain(me, 0);
        // lists and ends are indexed by tab: entry t is tab t's RecyclerView and the server
        // endpoint its pages come from, used to make that endpoint fail.
        int[] lists = {R.id.contact_user_recycler, R.id.message_recycler, R.id.chat_recycler, R.id.acceptUserRecycler};
        String[] ends = {"contact_all_chat", "group_massage_list_search", "list_chat_users", "friend_request_list"};
        for (int t = 0; t < 4; t++) {
            ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(t).select();
            RecyclerView list = a.findViewById(lists[t]);
            SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
            // getFragments().get(t) relies on the fragment manager listing the tab fragments in
            // tab order; each is cast to its refresh listener so a refresh can be started
            // directly.
            SwipeRefreshLayout.OnRefreshListener tab = (SwipeRefreshLayout.OnRefreshListener) a.getSupportFragmentManager().getFragments().get(t);
            waitFor("page 1", () -> list.getAdapter().getItemCount() == 20 && !swipe.isRefreshing());
            // A failed page is asked for once, and the next scroll asks again.
            server.failing.put(ends[t], 0);
            toEnd(list);
            waitFor("the failure's end", () -> !swipe.isRefreshing());
            assertEquals(1, (int) server.failing.remove(ends[t]));
            toEnd(list);
            // The members grid reaches 40, because 50 other members were seeded (25 friends plus
            // 25 askers) and two pages hold 40; every other tab has 25 items and stops at 25.
            waitFor("page 2", () -> list.getAdapter().getItemCount() == (list == grid(a) ? 40 : 25) && !swipe.isRefreshing());
            // A page still on its way when a refresh starts is dropped.
            toEnd(list);
            // The scroll above has just asked for page two again, and the refresh starts before
            // its reply comes.
            tab.onRefresh();
            waitFor("the refresh", () -> !swipe.isRefreshing());
            // The sleep and idle let any late reply of the overtaken page arrive, so a count of 20
            // proves it was dropped.
            Thread.sleep(300);
            idle();
            assertEquals(20, list.getAdapter().getItemCount());
            // A refused load (an expired token) ends too.
            String token = me.token;
            // Changing the server's token for me makes the app's stored token no longer match, so
            // the refresh is refused; only the refresh indicator stopping is checked.
            me.token = "expired";
            tab.onRefresh();
            waitFor("the refusal's end", () -> !swipe.isRefreshing());
            // Restoring the token keeps the next tab's loads accepted.
            me.token = token;
        }
    }

    /**
     * The fragments are never attached, so whatever setUserVisibleHint(true) triggers runs with no
     * view; the test passes if nothing throws.
     */
    @Test
    public void tabsMarkedVisibleBeforeTheirViewIsMadeDoNotCrash() {
        // As a pager does for its first page.
        for (Fragment tab : new Fragment[]{new ChatFragment(), new AcceptRequestFragment(), new MessageFragment()})
            tab.setUserVisibleHint(true);
    }
}
