/*
 * Checks the chats tab, the requests tab and the profile screens against ChatServer, with Peer
 * sockets acting for the other users. Users are made with user, which gives everyone the same
 * birthday, so AGE is the age every profile is expected to show. Lists are read with waitRows and
 * texts once their asynchronous loads land. buttons turns the profile's visible action buttons
 * into words so each relation is checked as one string. shrinkWhileBinding times a search against
 * pending row bindings, and chatsTab finds the fragment so a swipe refresh can be called directly.
 */
package com.SollaNix.FlirtChat.Match.Singles;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.AddChatViewActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.ChatInboxActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.ImageViewActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.ViewProfileActivity;
import com.SollaNix.FlirtChat.Match.Singles.Fragment.ChatFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;
import java.util.Arrays;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Chats tab, requests tab and another user's profile, against the chat server stand-in. */
public class FriendsAndChatsTest extends AppTestBase {

    /**
     * Set at the start of each test as the signed-in side.
     */
    private ChatServer.User me;

    /**
     * Whole years from the shared birthday to today.
     */
    private static final String AGE = String.valueOf(Period.between(LocalDate.of(1990, 5, 17), LocalDate.now()).getYears());

    private ChatServer.User user(String name, String location) {
        // The email comes from the lower-cased name, and gender "1" shows as M.
        return server.addUser(name, name.toLowerCase() + "@mail.test", "secret", "1", "1990-05-17", location);
    }

    /**
     * Waits for the count and for the first rows' texts in the given order; with no names,
     * subList(0, 0) matches any list.
     */
    private static void waitRows(RecyclerView list, int count, int id, String... first) {
        waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count
                && texts(list, id).subList(0, first.length).equals(Arrays.asList(first)));
    }

    /**
     * BUTTONS and NAMES are parallel: entry i of one names entry i of the other, and buttons lists
     * names in this order.
     */
    private static final int[] BUTTONS = {R.id.addFriend_click, R.id.cancelFriend_click, R.id.acceptFriend_click,
            R.id.rejectFriend_click, R.id.chatFriend_click, R.id.friend_click, R.id.blockuser_click, R.id.unblockuser_click};
    private static final String[] NAMES = {"add", "cancel", "accept", "reject", "chat", "unfriend", "block", "unblock"};

    private static String buttons(Activity profile) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < BUTTONS.length; i++)
            if (profile.findViewById(BUTTONS[i]).getVisibility() == View.VISIBLE) b.append(b.length() == 0 ? "" : " ").append(NAMES[i]);
        return b.toString();
    }

    /** The search narrows the list after its rows were bound but before their posted binding runs. */
    private static void shrinkWhileBinding(RecyclerView list, MainActivity screen, String search) {
        // Clearing the box first shows the full list; scrollBy(0, 0) binds its rows, and the
        // search then narrows the data before their posted binding runs.
        TextView box = screen.findViewById(R.id.main_search);
        box.setText("");
        list.scrollBy(0, 0); // lays out and binds the rows now
        box.setText(search);
    }

    private static ChatFragment chatsTab(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof ChatFragment) return (ChatFragment) f;
        // Fails the test when the main screen holds no ChatFragment.
        throw new AssertionError("no chats tab");
    }

    @Test
    public void chatsListShowsLastMessagesReloadsOnAcceptAndOpensTheChat() throws Exception {
        me = user("Anna", "India");
        ChatServer.User bob = user("Bob", "Spain"), cara = user("Cara", "Chile"), dan = user("Dan", "Peru");
        bob.onesignalId = "push-bob";
        // Bob and Cara are friends and Dan only has my request, so only the first two appear on
        // the chats tab.
        String withBob = server.addFriends(me.id, bob.id);
        server.addFriends(cara.id, me.id);
        server.addRequest(me.id, dan.id);
        new Peer(bob).send("send_msg", "other_id", me.id, "chat_id", withBob, "msg_type", "0", "msg", "Hi Anna",
                "message_id", "m1", "localtime", System.currentTimeMillis());
        waitFor("Bob's message", () -> server.messages(withBob).size() == 1);

        // Tab 2 is the chats tab, tab 3 the requests.
        MainActivity screen = openMain(me, 2);
        RecyclerView list = screen.findViewById(R.id.chat_recycler);
        waitRows(list, 2, R.id.chat_userName, "Bob", "Cara");
        // Cara has sent nothing, so her line is empty.
        assertEquals(Arrays.asList("Hi Anna", ""), texts(list, R.id.chat_userMessage));

        // Dan accepts Anna's request: the list reloads once, with Dan.
        new Peer(dan).send("accept_freind_request", "other_id", me.id, "is_accept", "1");
        // Dan accepting over the socket reloads the list once, now with three rows.
        waitFor("the reload", () -> list.getAdapter().getItemCount() == 3 && texts(list, R.id.chat_userName).contains("Dan"));
        // Narrowing to bob while rows are mid-binding must leave Bob alone, with no stale bind.
        shrinkWhileBinding(list, screen, "bob");
        waitRows(list, 1, R.id.chat_userName, "Bob");

        row(list, R.id.chat_userName, "Bob").findViewById(R.id.user_chatClick).performClick();
        // The row click starts ChatInboxActivity with bob's id, the chat id and his push id as
        // extras.
        Intent chat = nextStarted(screen, ChatInboxActivity.class);
        assertEquals(bob.id, chat.getStringExtra("userId"));
        assertEquals(withBob, chat.getStringExtra("chatID"));
        assertEquals("push-bob", chat.getStringExtra("oneSignalId"));
        ChatInboxActivity inbox = Robolectric.buildActivity(ChatInboxActivity.class, chat).setup().get();
        assertEquals("Bob", text(inbox, R.id.user_chatName));
        click(inbox, R.id.layout_profileClick);
        ViewProfileActivity profile = opened(inbox, ViewProfileActivity.class);
        assertEquals("Lives in Spain", text(profile, R.id.user_country));
        assertEquals("M | " + AGE, text(profile, R.id.user_gender_age));
    }

    @Test
    public void chatsTabEmptiesWhenTheLastFriendIsGone() throws Exception {
        me = user("Anna", "India");
        ChatServer.User bob = user("Bob", "Spain");
        server.addFriends(me.id, bob.id);
        MainActivity screen = openMain(me, 2);
        RecyclerView list = screen.findViewById(R.id.chat_recycler);
        waitRows(list, 1, R.id.chat_userName, "Bob");
        // Bob blocking me removes our chat on the server; a refresh then shows an empty list and
        // the no-items view.
        new Peer(bob).send("user_block", "other_id", me.id);
        waitFor("the block", () -> server.chat(me.id, bob.id) == null);
        chatsTab(screen).onRefresh();
        waitRows(list, 0, R.id.chat_userName);
        assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).findViewById(R.id.noItemFound).getVisibility());
    }

    @Test
    public void requestsListOpensProfilesToAcceptAndReject() throws Exception {
        me = user("Anna", "India");
        // Cara has an empty birthday, so her row shows only F, while Bob's shows M and 34.
        ChatServer.User bob = member("Bob", "1", born(34), "Spain"), cara = member("Cara", "2", "", "Chile"), dan = user("Dan", "Peru");
        server.addRequest(bob.id, me.id);
        server.addRequest(cara.id, me.id);
        server.addRequest(me.id, dan.id);

        MainActivity screen = openMain(me, 3);
        RecyclerView list = screen.findViewById(R.id.acceptUserRecycler);
        waitRows(list, 2, R.id.tvAcceptName);
        assertTrue(texts(list, R.id.tvAcceptName).containsAll(Arrays.asList("Bob", "Cara")));
        assertEquals("Spain", ((TextView) row(list, R.id.tvAcceptName, "Bob").findViewById(R.id.tvAcceptLocation)).getText().toString());
        assertEquals("M | 34", ((TextView) row(list, R.id.tvAcceptName, "Bob").findViewById(R.id.tvGender)).getText().toString());
        assertEquals("F", ((TextView) row(list, R.id.tvAcceptName, "Cara").findViewById(R.id.tvGender)).getText().toString());

        for (ChatServer.User from : new ChatServer.User[]{bob, cara}) {
            row(list, R.id.tvAcceptName, from.name).findViewById(R.id.AcceptClick).performClick();
            // Main is paused while the profile is on top, as when the app opens it.
            main.pause();
            AddChatViewActivity profile = openProfile(nextStarted(screen));
            assertEquals(from.name, text(profile, R.id.user_name));
            assertEquals("accept reject block", buttons(profile));
            // Bob is accepted and Cara rejected; each resume reloads the tab, leaving one row,
            // then none.
            click(profile, from == bob ? R.id.acceptFriend_click : R.id.rejectFriend_click);
            if (from == bob) waitFor("the accept", () -> "1".equals(server.chat(me.id, bob.id).accept));
            else waitFor("the reject", () -> server.chat(me.id, cara.id) == null);
            main.resume();
            waitRows(list, from == bob ? 1 : 0, R.id.tvAcceptName);
        }
        assertEquals(View.VISIBLE, ((View) list.getParent().getParent()).findViewById(R.id.noItemFound).getVisibility());
        // Back from the profiles, the tab still hears the socket.
        new Peer(user("Eve", "Peru")).send("send_freind_request", "other_id", me.id);
        waitRows(list, 1, R.id.tvAcceptName, "Eve");
    }

    @Test
    public void requestsSearchShowsADateHeaderOverTheFirstShownRowOfEachDay() {
        me = user("Anna", "India");
        String[][] asks = {{"Bob", "2020-01-01 10:00:00"}, {"Cara", "2020-01-01 11:00:00"}, {"Dan", "2020-01-02 10:00:00"}};
        for (String[] a : asks) {
            ChatServer.User u = user(a[0], "Peru");
            server.addRequest(u.id, me.id);
            // Sets requestDate and lastUpdate: two requests on one day, one on the next.
            server.chat(u.id, me.id).requestDate = server.chat(u.id, me.id).lastUpdate = a[1];
        }
        MainActivity screen = openMain(me, 3);
        RecyclerView list = screen.findViewById(R.id.acceptUserRecycler);
        waitRows(list, 3, R.id.tvAcceptName, "Bob", "Cara", "Dan");
        // A header shows only over the first row of each day: Cara shares Bob's day, so hers is
        // hidden.
        assertEquals(Arrays.asList("01 Jan 2020", "02 Jan 2020"), texts(list, R.id.ivAcceptDate));
        // Search "a" drops Bob, leaving Cara first in her day, so her header must now show.
        shrinkWhileBinding(list, screen, "a");
        waitRows(list, 2, R.id.tvAcceptName, "Cara", "Dan");
        assertEquals(Arrays.asList("01 Jan 2020", "02 Jan 2020"), texts(list, R.id.ivAcceptDate));
    }

    @Test
    public void profileActionsChangeButtonsAndServer() {
        me = user("Anna", "India");
        ChatServer.User bob = user("Bob", "Spain"), cara = user("Cara", "Chile");
        bob.onesignalId = "push-bob";
        openMain(me, 0);

        AddChatViewActivity profile = openProfile(bob);
        assertEquals("Spain", text(profile, R.id.user_location));
        assertEquals("17 May 1990", text(profile, R.id.user_birthday));
        assertEquals("M | " + AGE, text(profile, R.id.genderTxt));
        assertEquals("add block", buttons(profile));
        // Add turns into cancel at once, before the server confirms the request.
        click(profile, R.id.addFriend_click);
        assertEquals("cancel block", buttons(profile));
        waitFor("the request", () -> server.chat(me.id, bob.id) != null);
        click(profile, R.id.cancelFriend_click);
        // Cancel asks first; only the dialog's positive button withdraws the request.
        dialogClick(android.R.id.button1);
        assertEquals("add block", buttons(profile));
        waitFor("the cancel", () -> server.chat(me.id, bob.id) == null);
        click(profile, R.id.blockuser_click);
        // Blocking hides every button but unblock.
        assertEquals("unblock", buttons(profile));
        waitFor("the block", () -> server.isBlocked(me.id, bob.id));
        click(profile, R.id.unblockuser_click);
        assertEquals("add block", buttons(profile));
        waitFor("the unblock", () -> !server.isBlocked(me.id, bob.id));

        server.addRequest(cara.id, me.id);
        profile = openProfile(cara);
        // Rejecting a received request deletes it on the server and offers add again.
        click(profile, R.id.rejectFriend_click);
        assertEquals("add block", buttons(profile));
        waitFor("the reject", () -> server.chat(me.id, cara.id) == null);

        server.addRequest(bob.id, me.id);
        profile = openProfile(bob);
        click(profile, R.id.acceptFriend_click);
        // Accept shows chat and unfriend; chat then starts the chat screen with the server chat's
        // id, bob's location and his push id.
        assertEquals("chat unfriend block", buttons(profile));
        waitFor("the accept", () -> "1".equals(server.chat(me.id, bob.id).accept));
        click(profile, R.id.chatFriend_click);
        Intent chat = nextStarted(profile, ChatInboxActivity.class);
        assertEquals(server.chat(me.id, bob.id).id, chat.getStringExtra("chatID"));
        assertEquals("Spain", chat.getStringExtra("userLocation"));
        assertEquals("push-bob", chat.getStringExtra("oneSignalId"));

        profile = openProfile(bob);
        String token = me.token;
        // With the token changed, the unfriend is refused: a snackbar shows, the progress dialog
        // closes and the buttons stay.
        me.token = "signed in elsewhere"; // the server refuses the unfriend
        click(profile, R.id.friend_click);
        waitSnackbar(profile, "Problem occurred. Please try again !");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("chat unfriend block", buttons(profile));
        me.token = token;
        click(profile, R.id.friend_click);
        AddChatViewActivity unfriended = profile;
        // Restoring the token lets the unfriend through, after which add shows and the chat is
        // gone.
        waitFor("the unfriend", () -> buttons(unfriended).equals("add block"));
        assertNull(server.chat(me.id, bob.id));
        // Tapping the picture opens ImageViewActivity.
        click(profile, R.id.user_profile);
        nextStarted(profile, ImageViewActivity.class);

        // A profile for an unknown id is refused, and its picture then opens nothing.
        profile = Robolectric.buildActivity(AddChatViewActivity.class, new Intent().putExtra("otherUserID", "gone")).setup().get();
        waitFor("the refused profile", () -> !ShadowDialog.getLatestDialog().isShowing());
        click(profile, R.id.user_profile);
        assertNull(nextStarted(profile));
    }

    @Test
    public void chatOpensWhenTheOtherAcceptsWhileTheProfileIsOpen() throws Exception {
        me = user("Anna", "India");
        ChatServer.User bob = user("Bob", "Spain");
        openMain(me, 0);
        AddChatViewActivity profile = openProfile(bob);
        click(profile, R.id.addFriend_click);
        waitFor("the request", () -> server.chat(me.id, bob.id) != null);
        // Bob accepts while the profile is open; the socket event alone switches the buttons, with
        // no reload.
        new Peer(bob).send("accept_freind_request", "other_id", me.id, "is_accept", "1");
        waitFor("the chat button", () -> buttons(profile).equals("chat unfriend block"));
        click(profile, R.id.chatFriend_click);
        ChatInboxActivity inbox = opened(profile, ChatInboxActivity.class);
        ((TextView) inbox.findViewById(R.id.editTxt_message)).setText("Hi Bob");
        click(inbox, R.id.sendMessage_click);
        // The chat opened from the profile sends into the chat the accept created.
        waitFor("the message stored", () -> server.messages(server.chat(me.id, bob.id).id).size() == 1);
        assertEquals("Hi Bob", server.messages(server.chat(me.id, bob.id).id).get(0).message);
    }

    @Test
    public void profileButtonsFollowTheRelation() throws Exception {
        me = user("Anna", "India");
        // One user per relation (none, request sent, request received, friend, blocked), each
        // expected to show its own buttons.
        ChatServer.User none = user("Nia", "Oman"), sent = user("Sam", "Iran"), received = user("Rae", "Fiji"),
                friend = user("Fay", "Cuba"), blocked = user("Ben", "Mali");
        signIn(me);
        server.addRequest(me.id, sent.id);
        server.addRequest(received.id, me.id);
        server.addFriends(friend.id, me.id);
        server.addFriends(me.id, blocked.id);
        // A second socket as me blocks Ben, as the app would.
        new Peer(me).send("user_block", "other_id", blocked.id);
        waitFor("the block", () -> server.isBlocked(me.id, blocked.id));

        assertEquals("add block", buttons(openProfile(none)));
        assertEquals("cancel block", buttons(openProfile(sent)));
        assertEquals("accept reject block", buttons(openProfile(received)));
        assertEquals("chat unfriend block", buttons(openProfile(friend)));
        assertEquals("unblock", buttons(openProfile(blocked)));
    }

    @Test
    public void listsPageOnceAtTheEndAndStartOverOnRefresh() throws Exception {
        me = user("Anna", "India");
        // Twenty-five of each, while a page holds 20 rows.
        for (int i = 0; i < 25; i++) {
            server.addFriends(me.id, user("Friend" + i, "Spain").id);
            server.addRequest(user("Asker" + i, "Chile").id, me.id);
        }
        MainActivity screen = openMain(me, 2);
        RecyclerView chats = screen.findViewById(R.id.chat_recycler);
        RecyclerView requests = screen.findViewById(R.id.acceptUserRecycler);
        waitRows(chats, 20, R.id.chat_userName);
        waitRows(requests, 20, R.id.tvAcceptName);

        for (RecyclerView list : new RecyclerView[]{chats, requests}) {
            ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(list == chats ? 2 : 3).select();
            // An end scroll, a step back, then a second end scroll while page 2 is loading; the
            // count stays 25, so the second asked for nothing.
            list.scrollBy(0, 100000); // the end: one request for page 2
            list.scrollBy(0, -300);
            list.scrollBy(0, 100000); // while it is on its way: none
            waitFor("page 2", () -> list.getAdapter().getItemCount() >= 25);
            // Waits 300 ms so a late duplicate page would have landed before the count is checked.
            long settle = System.currentTimeMillis() + 300;
            waitFor("a settled list", () -> System.currentTimeMillis() > settle);
            assertEquals(25, list.getAdapter().getItemCount());
        }
        // A swipe on the chats, and a new request over the socket on the requests, start over from page 1.
        chatsTab(screen).onRefresh();
        waitFor("the chats' page 1", () -> chats.getAdapter().getItemCount() == 20);
        new Peer(user("Late", "Peru")).send("send_freind_request", "other_id", me.id);
        // A socket request reloads the requests from page 1: 20 rows, not 26.
        waitFor("the requests' page 1", () -> requests.getAdapter().getItemCount() == 20);
    }
}
