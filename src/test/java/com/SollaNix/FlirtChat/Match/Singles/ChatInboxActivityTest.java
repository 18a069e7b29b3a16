/*
 * Drives ChatInboxActivity under Robolectric against the ChatServer from AppTestBase, with a Peer
 * socket acting as the other user, to check the one-to-one chat, pushes and the chat a push opens,
 * the offline dialog, rejoining the room after drops, date headers and last-seen wording, and the
 * encrypted wire format. Before each test, twoFriends registers two users, makes them friends and
 * signs the first in, so chat holds the id that the intents, the peer's events and server.messages
 * all share. A test opens the main screen with openMain, then the chat through openChat or open,
 * and reads the screen back with rows, tick and text. Meanwhile waitFor waits on the server, the
 * peer or the views for what arrives asynchronously over the socket.
 */
package com.SollaNix.FlirtChat.Match.Singles;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.ChatInboxActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.SplashActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.ViewProfileActivity;
import com.SollaNix.FlirtChat.Match.Singles.Service.MyNotificationOpenedHandler;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.CryptLib;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;
import com.github.nkzawa.socketio.client.Manager;
import com.onesignal.OSNotification;
import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSSubscriptionState;
import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubs.server.ChatServer;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** One-to-one chat (job 12), push notifications (17), no network (18) and the rules they rest on. */
public class ChatInboxActivityTest extends AppTestBase {
    /**
     * me is the signed-in user whose screens are driven; bob is the other side, played by a Peer
     * socket where a test needs him to act.
     */
    private ChatServer.User me, bob;
    /**
     * Chat id that addFriends returns for the pair; the intent extras, the peer's events and
     * server.messages are all keyed on it.
     */
    private String chat;

    /**
     * Runs before each test, so every test starts with the same two friends and me signed in.
     */
    @Before
    public void twoFriends() {
        me = server.addUser("Ann Lee", "ann@example.com", "secret1", "2", "1996-04-02", "India");
        bob = server.addUser("Bob Ray", "bob@example.com", "secret2", "1", "1994-09-12", "Spain");
        // Giving bob a push id lets tests check that a push is addressed to it and that the chat
        // intent carries it as oneSignalId.
        bob.onesignalId = "push-bob";
        chat = server.addFriends(bob.id, me.id);
        signIn(me);
    }

    @Test
    public void chatShowsHistoryTypingLastSeenReadStatusAndSendsTextImageAndPush() throws Exception {
        // Bob joins the room before writing, so he counts as present and later learns when his
        // messages are read and sees my messages as read.
        Peer peer = new Peer(bob);
        peer.send("join_room", "chat_id", chat, "other_id", me.id);
        say(peer, "Hello Ann", "Free tonight?");
        // say only emits; the server stores the messages asynchronously, so the test waits for
        // both before the chat loads them as history.
        waitFor("bob's messages", () -> server.messages(chat).size() == 2);
        openMain(me, 0);
        ChatInboxActivity inbox = openChat(bob);
        assertEquals("Bob Ray", text(inbox, R.id.user_chatName));
        // Only the first row carries a date header; the second is on the same day, so its header
        // is hidden and rows gives it no prefix.
        assertEquals(asList("Today | them: Hello Ann", "them: Free tonight?"), rows(inbox));
        // Opening the chat marks bob's messages read: bob receives msg_status with status "2", and
        // the server stores that status on every message of the chat.
        waitFor("bob hears his messages were read", () -> peer.got("msg_status", "msg_status", "2"));
        for (ChatServer.Msg m : server.messages(chat)) assertEquals("2", m.status);
        // Bob's socket is connected, so the last-seen line reads online.
        waitFor("last seen", () -> text(inbox, R.id.user_chatLastTIme).equals("online"));
        peer.send("is_typing", "other_id", me.id, "is_typing", "1");
        // The is_typing event bob sends with other_id set to me replaces that line with typing....
        waitFor("bob typing", () -> text(inbox, R.id.user_chatLastTIme).equals("typing..."));

        ((EditText) inbox.findViewById(R.id.editTxt_message)).setText("See you at 8");
        // Typing into the box alone, before any send, already emits is_typing with 1 to bob.
        waitFor("ann typing reaches bob", () -> peer.got("is_typing", "is_typing", "1"));
        click(inbox, R.id.sendMessage_click);
        waitFor("bob gets the text", () -> peer.got("send_msg", "msg", "See you at 8"));
        // The gallery button starts a picker; picked hands back a file, which is stored on the
        // server and reaches bob as msg_type 1.
        click(inbox, R.id.fab_gallery);
        picked(inbox, file("pic.png", true));
        waitFor("bob gets the picture", () -> peer.got("send_msg", "msg_type", "1"));
        // Index 3 is the fourth message: bob's two, then the text, then the picture.
        ChatServer.Msg pic = server.messages(chat).get(3);
        assertTrue(server.file(pic.imagePath).length > 0);
        // Rows 2 and 3 are mine; since bob is in the room, both turn to the checked tick once he
        // has read them.
        waitFor("read ticks", () -> tick(inbox, 2) == R.drawable.checked && tick(inbox, 3) == R.drawable.checked);
        // An image row hides its text view, which rows reports as [image].
        assertEquals(asList("Today | them: Hello Ann", "them: Free tonight?", "me: See you at 8", "me: [image]"), rows(inbox));

        peer.send("room_user_left");
        waitFor("bob left", () -> peer.got("room_user_left", "status_code", "1"));
        write(inbox, "Call me");
        // With bob gone from the room, the message reaches him as a push instead.
        waitFor("push to bob", () -> !server.pushes().isEmpty());
        assertEquals(R.drawable.unchecked, tick(inbox, 4)); // not read: bob has left
        ChatServer.Push push = server.pushes().get(0);
        assertEquals(asList("push-bob"), push.to);
        assertEquals("Call me", push.message);
        assertEquals("Ann Lee", push.heading);
        // Exactly one push: the message is not sent twice.
        assertEquals(1, server.pushes().size());

        click(inbox, R.id.back_click);
        // The screen finishes only after the app has left the room, so the test waits rather than
        // asserting at once.
        waitFor("chat closed after leaving the room", inbox::isFinishing);
    }

    @Test
    public void pushIdIsStoredAndSentAndAChatPushOpensThatChat() throws Exception {
        // Setting up the splash screen creates the notification channel that pushes use.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertNotNull(context().getSystemService(NotificationManager.class).getNotificationChannel(Constant.ANDROID_CHANNEL_ID));
        // A fresh id per run, so a stored match can only come from this call.
        String id = "push-ann-" + System.nanoTime(); // OneSignal registers the phone and reports its id
        // setUserId is private on OSSubscriptionState; invoking it by reflection sets the id as if
        // OneSignal had registered the phone, and the app then saves it as valid_onesignal.
        Method setUserId = OSSubscriptionState.class.getDeclaredMethod("setUserId", String.class);
        setUserId.setAccessible(true);
        setUserId.invoke(OneSignal.getPermissionSubscriptionState().getSubscriptionStatus(), id);
        waitFor("push id stored", () -> id.equals(pref("valid_onesignal")));
        // The main screen then sends the stored push id to the server, checked on the server's
        // copy of me.
        PreferanceManager.saveToUserDefaults(context(), "valid_gender", me.gender); // as login stores them
        PreferanceManager.saveToUserDefaults(context(), "valid_birthday", me.dob);
        openMain(me, 0);
        waitFor("push id on the server", () -> id.equals(server.user(me.id).onesignalId));

        // Bob has no socket open in the room, so my message goes to him as a push whose data the
        // tap below replays.
        write(openChat(bob), "Are you free?");
        waitFor("push to bob", () -> !server.pushes().isEmpty());
        // Destroying main drops my socket, so the next openMain on the same app signs in as bob.
        main.destroy(); // Bob's phone
        waitFor("ann offline", () -> !server.user(me.id).online);
        openMain(bob, 0);
        // Builds the open result that OneSignal hands the handler, with the stored push's data as
        // additionalData, and passes it to the app's handler.
        OSNotificationOpenResult tap = new OSNotificationOpenResult();
        tap.notification = new OSNotification();
        tap.notification.payload = new OSNotificationPayload();
        tap.notification.payload.additionalData = new JSONObject(server.pushes().get(0).data);
        new MyNotificationOpenedHandler(context()).notificationOpened(tap);
        // The handler starts ChatInboxActivity, and the intent carries my push id as oneSignalId
        // so bob's replies can reach me by push.
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatInboxActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(id, opened.getStringExtra("oneSignalId"));
        ChatInboxActivity chatWithAnn = open(opened);
        assertEquals("Ann Lee", text(chatWithAnn, R.id.user_chatName));
        assertEquals(asList("Today | them: Are you free?"), rows(chatWithAnn));
        // Bob opening the chat marks my message read on the server.
        waitFor("ann's message read", () -> server.messages(chat).get(0).status.equals("2"));
        click(chatWithAnn, R.id.layout_profileClick);
        ViewProfileActivity ann = opened(chatWithAnn, ViewProfileActivity.class);
        // The second line is the sex letter and the age in whole years; F matches gender "2" given
        // at setup.
        assertEquals(asList("Ann Lee", "F | " + Period.between(LocalDate.of(1996, 4, 2), LocalDate.now()).getYears()),
                asList(text(ann, R.id.user_name), text(ann, R.id.user_gender_age)));
    }

    @Test
    public void sendingWithoutNetworkAsksToTryAgainOrLeave() throws Exception {
        MainActivity home = openMain(me, 0);
        ChatInboxActivity inbox = openChat(bob);
        // network only changes what ConnectivityManager reports, so the socket is dropped by hand
        // and the server sees me offline.
        network(home, false); // the network goes, and the socket with it
        Connection.getInstance().socketDisConnect();
        waitFor("socket dropped", () -> !server.user(me.id).online);
        write(inbox, "Are you there?");
        // Sending without a network shows the Connection Failed! dialog instead of emitting.
        AlertDialog failed = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(failed.isShowing());
        assertEquals("Connection Failed!", shadowOf(failed).getTitle());
        // The positive button retries; still offline, it shows a new dialog rather than leaving
        // the old one up, and nothing reaches the server.
        dialogClick(android.R.id.button1);
        AlertDialog again = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(failed, again);
        assertTrue(again.isShowing());
        assertTrue(server.messages(chat).isEmpty());

        network(home, true);
        // With the network back, the same retry reconnects the socket.
        dialogClick(android.R.id.button1);
        waitFor("reconnected", () -> server.user(me.id).online);
        write(inbox, "Back online");
        // Bob is not in the room, so each message becomes a push; waiting for the first before
        // writing the second fixes their order.
        waitFor("first push", () -> server.pushes().size() >= 1);
        write(inbox, "Still there?");
        waitFor("second push", () -> server.pushes().size() >= 2);
        List<String> pushed = new ArrayList<>();
        for (ChatServer.Push p : server.pushes()) pushed.add(p.message);
        assertEquals(asList("Back online", "Still there?"), pushed);

        network(home, false);
        write(inbox, "Bye");
        // The negative button leaves the app: it finishes the main screen, not only the chat.
        dialogClick(android.R.id.button2);
        assertTrue(home.isFinishing());
    }

    @Test
    public void theOpenChatIsJoinedAgainAfterEveryDrop() throws Exception {
        openMain(me, 0);
        openChat(bob);
        // server.room gives the chat a user has joined, or null when none.
        waitFor("in the room", () -> chat.equals(server.room(me.id)));
        // engine is private in Manager; reflection reaches the engine.io socket under the app's
        // socket so the connection can drop without the app's own disconnect.
        Field engine = Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        // Two drops show the room is joined again after every drop, not only the first.
        for (int drop = 1; drop <= 2; drop++) {
            ((com.github.nkzawa.engineio.client.Socket) engine.get(appSocket().io())).close(); // the connection drops
            // Each drop takes me out of the room, and the app rejoins the same chat when the
            // socket reconnects.
            waitFor("out of the room", () -> server.room(me.id) == null);
            waitFor("back in the room after drop " + drop, () -> chat.equals(server.room(me.id)));
        }
    }

    @Test
    public void chatDateHeadersAndLastSeenWording() throws Exception {
        Peer peer = new Peer(bob);
        peer.send("join_room", "chat_id", chat, "other_id", me.id);
        say(peer, "Old news", "Hi again", "Late night", "Still up?");
        waitFor("bob's messages", () -> server.messages(chat).size() == 4);
        // Bob disconnects so the last-seen line shows a time rather than online.
        peer.socket.disconnect();
        waitFor("bob offline", () -> !server.user(bob.id).online);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DATE, -1);
        // Every message is moved to yesterday, then the first to an older day, giving three date
        // groups.
        for (ChatServer.Msg m : server.messages(chat)) m.created = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(yesterday.getTime());
        server.messages(chat).get(0).created = "2023-03-05 10:00:00";
        openMain(me, 0);
        ChatInboxActivity inbox = openChat(bob);
        write(inbox, "Good morning");
        // Headers read Today, Yesterday, or dd MMM yyyy for older days; the rows of one day share
        // a single header.
        assertEquals(asList("05 Mar 2023 | them: Old news", "Yesterday | them: Hi again", "them: Late night", "them: Still up?",
                "Today | me: Good morning"), rows(inbox));

        SimpleDateFormat hm = new SimpleDateFormat("HH:mm");
        // After bob disconnected today, the line gives today and the HH:mm of the lastSeen the
        // server recorded.
        waitFor("seen today", () -> text(inbox, R.id.user_chatLastTIme).equals(
                "last seen today at " + hm.format(server.user(bob.id).lastSeen)));
        // Each lastSeen call advances the looper 15 seconds so the screen asks again: yesterday,
        // then an older day as dd/MM/yyyy, then a while ago for zero, then online once the user is
        // online.
        bob.lastSeen = yesterday.getTimeInMillis();
        lastSeen(inbox, "last seen yesterday at " + hm.format(yesterday.getTime()));
        bob.lastSeen = 1678010400000L; // 2023-03-05 10:00 UTC
        lastSeen(inbox, new SimpleDateFormat("'last seen 'dd/MM/yyyy' at 'HH:mm").format(bob.lastSeen));
        bob.lastSeen = 0;
        lastSeen(inbox, "a while ago");
        bob.online = true;
        bob.lastSeen = System.currentTimeMillis();
        lastSeen(inbox, "online");
    }

    @Test
    public void aRefusedHistoryLeavesTheChatWorkingAndBackClosesItOffline() throws Exception {
        Peer peer = new Peer(bob);
        peer.send("join_room", "chat_id", chat, "other_id", me.id);
        openMain(me, 0);
        // A stale token makes the server refuse the history, yet the socket must still bring new
        // messages in.
        ChatInboxActivity inbox = open(chatIntent(bob).putExtra("userTOKEN", "stale")); // the server refuses the history
        say(peer, "Hi Ann");
        waitFor("bob's message", () -> texts(list(inbox), R.id.receiveMessageTxt).contains("Hi Ann"));
        // A refresh retries the history; it is refused again and the spinner stops.
        inbox.onRefresh();
        waitFor("refused again", () -> !loading(inbox));
        say(peer, "Still there?");
        waitFor("bob's second message", () -> texts(list(inbox), R.id.receiveMessageTxt).contains("Still there?"));
        // Only the socket messages show, under one Today header.
        assertEquals(asList("Today | them: Hi Ann", "them: Still there?"), rows(inbox));

        // Back while the socket is down still finishes the screen at once.
        Connection.getInstance().socketDisConnect();
        waitFor("socket dropped", () -> !server.user(me.id).online);
        click(inbox, R.id.back_click);
        assertTrue(inbox.isFinishing());
        // When the socket returns, the closed chat's room must not be joined again; the sleep
        // gives any such join time to reach the server before the check.
        Connection.getInstance().socketConnect(main.get()); // back online, the closed chat's room stays left
        waitFor("back online", () -> server.user(me.id).online);
        Thread.sleep(300);
        assertNull(server.room(me.id));
    }

    @Test
    public void lastSeenIsAskedOnceEvery15SecondsWhileTheChatIsOpen() throws Exception {
        openMain(me, 0);
        // The listener must be attached before the chat opens to catch its first ask.
        List<String> sent = sentEvents();
        // The controller is kept so the activity can be paused, stopped and destroyed later.
        ActivityController<ChatInboxActivity> c = Robolectric.buildActivity(ChatInboxActivity.class, chatIntent(bob)).setup();
        waitFor("history", () -> !loading(c.get()));
        c.get().onRefresh();
        // One user_online per history load: the first load plus this refresh make two.
        waitFor("an ask per load", () -> asked(sent) == 2);
        sent.clear();
        // Fifteen more seconds bring the next ask; the sleep then shows no second one follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor("the next ask", () -> asked(sent) >= 1);
        Thread.sleep(300);
        assertEquals(1, asked(sent));
        c.pause().stop().destroy();
        // After destroy, thirty seconds bring no further ask, so the timer stops with the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        Thread.sleep(300);
        assertEquals(1, asked(sent));
    }

    @Test
    public void socketTextIsCryptLibCipherNotJson() throws Exception {
        CryptLib crypt = new CryptLib();
        String json = new JSONObject().put("en", "send_msg").put("msg", "Héllo 👋 \"x\"").toString();
        // Round trip with CryptLib and the base's KEY and IV: the cipher differs from the JSON,
        // non-ASCII and quotes included, and decrypts back to it.
        String cipher = crypt.encryptSimple(json, KEY, IV);
        assertNotEquals(json, cipher);
        assertEquals(json, crypt.decryptSimple(cipher, KEY, IV));

        openMain(me, 0);
        List<String> wire = new CopyOnWriteArrayList<>();
        Field engine = Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        ((com.github.nkzawa.engineio.client.Socket) engine.get(appSocket().io())).on("packetCreate",
                a -> wire.add(String.valueOf(((com.github.nkzawa.engineio.parser.Packet<?>) a[0]).data)));
        openChat(bob);
        // A socket.io event packet starts with 2; the app names its event event and carries the
        // real name inside the encrypted text.
        waitFor("join_room on the wire", () -> wire.stream().anyMatch(w -> w.startsWith("2[\"event\"")));
        List<String> events = new ArrayList<>();
        for (String w : wire) {
            if (!w.startsWith("2[")) continue; // a socket.io event: 2["event", text]
            // substring(1) drops the packet type, leaving the JSON array whose second item is the
            // cipher text.
            String sent = new JSONArray(w.substring(1)).getString(1);
            assertFalse(sent.trim().startsWith("{"));
            // The text is not plain JSON, but decrypts to JSON whose en field is the event's real
            // name.
            events.add(new JSONObject(crypt.decryptSimple(sent, KEY, IV)).getString("en"));
        }
        assertTrue(events.contains("join_room"));
    }

    // ---- helpers ----

    private void say(Peer peer, String... texts) throws Exception {
        // Each message gets a fresh message_id from nanoTime so repeated texts stay distinct;
        // msg_type 0 is text.
        for (String text : texts)
            peer.send("send_msg", "chat_id", chat, "other_id", me.id, "msg_type", "0", "message_id", "m" + System.nanoTime(),
                    "msg", text, "localtime", System.currentTimeMillis());
    }

    /** The chat as the chats list opens it (ChatRecyclerAdapter's extras). */
    private ChatInboxActivity openChat(ChatServer.User other) {
        return open(chatIntent(other));
    }

    private Intent chatIntent(ChatServer.User other) {
        // userID and userTOKEN are the signed-in user's; userId, spelled in lower case, is the
        // other user's.
        return new Intent(context(), ChatInboxActivity.class).putExtra("userID", me.id).putExtra("userTOKEN", me.token)
                .putExtra("userName", other.name).putExtra("userLocation", other.location).putExtra("userDob", other.dob)
                .putExtra("userGender", other.gender).putExtra("userProfile", other.pic).putExtra("userAge", "31")
                .putExtra("oneSignalId", other.onesignalId).putExtra("userId", other.id).putExtra("chatID", chat);
    }

    private static ChatInboxActivity open(Intent intent) {
        // setup runs the lifecycle up to resume; waiting for the spinner to stop means the history
        // request has ended, accepted or refused.
        ChatInboxActivity a = Robolectric.buildActivity(ChatInboxActivity.class, intent).setup().get();
        waitFor("chat history", () -> !loading(a));
        return a;
    }

    /** The spinner shows while the history loads. */
    private static boolean loading(Activity a) {
        return ((SwipeRefreshLayout) a.findViewById(R.id.swipeRefreshLayout)).isRefreshing();
    }

    /** The names of the events the app's socket sends from now on. */
    private static List<String> sentEvents() throws Exception {
        // A CopyOnWriteArrayList, as the listener adds from the socket thread while the test reads
        // and clears the list.
        List<String> names = new CopyOnWriteArrayList<>();
        CryptLib crypt = new CryptLib();
        Field engine = Manager.class.getDeclaredField("engine");
        engine.setAccessible(true);
        ((com.github.nkzawa.engineio.client.Socket) engine.get(appSocket().io())).on("packetCreate", a -> {
            String w = String.valueOf(((com.github.nkzawa.engineio.parser.Packet<?>) a[0]).data);
            try {
                // Only event packets are decoded; a decode failure is rethrown unchecked rather
                // than dropped.
                if (w.startsWith("2[")) names.add(new JSONObject(crypt.decryptSimple(new JSONArray(w.substring(1)).getString(1), KEY, IV)).getString("en"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        return names;
    }

    /** How many times the last seen was asked for. */
    private static long asked(List<String> sent) {
        // Counts user_online events in what was captured.
        return sent.stream().filter("user_online"::equals).count();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.chat_recyclerView);
    }

    private static void write(Activity a, String text) {
        ((EditText) a.findViewById(R.id.editTxt_message)).setText(text);
        click(a, R.id.sendMessage_click);
    }

    /** What each row of the chat shows, scrolled to: its date header, who wrote it and the text. */
    private static List<String> rows(Activity a) {
        List<String> rows = new ArrayList<>();
        // Every adapter item is fetched by scrolling to it, so rows beyond the screen are read
        // too.
        for (int i = 0; i < list(a).getAdapter().getItemCount(); i++) {
            View v = row(a, i);
            TextView date = v.findViewById(R.id.ivMessageDate);
            // A visible send layout marks the row as mine.
            boolean sent = v.findViewById(R.id.sendMessageLayout).getVisibility() == View.VISIBLE;
            TextView t = v.findViewById(sent ? R.id.sendMessageTxt : R.id.receiveMessageTxt);
            rows.add((date.getVisibility() == View.VISIBLE ? date.getText() + " | " : "") + (sent ? "me: " : "them: ")
                    + (t.getVisibility() == View.VISIBLE ? t.getText() : "[image]"));
        }
        return rows;
    }

    private static View row(Activity a, int position) {
        // A row must be scrolled into view and laid out before findViewHolderForAdapterPosition
        // returns it.
        list(a).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // layout, then the bind's post
        return list(a).findViewHolderForAdapterPosition(position).itemView;
    }

    private static int tick(Activity a, int position) {
        // getCreatedFromResId gives the resource the indicator's drawable came from, compared with
        // R.drawable.checked or unchecked.
        return shadowOf(((ImageView) row(a, position).findViewById(R.id.sendMessageIndicator)).getDrawable()).getCreatedFromResId();
    }

    /** The screen asks for the last seen every 15 seconds. */
    private static void lastSeen(Activity a, String expected) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(expected, () -> text(a, R.id.user_chatLastTIme).equals(expected));
    }

    private static void network(Activity a, boolean on) {
        // Sets the active network to wifi, connected or disconnected; the socket itself is left
        // alone.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                on ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }
}
