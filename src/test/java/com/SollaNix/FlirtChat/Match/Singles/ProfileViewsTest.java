/*
 * Robolectric tests for profile screens reached from a member's card and from the chats list, run
 * against the stub chat server. The first test gives Carla a real picture file and opens her
 * profile. From there it opens the full-size image and its share chooser, then a chat and the
 * partner profile with gender, age and country. The second opens the partner profile from the
 * chats tab for a member with no birth date or picture, and expects the gender alone, the country
 * and the letter tile.
 */
package com.SollaNix.FlirtChat.Match.Singles;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.AddChatViewActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.ChatInboxActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.ImageViewActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.ViewProfileActivity;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import stubs.server.ChatServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 13: the full-size picture with share, and the chat partner's profile view. */
public class ProfileViewsTest extends AppTestBase {

    /** A picture file the member's record points at; Glide fits it to the view. */
    static String pictureFile() throws Exception {
        // A temporary copy of the app's user_thumb.png, deleted when the JVM exits, so the
        // member's pic is a real local path the image loader can read.
        File f = File.createTempFile("pic", ".png");
        f.deleteOnExit();
        Files.copy(Paths.get("src/main/res/drawable/user_thumb.png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return f.getAbsolutePath();
    }

    static void expectLoaded(ImageView v) {
        BitmapDrawable d = picture(v);
        // The loaded bitmap is fitted to the view, so its width must equal the view's; any other
        // width means the member's picture is not what the view shows.
        assertEquals("the picture, not a stand-in", v.getWidth(), d.getBitmap().getWidth());
    }

    @Test
    public void profilePictureOpensFullSizeSharesAndTheChatShowsTheProfile() throws Exception {
        ChatServer.User me = member("Me Self", "1", "1990-01-01", "Spain");
        ChatServer.User carla = member("Carla Diaz", "2", born(31), "Italy");
        carla.pic = pictureFile();
        server.addFriends(me.id, carla.id);
        signIn(me);

        // A member's card opens the profile with the member's id.
        AddChatViewActivity profile = openProfile(carla);
        // The profile is expected to show the name of the member it was opened for.
        assertEquals("Carla Diaz", text(profile, R.id.user_name));

        click(profile, R.id.user_profile);
        ImageViewActivity image = opened(profile, ImageViewActivity.class);
        expectLoaded(image.findViewById(R.id.chatImageView));
        click(image, R.id.share_click);
        Intent chooser = nextStarted(image);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", share.getAction() + " " + share.getType());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(stream.toString(), new File(stream.getPath()).length() > 0);

        click(profile, R.id.chatFriend_click);
        ChatInboxActivity chat = opened(profile, ChatInboxActivity.class);
        click(chat, R.id.layout_profileClick);
        ViewProfileActivity view = opened(chat, ViewProfileActivity.class);
        assertEquals("Carla Diaz", text(view, R.id.user_name));
        // Carla was seeded with gender 2 and born(31), and shows as "F | 31": a gender letter,
        // then the age.
        assertEquals("F | 31", text(view, R.id.user_gender_age));
        assertEquals("Lives in Italy", text(view, R.id.user_country));
        expectLoaded(view.findViewById(R.id.user_profile));
    }

    @Test
    public void chatsListProfileShowsCountryAndNoAgeWhenThereIsNone() {
        ChatServer.User me = member("Me Self", "1", "1990-01-01", "Spain");
        // An empty birth date, so the profile below can show no age.
        ChatServer.User bruno = member("Bruno Conti", "1", "", "Spain");
        server.addFriends(me.id, bruno.id);

        MainActivity a = openMain(me, 2);
        RecyclerView chats = a.findViewById(R.id.chat_recycler);
        waitFor("the chat", () -> chats.getChildCount() == 1);
        chats.getChildAt(0).findViewById(R.id.user_chatClick).performClick();
        ChatInboxActivity chat = opened(a, ChatInboxActivity.class);
        click(chat, R.id.layout_profileClick);
        ViewProfileActivity view = opened(chat, ViewProfileActivity.class);
        // With no birth date only the gender letter is shown, with no separator and no age.
        assertEquals("M", text(view, R.id.user_gender_age));
        assertEquals("Lives in Spain", text(view, R.id.user_country));
        // No picture: the name's letter tile.
        assertTrue(drawing(picture(view.findViewById(R.id.user_profile))).contains("draw color " + Color.parseColor("#F16364")));
    }
}
