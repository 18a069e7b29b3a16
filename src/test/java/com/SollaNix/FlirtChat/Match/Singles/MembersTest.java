package com.SollaNix.FlirtChat.Match.Singles;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.AddChatViewActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Fragment.ContactFragment;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs 7 (browse members and filter) and 19 (letter avatars), on the main screen's members tab. */
public class MembersTest extends AppTestBase {

    /** The members tab keeps one filter dialog and shows it again on each click. */
    static Dialog openFilter(Activity a) {
        // The same Dialog comes back on every click, so a reference from an earlier open stays
        // valid.
        click(a, R.id.fab_filter);
        return ShadowDialog.getLatestDialog();
    }

    static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    static String label(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /**
     * Opens the dialog's country picker, then picks the first country matching the search text.
     */
    static void pickCountry(Dialog filter, String search) {
        tap(filter, R.id.location_layout);
        pickCountry(search);
    }

    /** A finger put down and lifted at x on the age bar: the nearer thumb jumps there. */
    static void touch(View bar, float x) {
        long t = SystemClock.uptimeMillis();
        // Down and up share a time and sit at the bar's vertical middle, so the bar treats them as
        // a tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
    }

    @Test
    public void membersAreFilteredByGenderAndCountryAndOpenAProfile() {
        // Gender "1" is male and "2" female: with male turned off, only the women remain.
        ChatServer.User me = member("Me Self", "1", "1990-01-01", "Spain");
        member("Anna Berg", "2", "1995-02-02", "Spain");
        member("Bruno Conti", "1", "1985-04-04", "Italy");
        ChatServer.User carla = member("Carla Diaz", "2", "1993-03-03", "Italy");

        MainActivity a = openMain(me, 0);
        expectGrid(a, "Anna", "Bruno", "Carla");

        Dialog filter = openFilter(a);
        tap(filter, R.id.male_layout);
        pickCountry(filter, "ital");
        // Searching "ital" picks Italy, and the dialog's label shows the chosen name.
        assertEquals("Italy", label(filter, R.id.filter_location));
        tap(filter, R.id.filter_doneTxt);
        expectGrid(a, "Carla");

        grid(a).getChildAt(0).findViewById(R.id.contactLayoutClick).performClick();
        // The card hands the member's id to the profile as "otherUserID".
        assertEquals(carla.id, nextStarted(a, AddChatViewActivity.class).getStringExtra("otherUserID"));
    }

    @Test
    public void filterSendsGenderAgeCountryAndListType() {
        ChatServer.User me = member("Me Self", "1", "1990-01-01", "Spain");
        member("Anna Berg", "2", born(25), "Spain");
        ChatServer.User bruno = member("Bruno Conti", "1", born(40), "Italy");
        member("Dora Eck", "2", "", "Italy");
        ChatServer.User emil = member("Emil Frei", "1", born(70), "Spain");
        bruno.online = true;
        // Both were created 30 days ago, so neither counts as new for the last filter.
        emil.created = bruno.created = System.currentTimeMillis() - 30L * 86400000L;

        MainActivity a = openMain(me, 0);
        expectGrid(a, "Anna", "Bruno", "Dora", "Emil");

        Dialog f = openFilter(a);
        // Defaults on first open: ages 18 to 100, any country.
        assertEquals("18 - 100 All", label(f, R.id.leftValueSeek) + " - " + label(f, R.id.rightValueSeek) + " " + label(f, R.id.filter_location));
        // Male off; female cannot be turned off as well, so women are asked for, aged 18 to 100.
        tap(f, R.id.male_layout);
        tap(f, R.id.female_layout);
        tap(f, R.id.filter_doneTxt);
        expectGrid(a, "Anna");

        // Both genders send no gender; a country is sent, "All" sends none.
        tap(openFilter(a), R.id.male_layout);
        pickCountry(f, "ital");
        tap(f, R.id.filter_doneTxt);
        expectGrid(a, "Bruno");
        // Dora is still missing after "all" because the age range is always sent.
        pickCountry(openFilter(a), "all");
        tap(f, R.id.filter_doneTxt);
        expectGrid(a, "Anna", "Bruno", "Emil");

        tap(openFilter(a), R.id.online_layout);
        tap(f, R.id.filter_doneTxt);
        expectGrid(a, "Bruno");

        // The lower age thumb moved to the middle.
        tap(openFilter(a), R.id.all_layout);
        View bar = f.findViewById(R.id.ageRangeSeekbar);
        // The left thumb is the nearer one. 0.45 of the width is about 18 + 0.45 × 82 ≈ 55, but
        // the bar's padding shifts the value, hence the loose bounds. Anything above 40 and below
        // 70 keeps Emil (70) and drops Bruno (40).
        touch(bar, bar.getWidth() * 0.45f);
        int from = Integer.parseInt(label(f, R.id.leftValueSeek));
        assertTrue("from " + from, from > 40 && from < 70);
        tap(f, R.id.filter_doneTxt);
        expectGrid(a, "Emil");

        // Nobody that old is new: the grid empties and says so.
        tap(openFilter(a), R.id.new_layout);
        tap(f, R.id.filter_doneTxt);
        expectGrid(a);
        // The empty-state view sits in the grid's grandparent, not in the grid itself.
        assertEquals(View.VISIBLE, ((View) grid(a).getParent().getParent()).findViewById(R.id.noItemFound).getVisibility());
    }

    @Test
    public void membersArePagedByTwentyAndReloaded() {
        ChatServer.User me = member("Me Self", "1", "1990-01-01", "Spain");
        List<ChatServer.User> all = new ArrayList<>();
        // 45 members give pages of 20, 20 and 5.
        for (int i = 0; i < 45; i++) all.add(member("Member" + i + " Test", "2", born(30), "Spain"));

        MainActivity a = openMain(me, 0);
        RecyclerView rv = grid(a);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) rv.getParent();
        // Scrolling to the last one asks for the next page; after the last page nothing is added.
        for (int shown : new int[]{20, 40, 45, 45}) {
            waitFor(shown + " members", () -> rv.getAdapter().getItemCount() == shown && !swipe.isRefreshing());
            rv.scrollToPosition(shown - 1);
            idle();
        }
        waitFor("no more pages", () -> !swipe.isRefreshing());
        assertEquals(45, rv.getAdapter().getItemCount());

        // Pull to refresh starts again from the first page.
        for (Fragment fr : a.getSupportFragmentManager().getFragments()) {
            if (fr instanceof ContactFragment) ((ContactFragment) fr).onRefresh();
        }
        waitFor("first page again", () -> rv.getAdapter().getItemCount() == 20 && !swipe.isRefreshing());

        // Back from a profile where a request was sent, the list reloads to show it.
        server.addRequest(me.id, all.get(0).id);
        // This flag makes the members tab reload when MainActivity comes back.
        Constant.isSendRequest = true;
        backToMain();
        waitFor("request icon", () -> rv.getChildCount() > 0 && Shadows.shadowOf(
                ((ImageView) rv.getChildAt(0).findViewById(R.id.ivAccepticon)).getDrawable())
                .getCreatedFromResId() == R.drawable.icon_cancelrequest);
        // The reload starts from page 1 again, so only 20 show even after three pages were loaded
        // earlier.
        assertEquals(20, rv.getAdapter().getItemCount());
    }

    @Test
    public void pictureThatFailsShowsInitialsOrThePlaceholderForANumber() {
        ChatServer.User me = member("Me Self", "1", "1990-01-01", "Spain");
        ChatServer.User anna = member("Anna Berg", "2", born(25), "Spain");
        ChatServer.User phone = member("+34 600 111", "1", born(30), "Spain");
        // A URL nothing serves, so loading the picture fails for both.
        anna.pic = phone.pic = server.chatUrl + "uploads/missing.jpg";

        MainActivity a = openMain(me, 0);
        expectGrid(a, "Anna", "+34");
        // The tile colour is picked by the key the list gives, the row: 0 and 1 take the first two colours.
        String letters = drawing(picture(grid(a).getChildAt(0).findViewById(R.id.contact_profile)));
        // A name gets its letters on the first colour with no placeholder; a name starting with a
        // digit or sign gets the placeholder drawable on the second colour.
        assertTrue(letters, letters.contains("draw color " + Color.parseColor("#F16364")) && !letters.contains("user_thumb"));
        String number = drawing(picture(grid(a).getChildAt(1).findViewById(R.id.contact_profile)));
        assertTrue(number, number.contains("draw color " + Color.parseColor("#F58559")) && number.contains("drawable/user_thumb"));
    }
}
