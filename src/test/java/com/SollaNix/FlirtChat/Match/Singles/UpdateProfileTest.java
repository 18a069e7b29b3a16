/*
 * Drives UpdateProfileActivity against the ChatServer from stubs.server. The first test edits each
 * field and first fails an update whose picked file is missing. It then uploads a gallery picture
 * and checks the server record, the prefs and the settings screen after a resume. The second test
 * writes a capture to Constant.pathImage and checks that the upload was scaled. find walks the
 * view tree to reach the dialog's DatePicker. signIn, opened, dialogClick, pickCountry, picked,
 * waitSnackbar, waitFor, file and pref come from AppTestBase.
 */
package com.SollaNix.FlirtChat.Match.Singles;

import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.SollaNix.FlirtChat.Match.Singles.Activity.SettingActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.UpdateProfileActivity;
import com.SollaNix.FlirtChat.Match.Singles.Utils.Constant;
import com.SollaNix.FlirtChat.Match.Singles.Utils.PreferanceManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.ChatServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Job 15: the own-profile form, opened from settings, saved on the server and in the prefs. */
public class UpdateProfileTest extends AppTestBase {

    /**
     * Depth-first and pre-order: the root itself is returned if it matches, otherwise the first
     * match among its children in index order, or null if the subtree holds none.
     */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T t = find(((ViewGroup) root).getChildAt(i), type);
                if (t != null) return t;
            }
        return null;
    }

    @Test
    public void updatesFieldsGenderBirthdayCountryAndGalleryPicture() throws Exception {
        ChatServer.User me = server.addUser("Ann Lee", "ann@x.org", "pw", "2", "1990-01-01", "France");
        signIn(me);
        // Email and gender are stored before SettingActivity is built, so they are already there
        // when it is created.
        PreferanceManager.saveToUserDefaults(context(), "valid_email", me.email);
        PreferanceManager.saveToUserDefaults(context(), "valid_gender", me.gender);
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class).setup();
        click(settings.get(), R.id.update_click);
        UpdateProfileActivity u = opened(settings.get(), UpdateProfileActivity.class);
        // The form opens prefilled with the account's name and email.
        assertEquals(List.of("Ann Lee", "ann@x.org"), List.of(text(u, R.id.user_name), text(u, R.id.user_email)));

        ((EditText) u.findViewById(R.id.user_name)).setText("Ann Marie Lee");
        ((EditText) u.findViewById(R.id.user_phoneNumber)).setText("5550100");
        // Choosing male changes the gender from "2" to "1", as the server and pref checks below
        // expect.
        click(u, R.id.user_male);
        click(u, R.id.user_birthday);
        // updateDate takes a zero-based month, so 1992, 4, 17 is 17 May 1992. The field shows it
        // as "17-5-1992", and the server and prefs store "1992-05-17".
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), DatePicker.class).updateDate(1992, 4, 17);
        // button1 is the dialog's positive button, which delivers the chosen date.
        dialogClick(android.R.id.button1);
        assertEquals("17-5-1992", text(u, R.id.user_birthday));
        click(u, R.id.user_location);
        pickCountry("ital");
        assertEquals("Italy", text(u, R.id.user_location));
        click(u, R.id.user_profile);
        dialogClick(R.id.fab_gallery);
        picked(u, new File(context().getCacheDir(), "gone.png")); // a pick whose file is not there
        click(u, R.id.update_btn);
        waitSnackbar(u, "Updating Fail. Please try again !");
        // After the failure the latest dialog must be closed again, so the form stays usable for
        // the retry below.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        click(u, R.id.user_profile);
        dialogClick(R.id.fab_gallery);
        File photo = file("me.png", true);
        picked(u, photo);

        click(u, R.id.update_btn);
        // waitFor polls until the activity is finishing, which happens only on a successful save.
        waitFor("saved", u::isFinishing);
        ChatServer.User saved = server.user(me.id);
        assertEquals(List.of("Ann Marie Lee", "1", "1992-05-17", "Italy", "5550100"),
                List.of(saved.name, saved.gender, saved.dob, saved.location, saved.mNo));
        // The gallery file reaches the server byte for byte, unlike the camera path below, which
        // is scaled.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), server.file(saved.pic));
        // profile_image must hold the same pic value the server saved, and the other prefs mirror
        // the new fields.
        assertEquals(List.of("Ann Marie Lee", "1", "1992-05-17", "Italy", saved.pic),
                List.of(pref("valid_display_nmae"), pref("valid_gender"), pref("valid_birthday"), pref("valid_location"), pref("profile_image")));
        // Pausing and resuming SettingActivity without recreating it checks that it shows the new
        // name on resume.
        settings.pause().resume();
        assertEquals("Ann Marie Lee", text(settings.get(), R.id.user_name));
    }

    @Test
    public void cameraPictureIsScaledAndUploaded() throws Exception {
        ChatServer.User me = server.addUser("Ann Lee", "ann@x.org", "pw", "2", "1990-01-01", "France");
        signIn(me);
        File shot = new File(Constant.pathImage); // fixed when Constant loaded: keep this test's storage there
        // The file's grandparent becomes the external storage root, so pathImage lies one folder
        // below it. mkdirs creates that folder.
        ShadowEnvironment.setExternalStorageDirectory(shot.getParentFile().getParentFile().toPath());
        shot.getParentFile().mkdirs();
        UpdateProfileActivity u = Robolectric.buildActivity(UpdateProfileActivity.class).setup().get();
        click(u, R.id.user_profile);
        dialogClick(R.id.fab_camera);
        // The capture is written to the fixed path after the camera choice, as a camera app would.
        // picked then gets no file, so the activity must read it from that path.
        Files.copy(file("shot.png", true).toPath(), shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
        picked(u, null);
        click(u, R.id.update_btn);
        waitFor("saved", u::isFinishing);
        BufferedImage sent = ImageIO.read(new ByteArrayInputStream(server.file(server.user(me.id).pic)));
        assertEquals(300, sent.getWidth()); // the 8 px capture, scaled to fit 300 px
    }
}
