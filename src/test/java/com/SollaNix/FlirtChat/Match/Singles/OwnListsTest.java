/*
 * Robolectric tests of the four lists opened from the settings screen (friends, blocked users,
 * sent requests and own posts), run against the stub chat server. ENTRIES and SCREENS are
 * parallel: entry i on SettingActivity opens the activity at SCREENS index i. open() waits until
 * that list has loaded and its rows are bound, and only then do the tests read them with shown().
 * The tests cover the empty state, contents and order, paging by twenty, a refresh whose reply is
 * queued behind late row binding, failure handling, friends dropping to none, own posts beyond a
 * page of others' posts, and editing and deleting a post. Most tests first call settings(), which
 * sets the me field.
 */
package com.SollaNix.FlirtChat.Match.Singles;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.SollaNix.FlirtChat.Match.Singles.Activity.BlockListActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.GroupMessageActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.SettingActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.TotalFriendListActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.TotalPostActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.TotalRequestListActivity;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Set;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;

/** Job 16: the own lists opened from settings, their paging, and editing and deleting own posts. */
public class OwnListsTest extends AppTestBase {
    /**
     * Index i here must match SCREENS index i, and also the expected lists and endpoint names that
     * the tests index by i.
     */
    static final int[] ENTRIES = {R.id.totFriend_click, R.id.blocklist_click, R.id.requestlist_click, R.id.totPost_click};
    static final List<Class<? extends Activity>> SCREENS = List.of(TotalFriendListActivity.class, BlockListActivity.class,
            TotalRequestListActivity.class, TotalPostActivity.class);

    /**
     * Set by settings() or left unset; block() reads it, so block must only follow settings().
     */
    ChatServer.User me;

    ChatServer.User user(String name) {
        return server.addUser(name, name.replace(' ', '.') + "@x.org", "pw", "1", "1990-01-01", "Spain");
    }

    @SuppressWarnings("unchecked")
    void block(ChatServer.User other) throws Exception {
        Field blocks = ChatServer.class.getDeclaredField("blocks"); // the server keeps no seeding call for blocks
        // The private blocks set is reached by reflection; an entry is the blocker's id, '>', then
        // the blocked user's id.
        blocks.setAccessible(true);
        ((Set<String>) blocks.get(server)).add(me.id + ">" + other.id);
    }

    static List<String> shown(Activity list) {
        View rows = list.findViewById(R.id.chat_recycler);
        // Post rows are read by their message text, every other list by user name.
        return list instanceof TotalPostActivity ? texts(rows, R.id.tvMessage) : texts(rows, R.id.userName);
    }

    static Activity open(SettingActivity s, int i) {
        click(s, ENTRIES[i]);
        Activity list = opened(s, SCREENS.get(i));
        waitFor("list loaded", () -> !((SwipeRefreshLayout) list.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
        // Loading having ended is not enough, since rows may still show blank text until bound;
        // this wait rejects any blank row.
        waitFor("rows bound", () -> !shown(list).contains(""));
        return list;
    }

    /** Runs the main looper until the reply to the list's last request waits, unhandled, for its handler. */
    static void replyQueued(Activity list) throws Exception {
        // handlerPost is looked up on the concrete activity class, so each list activity that uses
        // replyQueued must declare a field of that name, or NoSuchFieldException is thrown.
        Field f = list.getClass().getDeclaredField("handlerPost");
        f.setAccessible(true);
        Handler reply = (Handler) f.get(list);
        ShadowLooper looper = Shadows.shadowOf(Looper.getMainLooper());
        // Runs main-looper tasks one at a time, sleeping 10 ms when idle, until message 0 waits on
        // that handler or 15 seconds pass; a timeout ends the loop without failing.
        for (long end = System.currentTimeMillis() + 15000; !reply.hasMessages(0) && System.currentTimeMillis() < end; )
            if (looper.isIdle()) Thread.sleep(10); else looper.runOneTask();
    }

    SettingActivity settings() {
        // The user is signed in before SettingActivity is built, so the screen starts with that
        // user's stored session.
        me = user("Ann Lee");
        signIn(me);
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @Test
    public void listsShowFriendsBlockedRequestsAndOwnPostsOrTheEmptyState() throws Exception {
        SettingActivity s = settings();
        for (int i = 0; i < ENTRIES.length; i++)
            assertEquals(View.VISIBLE, open(s, i).findViewById(R.id.noItemFound).getVisibility());

        server.addFriends(me.id, user("Cy Moss").id);
        // Friendship is listed whichever side added it: me added Cy, Bo added me.
        server.addFriends(user("Bo Hart").id, me.id);
        server.addRequest(user("Ida Fox").id, me.id); // received, not sent: not listed
        block(user("Dee Ray"));
        block(user("Eve Oak"));
        server.addRequest(me.id, user("Gus Lim").id);
        server.addRequest(me.id, user("Fay Kent").id);
        server.addPost(me.id, "mine one");
        server.addPost(user("Hal Roe").id, "not mine");
        server.addPost(user("Ann Lee").id, "a namesake's"); // same name, not mine
        server.addPost(me.id, "mine two");
        // Every user list here is in alphabetical order of names, and the posts are newest first.
        List<List<String>> expected = List.of(List.of("Bo Hart", "Cy Moss"), List.of("Dee Ray", "Eve Oak"),
                List.of("Fay Kent", "Gus Lim"), List.of("mine two", "mine one"));
        for (int i = 0; i < ENTRIES.length; i++) {
            Activity list = open(s, i);
            assertEquals(expected.get(i), shown(list));
            assertEquals(View.GONE, list.findViewById(R.id.noItemFound).getVisibility());
        }
    }

    @Test
    @Config(qualifiers = "h640dp") // some rows of a page off screen
    public void listsPageTwentyAtATimeAndRefreshFromTheFirstPage() throws Exception {
        SettingActivity s = settings();
        // Twenty-two per list: page one holds 20 and page two the remaining 2.
        for (int i = 0; i < 22; i++) {
            server.addFriends(me.id, user("Friend " + i).id);
            block(user("Blocked " + i));
            server.addRequest(me.id, user("Asked " + i).id);
            server.addPost(me.id, "post " + i);
        }
        for (int i = 0; i < ENTRIES.length; i++) {
            Activity list = open(s, i);
            RecyclerView rows = list.findViewById(R.id.chat_recycler);
            assertEquals(20, rows.getAdapter().getItemCount());
            // Showing row 19, the last one on page one, makes the list ask for page two.
            rows.scrollToPosition(19);
            waitFor("second page", () -> rows.getAdapter().getItemCount() == 22);
            rows.scrollToPosition(0);
            idle();
            ((SwipeRefreshLayout.OnRefreshListener) list).onRefresh();
            // The refreshed first page's reply is held queued, so the scrolls below happen while
            // it is pending; once all runs, only the 20 refreshed rows may remain.
            replyQueued(list);
            rows.scrollBy(0, 100000); // meanwhile the user scrolls: the last rows bound, their binding posted after the reply
            rows.scrollToPosition(0);
            waitFor("first page again", () -> !((SwipeRefreshLayout) list.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
            assertEquals(20, rows.getAdapter().getItemCount());
        }
    }

    @Test
    public void listsStopOnAFailedStatusOrAnError() throws Exception {
        SettingActivity s = settings();
        PreferanceManager.saveToUserDefaults(context(), "user_token", "stale"); // every list answers status 11
        for (int i = 0; i < ENTRIES.length; i++)
            assertEquals(View.VISIBLE, open(s, i).findViewById(R.id.noItemFound).getVisibility());
        // Endpoint names in ENTRIES order: friends, blocked, sent requests, own posts.
        String[] ends = {"list_chat_users", "blocked_user_list", "friend_request_send_list", "group_massage_list_search"};
        for (int i = 0; i < ENTRIES.length; i++) {
            server.failing.put(ends[i], 0); // answers HTTP 404, which reaches the list as "Error"
            waitSnackbar(open(s, i), "Problem occurred. Please restart app !");
            // The call count taken after the snackbar must not change across ten idle rounds 30 ms
            // apart, so an error is not retried.
            int calls = server.failing.get(ends[i]);
            for (int k = 0; k < 10; k++, Thread.sleep(30)) idle();
            assertEquals("no request sent again", calls, (int) server.failing.get(ends[i]));
        }
    }

    @Test
    public void friendsReloadedToNoneClearsTheRows() {
        SettingActivity s = settings();
        ChatServer.User cy = user("Cy Moss");
        server.addFriends(me.id, cy.id);
        TotalFriendListActivity friends = (TotalFriendListActivity) open(s, 0);
        assertEquals(List.of("Cy Moss"), shown(friends));
        // Setting accept to "0" on their chat record ends the friendship on the server.
        server.chat(me.id, cy.id).accept = "0"; // no longer friends
        friends.onRefresh();
        waitFor("no friends", () -> friends.findViewById(R.id.noItemFound).getVisibility() == View.VISIBLE);
        // Beyond the empty-state view, the adapter must also have dropped the old row.
        assertEquals(0, ((RecyclerView) friends.findViewById(R.id.chat_recycler)).getAdapter().getItemCount());
    }

    @Test
    public void ownPostsPageOnPastAPageOfOthersPosts() {
        SettingActivity s = settings();
        server.addPost(me.id, "mine old");
        // Twenty of the others' posts added between the two own posts push "mine old" past the
        // first page of 20 posts.
        for (int i = 0; i < 20; i++) server.addPost(user("Other " + i).id, "theirs " + i);
        server.addPost(me.id, "mine new"); // page 1: this and 19 of theirs
        Activity posts = open(s, 3);
        waitFor("own post of page 2", () -> shown(posts).equals(List.of("mine new", "mine old")));
    }

    @Test
    public void ownPostsListEditsAndDeletesAPost() {
        // A user with gender 2 and France, unlike the helper's defaults; this test reaches
        // settings through the main screen rather than settings().
        ChatServer.User ann = server.addUser("Ann Lee", "ann@x.org", "pw", "2", "1990-01-01", "France");
        String first = server.addPost(ann.id, "first post");
        server.addPost(ann.id, "second post");
        server.addPost(ann.id, "");
        // Index 2 is the empty-text post added last.
        server.posts().get(2).image = "uploads/p.png"; // an image-only post on top
        click(openMain(ann, 1), R.id.setting_click);
        SettingActivity s = opened(main.get(), SettingActivity.class);
        TotalPostActivity posts = (TotalPostActivity) open(s, 3);
        RecyclerView rows = posts.findViewById(R.id.chat_recycler);
        // Row 0 is that image-only post; its options button opens the menu dialogClick picks from.
        rows.getChildAt(0).findViewById(R.id.ivMoreOption).performClick();
        dialogClick(R.id.delete_message);
        waitFor("image post deleted", () -> server.posts().size() == 2);
        assertEquals(List.of("second post", "first post"), shown(posts)); // the top row shows text again

        row(rows, R.id.tvMessage, "first post").findViewById(R.id.ivMoreOption).performClick();
        dialogClick(R.id.edit_message);
        // Editing opens GroupMessageActivity, where GroupPostsTest.post submits the new text.
        GroupPostsTest.post(opened(posts, GroupMessageActivity.class), "first, edited");
        // After the deletion, posts().get(0) is "first post", the oldest remaining.
        waitFor("post edited", () -> server.posts().get(0).text.equals("first, edited"));
        // The list is refreshed by hand, so the edited text is read from a fresh load.
        posts.onRefresh();
        waitFor("edit listed", () -> shown(posts).equals(List.of("second post", "first, edited")));

        row(rows, R.id.tvMessage, "second post").findViewById(R.id.ivMoreOption).performClick();
        dialogClick(R.id.delete_message);
        waitFor("post deleted", () -> server.posts().size() == 1);
        // The one post left still carries first's id, so the edit kept the post's id.
        assertEquals(first, server.posts().get(0).id);
        assertEquals(List.of("first, edited"), shown(posts));
    }
}
