/*
 * Walks RegisterUserActivity through sign-up and login against the shared clinic server. The first
 * test starts from a fresh email and goes through the details form, the date-of-birth dialog, the
 * OTP step with a wrong code and a resend, and the password step with a mismatch, ending on the
 * login form. The second test sets up a finished account through the API, then checks that only
 * the right password logs in and opens a screen with two tabs. The helpers drain the main looper
 * after each action, and snackbar also waits for each message to time out, because Snackbars queue
 * across tests.
 */
package com.selvovik.opbook;

import static com.selvovik.opbook.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.api.ApiInterface;
import com.selvovik.opbook.modal.UserDetails;
import com.selvovik.opbook.utilities.UserData;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;

import clinicserver.ClinicServer;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RegisterUserScreenTest {

    private final ClinicServer server = AppTestSupport.server();

    @Test
    public void aNewEmailRegistersWithOtpAndPasswordUpToTheLoginForm() {
        // nanoTime makes the email unique, so it is never one already registered on the long-lived
        // server.
        String email = "i5.register." + System.nanoTime() + "@example.com";
        RegisterUserActivity activity = AppTestSupport.launch(RegisterUserActivity.class);
        type(activity, R.id.txtFieldEmail, email);
        click(activity, R.id.btnCheckEmailAndContinue);
        waitUntil("details form", () -> activity.findViewById(R.id.formDetails).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.formEmail).getVisibility());
        assertEquals(email, text(activity, R.id.txtFieldEmailDetail));

        // With every detail empty, the first name is the first field checked.
        click(activity, R.id.btnRegisterUser);
        snackbar(activity, "Please enter First name.");
        type(activity, R.id.txtFieldFirstName, "Ada");
        type(activity, R.id.txtFieldLastName, "Byron");
        type(activity, R.id.txtFieldPhoneNo, "5550199");
        click(activity, R.id.btnRegisterUser);
        snackbar(activity, "please enter your date of birth");
        // No OTP exists for the email yet, so nothing was sent while validation failed.
        assertNull(server.otpFor(email));

        click(activity, R.id.btnSelectDOB);
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero: 2 is March, so 7 March 1990 shows as 07-03-1990.
        dob.getDatePicker().updateDate(1990, 2, 7);
        dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the date-set callback, which fills txtDateOfBirth.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("07-03-1990", text(activity, R.id.txtDateOfBirth));
        click(activity, R.id.btnRegisterUser);
        // The OTP form is checked only after this dialog is accepted.
        confirm("Registration Complete");
        assertEquals(View.GONE, activity.findViewById(R.id.formDetails).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.formOtp).getVisibility());

        // A single digit, which cannot be the issued code.
        type(activity, R.id.txtFieldOtp, "0");
        click(activity, R.id.btnCheckOtp);
        snackbar(activity, "Invalid OTP");
        click(activity, R.id.btnResendOtp);
        confirm("Resend OTP");
        // otpFor gives the current code, which after the resend is the new one.
        type(activity, R.id.txtFieldOtp, server.otpFor(email));
        click(activity, R.id.btnCheckOtp);
        snackbar(activity, "OTP verified.");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.formPassword).getVisibility());
        assertEquals(email, text(activity, R.id.txtEmailTitle));

        type(activity, R.id.txtFieldPwd, "secret-1");
        type(activity, R.id.txtFieldConfirmPwd, "secret-2");
        click(activity, R.id.btnCreatePassword);
        snackbar(activity, "Password mismatch. Please Correct the password.");
        type(activity, R.id.txtFieldConfirmPwd, "secret-1");
        click(activity, R.id.btnCreatePassword);
        snackbar(activity, "Password created");
        // A finished registration ends on the login form, not on the booking screen.
        assertLoginForm(activity);

    }

    @Test
    public void aRegisteredEmailGoesToLoginWhereOnlyTheRightPasswordOpensTheBookingScreen() throws Exception {
        String email = "i5.login." + System.nanoTime() + "@example.com";
        UserDetails user = new UserDetails("Ada", "Byron", email, "+915550199", "07-03-1990", "FEMALE", 1);
        // Builds the account directly through the API, with no UI, so this test covers only login.
        ApiInterface api = ApiClient.getClient(ApiClient.getApiURL(), false).create(ApiInterface.class);
        Integer regId = api.registerUserDetails(new Gson().toJson(user)).execute().body().getRegistrationId();
        // The OTP must be verified before savePasswordForUser, or the password is refused.
        api.checkWithOTP(server.otpFor(email), regId).execute();
        api.savePasswordForUser(regId, "secret-1").execute();
        // Clears any id left in the singleton, so the check against regId below shows that login
        // set it.
        UserData.getInstance().setRegId(null);

        RegisterUserActivity activity = AppTestSupport.launch(RegisterUserActivity.class);
        type(activity, R.id.txtFieldEmail, email);
        click(activity, R.id.btnCheckEmailAndContinue);
        snackbar(activity, "Email Exists. Please Login.");
        assertLoginForm(activity);
        type(activity, R.id.txtFieldPassword, "secret-2");
        click(activity, R.id.btnCheckEmailAndContinue);
        snackbar(activity, "Invalid email or password");
        // A wrong password starts no activity.
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.txtFieldPassword, "secret-1");
        click(activity, R.id.btnCheckEmailAndContinue);
        // Login answers asynchronously, and the activity finishes once it succeeds.
        waitUntil("login", activity::isFinishing);
        // waited out here too: SnackbarManager outlives the test and would hold the next test's first
        // message behind this one
        snackbar(activity, "Login Success");
        // The prefix covers both passwords typed.
        assertTrue("no password in the log", ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("secret-")));
        assertEquals(regId, UserData.getInstance().getRegId());
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The started class must be MainActivityTest.
        assertEquals(MainActivityTest.class.getName(), next.getComponent().getClassName());
        // Starts that activity with the very intent the login produced, so any extras it carries
        // reach it.
        MainActivityTest main = AppTestSupport.start(MainActivityTest.class, next);
        assertTrue(AppTestSupport.visibleTexts(main.findViewById(R.id.viewPager))
                .containsAll(Arrays.asList("Book Appointment", "View Bookings")));
    }

    /**
     * The login form is the email form with the password field shown, and both the title and the
     * button read Login.
     */
    private static void assertLoginForm(Activity activity) {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.formEmail).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtLayoutPwd).getVisibility());
        assertEquals("Login", text(activity, R.id.txtWelcome));
        assertEquals("Login", text(activity, R.id.btnCheckEmailAndContinue));
    }

    /**
     * Waits for the message, then lets its Snackbar time out: SnackbarManager holds a queued Snackbar
     * only weakly, and Robolectric's frequent garbage collections drop it before its turn.
     */
    private static void snackbar(Activity activity, String message) {
        waitUntil(message, () -> {
            // The view is null until a Snackbar is on screen.
            TextView shown = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
            return shown != null && message.equals(shown.getText().toString());
        });
        // Four seconds of main-looper time outlast the Snackbar's display, so it is dismissed and
        // the next queued one can show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /**
     * Waits for a MaterialDialog with that title, presses its positive button, and then runs the
     * work that click posts.
     */
    private static void confirm(String title) {
        // The latest dialog can be a different kind, such as the date picker, so its type is
        // checked before the cast.
        waitUntil(title, () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && title.equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Idling runs work posted to the main thread, but replies from the server still need
     * waitUntil.
     */
    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
