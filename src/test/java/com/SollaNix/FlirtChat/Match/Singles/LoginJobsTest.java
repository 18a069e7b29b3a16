/*
 * Exercises email sign-in, sign-up, social sign-in with its personal-info form, the
 * forgotten-password reset and the handling of a reply without status, each against the test chat
 * server through Robolectric. Each test builds a screen, types into its fields and clicks. It then
 * reads a field error set at once, a snackbar it waits for, or the activities the screen started,
 * and finally checks the server's user records and the saved preferences. The private helpers read
 * field errors and collect or wait for started activities. The verify helper runs the
 * forgotten-password dialog through the verification screen up to the intent that opens the reset
 * form.
 */
package com.SollaNix.FlirtChat.Match.Singles;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.SollaNix.FlirtChat.Match.Singles.Activity.ForgetpassActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.LoginActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.MainActivity;
import com.SollaNix.FlirtChat.Match.Singles.Activity.RegistrationActivity;
import com.SollaNix.FlirtChat.Match.Singles.OTPSmsSender.ForgetPhoneNumberActivity;
import com.facebook.login.widget.LoginButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.ChatServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginJobsTest extends AppTestBase {

    private static EditText edit(Activity a, int id) {
        return (EditText) a.findViewById(id);
    }

    /**
     * Gives the field's error text, or null when no error is set, so an empty check shows as its
     * message and an unflagged field as null.
     */
    private static String error(Activity a, int id) {
        CharSequence e = ((TextView) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** The screens started so far (oldest first), after replies in flight have had time to arrive. */
    private static List<String> started(Activity a, long settleMs) throws InterruptedException {
        List<String> started = new ArrayList<>();
        // The loop runs at least once, so a zero settle time still drains what the screen started
        // during setup, as the second sign-in screen relies on.
        long end = System.currentTimeMillis() + settleMs;
        do {
            Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            // Drains every pending start; an intent without a component is skipped.
            for (Intent i; (i = nextStarted(a)) != null; ) {
                // Inserting at the front reverses the order in which the helper hands the intents
                // back.
                if (i.getComponent() != null) started.add(0, i.getComponent().getClassName());
            }
            // Sleeping between idles lets replies from background threads arrive and post their
            // work to the main looper.
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return started;
    }

    /**
     * Only peeks at the next start without consuming it, so started can still collect the same
     * intent afterwards.
     */
    private static void waitStarted(Activity a, Class<?> screen) {
        waitFor(screen.getSimpleName() + " started", () -> {
            Intent i = Shadows.shadowOf(a).peekNextStartedActivity();
            return i != null && i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName());
        });
    }

    /**
     * The login form checks an empty email, then an empty password, then a wrong password, then an
     * unknown email, and only a correct pair signs in.
     */
    @Test
    public void logInWithEmailAndPassword() throws Exception {
        ChatServer.User anna = server.addUser("Anna", "anna@mail.test", "secret1", "2", "1990-05-01", "Norway");
        server.addUser("Ben", "ben@mail.test", "secret2", "1", "1988-01-02", "Chile");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        click(login, R.id.btn_login);
        // Empty-field errors are set on the spot, with no request, so no wait is needed.
        assertEquals("Please enter name..!", error(login, R.id.login_email));
        edit(login, R.id.login_email).setText("anna@mail.test");
        click(login, R.id.btn_login);
        assertEquals("Please enter password..!", error(login, R.id.login_pass));

        // The other account's password fails for this address with the generic invalid message.
        edit(login, R.id.login_pass).setText("secret2");
        click(login, R.id.btn_login);
        waitSnackbar(login, "Invalid email or password..!");
        edit(login, R.id.login_email).setText("nobody@mail.test");
        click(login, R.id.btn_login);
        waitSnackbar(login, "Email not found please register first");
        // A failed sign-in saves no user id; the preference reads as empty.
        assertEquals("", pref("user_id"));

        edit(login, R.id.login_email).setText("anna@mail.test");
        edit(login, R.id.login_pass).setText("secret1");
        click(login, R.id.btn_login);
        waitStarted(login, MainActivity.class);
        // Over a 400 ms settle exactly one screen starts, so a sign-in opens the main screen once.
        assertEquals(Arrays.asList(MainActivity.class.getName()), started(login, 400));
        assertEquals(anna.id, pref("user_id"));
        assertEquals(anna.token, pref("user_token"));
        assertEquals("Anna", pref("valid_display_nmae"));
        assertEquals("Norway", pref("valid_location"));

        // With a user id saved, a fresh login screen goes straight to the main screen and finishes
        // itself.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(Arrays.asList(MainActivity.class.getName()), started(again, 0));
        assertTrue(again.isFinishing());
    }

    @Test
    public void signUpFromTheLoginScreen() throws Exception {
        server.addUser("Anna", "anna@mail.test", "secret1", "2", "1990-05-01", "Norway");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView link = login.findViewById(R.id.register_click);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        RegistrationActivity signUp = opened(login, RegistrationActivity.class);

        edit(signUp, R.id.reg_name).setText("Dora");
        edit(signUp, R.id.reg_email).setText("anna@mail.test");
        edit(signUp, R.id.reg_pass).setText("pw-dora");
        click(signUp, R.id.btn_register);
        // An address already on the server is refused, and no user is made.
        waitSnackbar(signUp, "Email already registered..!");

        edit(signUp, R.id.reg_email).setText("dora@mail.test");
        click(signUp, R.id.btn_register);
        waitStarted(signUp, MainActivity.class);
        ChatServer.User dora = server.userByEmail("dora@mail.test");
        assertEquals("Dora", dora.name);
        assertEquals("pw-dora", dora.password);
        assertEquals(dora.id, pref("user_id"));
        assertEquals(dora.token, pref("user_token"));
        assertEquals("Dora", pref("valid_display_nmae"));
    }

    /**
     * Social sign-in fills the personal-info form from the returned account, and saving it creates
     * the profile with picture, gender, birth date and country.
     */
    @Test
    public void googleAccountFillsThePersonalInfoFormAndSavesTheProfile() throws Exception {
        server.addUser("Anna", "anna@mail.test", "secret1", "2", "1990-05-01", "Norway");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.btn_sign_in);
        Intent signIn = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        // The result extras stand for the signed-in account whose name and email fill the form.
        Shadows.shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra("id", "g-77").putExtra("displayName", "Carla Gomez").putExtra("email", "carla@mail.test"));
        // The personal-info form replaces the login form.
        waitFor("personal info form", () -> login.findViewById(R.id.perosnal_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.login_form).getVisibility());
        assertEquals("Carla Gomez", text(login, R.id.first_name));
        assertEquals("carla@mail.test", text(login, R.id.txt_email));

        // The date is typed day-month-year; it is stored as 1995-03-12, zero-padded and reordered.
        edit(login, R.id.txt_date).setText("12-3-1995");
        click(login, R.id.female_click);
        click(login, R.id.btn_reg);
        // A profile picture is required before the form is sent.
        waitSnackbar(login, "Please select profile picture..!");

        File picture = file("me.png", true);
        click(login, R.id.profile_image);
        Intent pick = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        // The picture request is a chooser whose wrapped intent is a pick action.
        assertEquals(Intent.ACTION_PICK, ((Intent) pick.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Shadows.shadowOf(login).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        click(login, R.id.user_location);
        pickCountry("Norway");
        assertEquals("Norway", text(login, R.id.user_location));
        click(login, R.id.btn_reg);

        waitStarted(login, MainActivity.class);
        ChatServer.User carla = server.userByEmail("carla@mail.test");
        assertEquals("Carla Gomez", carla.name);
        // Choosing female is stored as gender "2".
        assertEquals("2", carla.gender);
        assertEquals("1995-03-12", carla.dob);
        assertEquals("Norway", carla.location);
        // The stored picture must match the picked file byte for byte.
        assertArrayEquals(Files.readAllBytes(picture.toPath()), server.file(carla.pic));
        assertEquals(carla.id, pref("user_id"));
        assertEquals("3", pref("login_type"));
        assertEquals("", pref("loginuser"));
    }

    /**
     * Saving the personal-info form reports only the first missing field: first name, date of
     * birth, gender, email and then country.
     */
    @Test
    public void personalInfoFormChecksItsFieldsInOrder() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.facebook_image);
        Intent fb = Shadows.shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(LoginButton.ACTION_LOGIN, fb.getAction());
        // The returned name extra fills the form's first-name field.
        Shadows.shadowOf(login).receiveResult(fb, Activity.RESULT_OK, new Intent().putExtra("id", "fb-5").putExtra("name", "Eve Lund"));
        waitFor("personal info form", () -> login.findViewById(R.id.perosnal_layout).getVisibility() == View.VISIBLE);
        assertEquals("Eve Lund", text(login, R.id.first_name));

        edit(login, R.id.first_name).setText("");
        click(login, R.id.btn_reg);
        assertEquals("Please enter firstname..!", error(login, R.id.first_name));
        edit(login, R.id.first_name).setText("Eve");
        click(login, R.id.btn_reg);
        assertEquals("Please enter dob..!", error(login, R.id.txt_date));
        edit(login, R.id.txt_date).setText("1-2-1990");
        click(login, R.id.btn_reg);
        // Gender is reported in a snackbar, not as a field error.
        waitSnackbar(login, "Please select gender..!");
        click(login, R.id.male_click);
        click(login, R.id.btn_reg);
        assertEquals("Please enter email..!", error(login, R.id.txt_email));
        edit(login, R.id.txt_email).setText("eve@mail.test");
        click(login, R.id.btn_reg);
        assertEquals("Please select country..!", error(login, R.id.user_location));
        // The account made at sign-in keeps its returned name, since none of the refused saves
        // reached the server.
        assertEquals("Eve Lund", server.user(pref("user_id")).name);
    }

    /**
     * A verified phone number allows a reset only for its own account's address, and a verified
     * email allows a reset once both passwords match, then signs in.
     */
    @Test
    public void forgottenPasswordByEmailOrPhoneResetsAndLogsIn() throws Exception {
        ChatServer.User anna = server.addUser("Anna", "anna@mail.test", "secret1", "2", "1990-05-01", "Norway");
        ChatServer.User ben = server.addUser("Ben", "ben@mail.test", "secret2", "1", "1988-01-02", "Chile");

        Intent byPhone = verify("phone", R.id.phone_click, "+4712345678");
        assertEquals("+4712345678", byPhone.getStringExtra("phone"));
        // The verified number is given to the first account only after verification, so its
        // address is the one the reset must accept.
        anna.mNo = "+4712345678";
        ForgetpassActivity byNumber = Robolectric.buildActivity(ForgetpassActivity.class, byPhone).setup().get();
        edit(byNumber, R.id.forget_email).setText("ben@mail.test"); // not the verified number's account
        edit(byNumber, R.id.forget_pass).setText("fresh-0");
        edit(byNumber, R.id.forget_repass).setText("fresh-0");
        click(byNumber, R.id.btn_forget);
        // The typed address doesn't belong to the account holding the verified number, so the
        // reset is refused.
        waitSnackbar(byNumber, "Please Check Email id!");
        assertEquals("secret2", ben.password);
        Intent byEmail = verify("email", R.id.email_click, "anna@mail.test");
        ForgetpassActivity reset = Robolectric.buildActivity(ForgetpassActivity.class, byEmail).setup().get();

        assertEquals("anna@mail.test", text(reset, R.id.forget_email)); // the verified address, not editable
        assertFalse(reset.findViewById(R.id.forget_email).isEnabled());
        edit(reset, R.id.forget_pass).setText("fresh-1");
        edit(reset, R.id.forget_repass).setText("fresh-2");
        click(reset, R.id.btn_forget);
        // Mismatched passwords are refused before any request changes the account.
        waitSnackbar(reset, "Not match password..!");
        assertEquals("secret1", anna.password);

        edit(reset, R.id.forget_repass).setText("fresh-1");
        click(reset, R.id.btn_forget);
        waitStarted(reset, MainActivity.class);
        assertEquals("fresh-1", anna.password);
        // Only the verified account's password changes.
        assertEquals("secret2", ben.password);
        assertEquals(anna.id, pref("user_id"));
        assertEquals(anna.token, pref("user_token"));
    }

    /**
     * A reply carrying only a message must still close the wait dialog, on email sign-in and on
     * social sign-in alike.
     */
    @Test
    public void aReplyWithoutStatusTakesTheWaitDialogDown() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        edit(login, R.id.login_email).setText("anna@mail.test");
        edit(login, R.id.login_pass).setText("secret1");
        // The next server reply has a message but no status field.
        server.nextReply = Map.of("message", "busy");
        click(login, R.id.btn_login);
        waitFor("the wait dialog gone", () -> !ShadowDialog.getLatestDialog().isShowing());

        // Set again for the second request.
        server.nextReply = Map.of("message", "busy");
        click(login, R.id.btn_sign_in);
        Shadows.shadowOf(login).receiveResult(Shadows.shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("id", "g-77").putExtra("displayName", "Carla Gomez").putExtra("email", "carla@mail.test"));
        // Social sign-in treats the reply as a failure and says so after closing its dialog.
        waitSnackbar(login, "Login Fail !");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** From the login screen's forgotten-password dialog to the reset form, verified by the stand-in. */
    private Intent verify(String via, int choice, String verified) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.forget_click);
        // The choice picks the email or the phone path in the login screen's dialog.
        dialogClick(choice);
        ForgetPhoneNumberActivity verifying = opened(login, ForgetPhoneNumberActivity.class);
        Intent ask = Shadows.shadowOf(verifying).getNextStartedActivityForResult().intent;
        // The verification screen asks by the channel name given in the via extra.
        assertEquals(via, ask.getStringExtra("via"));
        // The result carries the verified value under the same channel name, which the reset form
        // then receives.
        Shadows.shadowOf(verifying).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra(via, verified));
        // Returns the intent that would open the reset form, so callers can build that form with
        // it.
        return nextStarted(verifying, ForgetpassActivity.class);
    }
}
