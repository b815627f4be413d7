/*
 * Drives the forgot-password and reset-password screens through Robolectric against the shared
 * stub server from ServerTest, checking field errors, toasts and the reset code the server stores.
 * The reset screen is reached only through openLink, which resolves a VIEW intent for the mailed
 * link against the manifest, so a test fails if no activity or the wrong one handles that link.
 * Screens are chained with next, which builds whatever activity the previous one started last, so
 * each step must start exactly the expected screen. The main test ends by signing in with the new
 * password.
 */
package com.lordevo.elmahy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.InputType;
import android.widget.EditText;

import com.lordevo.elmahy.activities.ForgotPasswordActivity;
import com.lordevo.elmahy.activities.LoginActivity;
import com.lordevo.elmahy.activities.ResetPasswordActivity;
import com.lordevo.elmahy.activities.UserTasksActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Forgot password, and reset it from the mailed link. */
public class PasswordTest extends ServerTest {
    private static final String EMAIL = "ahmed.hassan@elmahy.example";

    /**
     * Replaces the whole text of the EditText with that id; the cast fails if the id names another
     * kind of view.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static String fieldError(Activity screen, int id) {
        // Returns the field's error as a String, or null when none is set, so it can be compared
        // with a String literal.
        CharSequence error = ((EditText) screen.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    /** Opens the reset link as the mail app would: the system picks the screen from the manifest. */
    private static ResetPasswordActivity openLink(String code) {
        // An implicit intent with no class set, so which screen opens depends only on the
        // manifest's intent filters.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(StubServer.RESET_LINK + code));
        // Flag 0 asks for the best match among activities; null means no filter accepts the URL.
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0);
        assertNotNull("no screen opens the reset link", target);
        assertEquals(ResetPasswordActivity.class.getName(), target.activityInfo.name);
        // Makes the intent explicit with the resolved component before building the activity from
        // it.
        link.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        return Robolectric.buildActivity(ResetPasswordActivity.class, link).setup().get();
    }

    /**
     * Fills all three fields before the single click, so each call overwrites whatever an earlier
     * attempt left behind.
     */
    private static void reset(ResetPasswordActivity reset, String email, String password, String confirm) {
        type(reset, R.id.et_reset_email, email);
        type(reset, R.id.et_reset_password, password);
        type(reset, R.id.et_reset_confirm_password, confirm);
        click(reset, R.id.btn_reset);
    }

    @Test
    public void forgotPasswordThenResetFromLink() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forgot_password);
        ForgotPasswordActivity forgot = next(login, ForgotPasswordActivity.class);

        type(forgot, R.id.et_forgot_email, "not-an-email");
        click(forgot, R.id.btn_forgot_send);
        assertEquals("Please enter a valid email", fieldError(forgot, R.id.et_forgot_email));
        // The malformed address is refused on the screen, so the server still holds no reset code
        // for the account.
        assertNull(server.resetCode(EMAIL));

        type(forgot, R.id.et_forgot_email, EMAIL);
        click(forgot, R.id.btn_forgot_send);
        // The screen finishes only after the server has answered, so waiting for that comes before
        // reading the toast.
        await(forgot::isFinishing);
        assertEquals("We have sent a password reset link to " + EMAIL + ".", ShadowToast.getTextOfLatestToast());
        assertNotNull(server.resetCode(EMAIL));
        // Finishing the forgot screen must have started the login screen; next fails otherwise.
        next(forgot, LoginActivity.class);

        ResetPasswordActivity reset = openLink(server.resetCode(EMAIL));
        // Three refused attempts follow, each checking one field: a bad email, a five-letter
        // password, then a mismatched confirmation.
        reset(reset, "bad", "newpass1", "newpass1");
        assertEquals("Please enter a valid email", fieldError(reset, R.id.et_reset_email));
        reset(reset, EMAIL, "short", "short");
        assertEquals("The password must have at least 6 characters", fieldError(reset, R.id.et_reset_password));
        reset(reset, EMAIL, "newpass1", "newpass2");
        assertEquals("The passwords do not match", fieldError(reset, R.id.et_reset_confirm_password));

        reset(reset, EMAIL, "newpass1", "newpass1");
        await(reset::isFinishing);
        assertEquals("Your password has been reset. Sign in with the new one.", ShadowToast.getTextOfLatestToast());
        next(reset, LoginActivity.class);
        // Reaching the task list with the new password shows that the reset changed the password
        // tech1 signs in with.
        next(signIn("tech1", "newpass1"), UserTasksActivity.class);
    }

    @Test
    public void eachShowPasswordIconShowsThenHidesItsField() {
        // The code is never sent here, because only the show icons are tapped.
        ResetPasswordActivity reset = openLink("0000");
        // Each pair holds an icon id and the id of the field it toggles.
        int[][] icons = {{R.id.img_show_rest_password, R.id.et_reset_password},
                {R.id.img_show_reset_confirm_password, R.id.et_reset_confirm_password}};
        for (int[] icon : icons) {
            EditText field = reset.findViewById(icon[1]);
            click(reset, icon[0]);
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, field.getInputType());
            // A second tap must bring back masked input, so the icon toggles rather than only
            // revealing.
            click(reset, icon[0]);
            assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
        }
    }

    @Test
    public void wrongResetCodeShowsServerError() {
        // A code that came from no forgot-password request, so the server refuses the reset.
        ResetPasswordActivity reset = openLink("0000");
        reset(reset, EMAIL, "newpass1", "newpass1");
        // Waits on the toast text itself, because the screen does not finish when the reset fails.
        await(() -> "The reset code is invalid or was already used. Ask for a new link.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused reset must start no other screen.
        assertNull(shadowOf(reset).getNextStartedActivity());
    }
}
