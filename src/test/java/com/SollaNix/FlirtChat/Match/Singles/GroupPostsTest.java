/*
 * Drives the main screen's posts tab and the post composer through Robolectric against the test
 * chat server, checking both what the list shows and what the server stores. Each test seeds users
 * and posts, opens the main screen for one user and waits for the list to load. It then acts
 * through clicks, dialogs and the search field, and waits until the server and the list agree. The
 * two static helpers read the visible post texts and fill and send the composer; every test that
 * touches the list or the composer goes through them.
 */
package com.SollaNix.FlirtChat.Match.Singles;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.SollaNix.FlirtChat.Match.Singles.Activity.GroupMessageActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.SocketUtils.Connection;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 8: the posts tab, the post composer, and edit, delete and report from the list. */
@Config(qualifiers = "h1200dp") // every row of a short list on screen
public class GroupPostsTest extends AppTestBase {

    /**
     * Returns the message texts of the rows in list order. It can hold fewer entries than the
     * adapter has items, as the second test shows with an image-only post: three items but two
     * texts.
     */
    static List<String> shown(MainActivity main) {
        return texts(main.findViewById(R.id.message_recycler), R.id.tvMessage);
    }

    /**
     * Fills the composer's text field and presses its post button without waiting, so each caller
     * then waits on the server, a snackbar or the list for the outcome.
     */
    static void post(GroupMessageActivity g, String text) {
        ((EditText) g.findViewById(R.id.ivTimelineEditTxt)).setText(text);
        click(g, R.id.lyTimelinePostClick);
    }

    /**
     * One user lists, creates, edits and deletes their own posts, then reports another user's
     * post, with each step waiting for the server before checking the list.
     */
    @Test
    public void postsTabListsPostsAndPostsEditsDeletesAndReports() throws Exception {
        ChatServer.User me = server.addUser("Ann Lee", "ann@x.org", "pw", "2", "1990-01-01", "France");
        ChatServer.User bob = server.addUser("Bob Stone", "bob@x.org", "pw", "1", "1991-01-01", "Spain");
        server.addPost(me.id, "hello from ann");
        String bobPost = server.addPost(bob.id, "hi from bob");
        MainActivity main = openMain(me, 1);
        RecyclerView list = main.findViewById(R.id.message_recycler);
        // The list loads asynchronously, so the order is only checked once both rows are there.
        waitFor("two posts", () -> shown(main).size() == 2);
        // Newest first: the post seeded second is on top.
        assertEquals(List.of("hi from bob", "hello from ann"), shown(main));

        // a post with text and a checked image
        click(main, R.id.timelineAddPostClick);
        // The add-post button opens the composer as a separate activity.
        GroupMessageActivity g = opened(main, GroupMessageActivity.class);
        click(g, R.id.ivTimelineAddImage);
        picked(g, file("pic.png", true));
        // The preview only turns visible once the picked file is accepted as an image, so it is
        // the sign that posting will include it.
        waitFor("image checked", () -> g.findViewById(R.id.ivTimelineViewImage).getVisibility() == View.VISIBLE);
        post(g, "my photo");
        waitFor("post stored", () -> server.posts().size() == 3);
        // The server appends posts, so the third post sits at index 2.
        ChatServer.Post made = server.posts().get(2);
        assertEquals(List.of(me.id, "my photo"), List.of(made.userId, made.text));
        // The upload must have reached the server as a stored file with content, not just a name.
        assertTrue(server.file(made.image).length > 0);
        // Advances the main looper's clock by one second so that tasks posted with a delay up to
        // then have run before the finish check.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(g.isFinishing());
        backToMain();
        // The composer's post must show on top after returning, which needs a reload of the list.
        waitFor("new post listed", () -> shown(main).size() == 3 && shown(main).get(0).equals("my photo"));

        // edit own post
        row(list, R.id.tvMessage, "hello from ann").findViewById(R.id.ivMoreOption).performClick();
        // Choosing edit reopens the composer, prefilled with the post's current text.
        dialogClick(R.id.edit_message);
        GroupMessageActivity edit = opened(main, GroupMessageActivity.class);
        assertEquals("hello from ann", text(edit, R.id.ivTimelineEditTxt));
        post(edit, "hello again");
        // Index 0 is the first seeded post: an edit changes it in place instead of adding a post.
        waitFor("post edited", () -> server.posts().get(0).text.equals("hello again"));
        backToMain();
        waitFor("edit listed", () -> shown(main).contains("hello again"));

        // delete own post
        row(list, R.id.tvMessage, "hello again").findViewById(R.id.ivMoreOption).performClick();
        dialogClick(R.id.delete_message);
        // Both counts must drop, so the row leaves the list as well as the server.
        waitFor("post deleted", () -> server.posts().size() == 2 && shown(main).size() == 2);
        assertEquals(List.of("my photo", "hi from bob"), shown(main));

        // report another's post: that one offers no edit or delete
        View bobRow = row(list, R.id.tvMessage, "hi from bob");
        // Rows of other users hide the more-options button, so only the report action is offered.
        assertEquals(View.GONE, bobRow.findViewById(R.id.ivMoreOption).getVisibility());
        bobRow.findViewById(R.id.ivReportOption).performClick();
        dialogClick(R.id.inappropriate_click);
        waitFor("report stored", () -> server.reports().size() == 1);
        // A stored report reads as the reporter's id followed by the reported post's id.
        assertEquals(List.of(me.id, bobPost), List.of(server.reports().get(0)));
        waitFor("thanks", () -> "Thank you your feedback!".equals(ShadowToast.getTextOfLatestToast())); // the reply follows the store
        row(list, R.id.tvMessage, "my photo").findViewById(R.id.ivMoreOption).performClick(); // the list still holds its rows
        dialogClick(R.id.edit_message);
        // Editing after a report still opens the composer with that row's text.
        assertEquals("my photo", text(opened(main, GroupMessageActivity.class), R.id.ivTimelineEditTxt));
    }

    /**
     * Search must keep each row's own text and options, keep the rows it hides and restore them,
     * and a refused report must still close its progress dialog and show the failure message.
     */
    @Test
    public void searchedPostsKeepTheirTextOwnOptionsAndHiddenPostsAndAFailedReportEnds() throws Exception {
        ChatServer.User me = server.addUser("Ann Lee", "ann@x.org", "pw", "2", "1990-01-01", "France");
        ChatServer.User bob = server.addUser("Bob Stone", "bob@x.org", "pw", "1", "1991-01-01", "Spain");
        server.addPost(me.id, "hello from ann");
        server.addPost(bob.id, "hi from bob");
        // An empty-text post that, once given an image on the next line, becomes the newest,
        // image-only post.
        server.addPost(bob.id, "");
        server.posts().get(2).image = "uploads/p.png"; // an image-only post on top
        MainActivity main = openMain(me, 1);
        RecyclerView list = main.findViewById(R.id.message_recycler);
        // Three items but only two texts, since the image-only row on top shows none.
        waitFor("three posts", () -> list.getAdapter().getItemCount() == 3 && shown(main).size() == 2);

        EditText search = main.findViewById(R.id.main_search);
        search.setText("ann"); // Ann's post takes the top row, last bound to the image-only post
        waitFor("Ann's post", () -> shown(main).equals(List.of("hello from ann")));
        View own = row(list, R.id.tvMessage, "hello from ann");
        // The reused row now shows the own-post options again, so binding resets what the
        // image-only post left behind.
        assertEquals(View.VISIBLE, own.findViewById(R.id.ivMoreOption).getVisibility());
        own.findViewById(R.id.ivMoreOption).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_message).performClick();
        // Clearing the search right after the delete is checked below before the server's reply
        // reloads the list.
        search.setText("");
        assertEquals(2, list.getAdapter().getItemCount()); // the posts the search hid are kept (before the server's reload)
        // After the reload, only the other user's text post has a text; the image-only post still
        // shows none.
        waitFor("post deleted", () -> server.posts().size() == 2 && shown(main).equals(List.of("hi from bob")));

        PreferanceManager.saveToUserDefaults(context(), "user_token", "stale"); // the server refuses the report
        row(list, R.id.tvMessage, "hi from bob").findViewById(R.id.ivReportOption).performClick();
        dialogClick(R.id.inappropriate_click);
        // After a reason is chosen, the latest dialog is the progress dialog shown while the
        // report is sent.
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor("the progress dialog closed", () -> !progress.isShowing());
        // The refusal must close the dialog and end with this toast instead of the thanks message.
        assertEquals("Problem occurred. Please try again !", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Ownership is decided by user id, not by display name: a second account with the same name
     * gets only the report action.
     */
    @Test
    public void anotherMemberOfTheSameNameGetsNoEditOrDelete() {
        ChatServer.User me = server.addUser("Ann Lee", "ann@x.org", "pw", "2", "1990-01-01", "France");
        server.addPost(server.addUser("Ann Lee", "ann2@x.org", "pw", "2", "1992-01-01", "Chile").id, "the other ann");
        MainActivity main = openMain(me, 1);
        waitFor("the post", () -> shown(main).size() == 1);
        View row = row(main.findViewById(R.id.message_recycler), R.id.tvMessage, "the other ann");
        assertEquals(View.GONE, row.findViewById(R.id.ivMoreOption).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivReportOption).getVisibility());
    }

    /**
     * The composer refuses, in turn, a non-image file, an empty text and a send while the socket
     * is down, and then posts plain text once the socket is back.
     */
    @Test
    public void composerRefusesANonImageAndAnEmptyPostThenPostsText() throws Exception {
        MainActivity main = openMain(server.addUser("Ann Lee", "ann@x.org", "pw", "2", "1990-01-01", "France"), 1);
        click(main, R.id.timelineAddPostClick);
        GroupMessageActivity g = opened(main, GroupMessageActivity.class);
        click(g, R.id.ivTimelineAddImage);
        // The false flag gives a file that fails the image check, unlike the image used in the
        // first test.
        picked(g, file("notes.txt", false));
        waitSnackbar(g, "Please upload valid image, Try again.!");
        // The preview stays hidden, so a later post would carry no image.
        assertEquals(View.GONE, g.findViewById(R.id.ivTimelineViewImage).getVisibility());
        // Empty text is refused before anything is sent, even with no image.
        post(g, "");
        waitSnackbar(g, "Please write here !");
        Connection.getInstance().socketDisConnect(); // the socket drops: the post isn't sent and the composer stays
        waitFor("socket dropped", () -> !appSocket().connected());
        post(g, "lost words");
        waitSnackbar(g, "Uploading fail, Try again.!");
        // A failed send leaves the composer open so the text can be sent again.
        assertFalse(g.isFinishing());
        // Reconnects with the composer as context, so the next post can go through.
        Connection.getInstance().socketConnect(g);
        waitFor("socket back", () -> appSocket().connected());
        post(g, "just words");
        waitFor("text post stored", () -> server.posts().size() == 1);
        // A text-only post is stored with an empty image field.
        assertEquals(List.of("just words", ""), List.of(server.posts().get(0).text, server.posts().get(0).image));
    }
}
