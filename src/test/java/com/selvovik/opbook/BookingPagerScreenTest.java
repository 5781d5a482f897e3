/*
 * Drives the booking flow of MainActivityTest, a ViewPager screen where page 0 is the menu, page 1
 * the choice of speciality, doctor, date and slot, and page 2 the patient form. Each test first
 * registers a user against ClinicServer and stores the returned registration ID in the UserData
 * singleton. choose compares a spinner's complete row list before selecting, so an extra, missing
 * or reordered row fails the test. Each test books on its own day ahead (45, 55, 50), because a
 * booked slot drops out of later slot lists, as the first test's last step shows.
 */
package com.selvovik.opbook;

import static com.selvovik.opbook.AppTestSupport.daysAhead;
import static com.selvovik.opbook.AppTestSupport.visibleTexts;
import static com.selvovik.opbook.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.api.ApiInterface;
import com.selvovik.opbook.modal.UserDetails;
import com.selvovik.opbook.utilities.UserData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookingPagerScreenTest {

    @Test
    public void booksAFreeSlotWithThePrefilledDetailsAndReturnsToTheMenu() throws Exception {
        // System.nanoTime makes the email unique per run; the log check near the end searches for
        // exactly this string.
        String email = "i5.booking." + System.nanoTime() + "@example.com";
        MainActivityTest activity = startLoggedIn(email, "Grace", "Hopper");
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // btnBook on the menu page moves the pager to the choice page, item 1.
        activity.findViewById(R.id.btnBook).performClick();
        assertEquals(1, pager.getCurrentItem());

        // The first row of each list is a prompt (Specialities, Doctor) rather than a choice.
        choose(activity, R.id.deptSpinner, "Pediatrics", "Specialities", "Cardiology", "Dermatology", "Pediatrics");
        choose(activity, R.id.doctSpinner, "Dr. Lucia Rossi", "Doctor", "Dr. Sam Okafor", "Dr. Lucia Rossi");
        pickDate(activity, daysAhead(45));
        // The date button's label becomes the picked date; it is kept to compare after the next
        // dialog is cancelled.
        String date = text(activity, R.id.btnSelectDate);
        activity.findViewById(R.id.btnSelectDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // cancel, not a button press, exercises the dialog's cancel path, which must leave the
        // chosen date unchanged.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a cancelled date dialog keeps the date", date, text(activity, R.id.btnSelectDate));
        // The chosen doctor has three half-hour slots on that day; the middle one is booked.
        choose(activity, R.id.timeSlotSpinner, "15:30-16:00", "15:00-15:30", "15:30-16:00", "16:00-16:30");
        activity.findViewById(R.id.btnNext).performClick();
        assertEquals(2, pager.getCurrentItem());

        // Accepting the "Book for yourself?" offer fills the form with the details given at
        // registration, phone number included.
        prefillOffer().getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(email, text(activity, R.id.txtFieldEmail));
        assertEquals("Grace", text(activity, R.id.txtFieldFirstName));
        assertEquals("Hopper", text(activity, R.id.txtFieldLastName));
        assertEquals("+445550123", text(activity, R.id.txtFieldPhoneNo));

        ((EditText) activity.findViewById(R.id.txtFieldLastName)).setText("");
        // With the last name cleared, booking is refused with a toast that names the missing
        // field.
        activity.findViewById(R.id.btnBookNow).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please Enter Last Name", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.txtFieldLastName)).setText("Hopper");
        activity.findViewById(R.id.btnBookNow).performClick();
        // The booking call runs in the background; waitUntil idles the looper until the success
        // toast shows.
        waitUntil("booking", () -> "Appointment Success".equals(ShadowToast.getTextOfLatestToast()));
        // After a successful booking the pager returns to the menu page.
        assertEquals(0, pager.getCurrentItem());
        // No log message written during the flow may contain the patient's email.
        assertTrue("no patient data in the log", ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains(email)));

        // A second pass for the same department, doctor and day: only the date is picked again.
        // The slot list must now lack 15:30-16:00, the slot just booked.
        activity.findViewById(R.id.btnBook).performClick();
        pickDate(activity, daysAhead(45));
        choose(activity, R.id.timeSlotSpinner, "16:00-16:30", "15:00-15:30", "16:00-16:30");
    }

    @Test
    public void aRecreatedScreenStillOffersThePrefillAfterTheBookingStep() throws Exception {
        startLoggedIn("i12.recreated." + System.nanoTime() + "@example.com", "Ada", "Lovelace");
        // A second screen is built through a controller so that recreate() can be called on it;
        // the instance that startLoggedIn returned is not used here.
        ActivityController<MainActivityTest> screen = Robolectric.buildActivity(MainActivityTest.class, new Intent()).setup();
        screen.get().findViewById(R.id.btnBook).performClick();
        // recreate rebuilds the activity after it has moved to the choice page; every later lookup
        // must use the instance it returns.
        MainActivityTest activity = screen.recreate().get();
        choose(activity, R.id.deptSpinner, "Dermatology", "Specialities", "Cardiology", "Dermatology", "Pediatrics");
        choose(activity, R.id.doctSpinner, "Dr. Mei Chen", "Doctor", "Dr. Mei Chen");
        pickDate(activity, daysAhead(55));
        choose(activity, R.id.timeSlotSpinner, "10:30-11:00", "10:00-10:30", "10:30-11:00", "11:00-11:30");
        activity.findViewById(R.id.btnNext).performClick();
        // The offer's first content line holds the registered first and last name.
        assertEquals("Ada Lovelace", prefillOffer().getContentView().getText().toString().split("\n")[0]);
    }

    @Test
    public void viewBookingsOnTheMenuListsTheRegistrationsBookings() throws Exception {
        MainActivityTest menu = startLoggedIn("i5.bookings." + System.nanoTime() + "@example.com", "Alan", "Turing");
        Calendar day = daysAhead(50);
        // Department 2 with doctor 3 is Dermatology; slot 301 is listed below as 10:00-10:30.
        book(menu, 2, 3, day, 301);
        // Department 3 with doctor 4 is Pediatrics; slot 402 is listed as 08:45-09:00.
        book(menu, 3, 4, day, 402);
        menu.findViewById(R.id.btnViewBookings).performClick();
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(ViewBookingsActivity.class.getName(), next.getComponent().getClassName());

        ViewBookingsActivity bookings = AppTestSupport.start(ViewBookingsActivity.class, next);
        ListView list = (ListView) bookings.findViewById(R.id.deptList);
        // The bookings list fills asynchronously, so its adapter is awaited before it is counted.
        waitUntil("bookings", () -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Rows show the day as d-M-yyyy; AppTestSupport.text builds the same form, with the month
        // counted from 1.
        String date = AppTestSupport.text(day);
        assertEquals(Arrays.asList("Dermatology - Dr. Mei Chen", date + " 10:00-10:30"),
                visibleTexts(list.getAdapter().getView(0, null, list)));
        assertEquals(Arrays.asList("Pediatrics - Dr. Sam Okafor", date + " 08:45-09:00"),
                visibleTexts(list.getAdapter().getView(1, null, list)));
    }

    /** Registers through the app's API client and starts the booking screen as after a login. */
    private static MainActivityTest startLoggedIn(String email, String firstName, String lastName) throws Exception {
        AppTestSupport.server();
        UserDetails user = new UserDetails(firstName, lastName, email, "+445550123", "01-01-1980", "FEMALE", 1);
        ApiInterface api = ApiClient.getClient(ApiClient.getApiURL(), false).create(ApiInterface.class);
        UserData.getInstance().setRegId(api.registerUserDetails(new Gson().toJson(user)).execute().body().getRegistrationId());
        return AppTestSupport.start(MainActivityTest.class, new Intent());
    }

    /**
     * Books through the activity's own methods, skipping the form. slotNo is derived as slotId %
     * 100, so 301 gives 1 and 402 gives 2.
     */
    private static void book(MainActivityTest activity, int deptId, int doctId, Calendar day, int slotId) {
        // Counting toasts lets the wait notice a new toast even when its text matches an earlier
        // success toast.
        int toasts = ShadowToast.shownToastCount();
        activity.saveBookingDetails(deptId, doctId, day.getTime(), slotId, slotId % 100);
        activity.savePatientDetailsAndBook(0, "", "alan@example.com", "Alan", "Turing", "+445550123", "MALE");
        waitUntil("booking", () -> ShadowToast.shownToastCount() > toasts);
        assertEquals("Appointment Success", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Waits for the latest dialog to be a MaterialDialog titled "Book for yourself?", failing
     * after waitUntil's timeout otherwise.
     */
    private static MaterialDialog prefillOffer() {
        waitUntil("prefill offer", () -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && "Book for yourself?"
                .equals(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString()));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the date dialog, sets the day and presses OK, idling after each click so the dialog
     * shows and its listener runs. Calendar.MONTH is zero-based, as updateDate expects, so no +1
     * is needed here.
     */
    private static void pickDate(MainActivityTest activity, Calendar day) {
        activity.findViewById(R.id.btnSelectDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the spinner's adapter and flattens each row's visible texts into one list, which
     * must equal rows. It then selects row by its index in that list.
     */
    private static void choose(MainActivityTest activity, int id, String row, String... rows) {
        Spinner spinner = (Spinner) activity.findViewById(id);
        waitUntil(row, () -> spinner.getAdapter() != null);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            shown.addAll(visibleTexts(spinner.getAdapter().getView(i, null, spinner)));
        }
        assertEquals(Arrays.asList(rows), shown);
        spinner.setSelection(shown.indexOf(row));
        // Idling lets the selection's callbacks run before the caller's next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(MainActivityTest activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
