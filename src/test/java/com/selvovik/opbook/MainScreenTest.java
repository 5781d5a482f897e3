/*
 * Covers MainActivity's single-screen booking form: loading specialities and the pharmacy header,
 * and the offline fallbacks for that header. It also covers the quick-help overlay and choosing
 * speciality, doctor, date and slot, down to the extras passed to PatientBookActivity. Further
 * tests check the guards against continuing with nothing chosen or with a slot left from an
 * earlier choice, and the saved appointments list. Offline cases either point ApiClient.BASE_URL
 * at a refused port or report no active network. goOffline, header and labels are shared with
 * other tests.
 */
package com.selvovik.opbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.NavigationView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.api.ApiInterface;
import com.selvovik.opbook.db.DBHandler;
import com.selvovik.opbook.modal.BookingDetails;
import com.selvovik.opbook.modal.OnlineAppointment;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void loadsSpecialitiesAndPharmacyAndShowsTheSavedPharmacyOffline() {
        final MainActivity activity = AppTestSupport.launch(MainActivity.class);
        final Spinner deptSpinner = (Spinner) activity.findViewById(R.id.deptSpinner);
        // Four rows are a Specialities prompt plus three departments, so this count is only
        // reached once the server's answer is in.
        AppTestSupport.waitUntil("specialities", () -> deptSpinner.getCount() == 4);
        assertEquals("[Specialities, Cardiology, Dermatology, Pediatrics]", labels(deptSpinner));
        AppTestSupport.waitUntil("pharmacy header", () -> header(activity, R.id.pharmacyName).length() > 0);
        assertEquals("Riverside Clinic Pharmacy", header(activity, R.id.pharmacyName));
        assertEquals("pharmacy@clinic-server.example", header(activity, R.id.pharmacyEmail));
        // The pharmacy fetched from the server has also been written to the local database.
        assertEquals("Riverside Clinic Pharmacy", new DBHandler(activity).getPharmacyDetails().getName());

        // With the base URL on a refused port, the header must still fill, from SQLite. finally
        // restores the URL so the rest of this test and later tests use ClinicServer.
        String url = ApiClient.BASE_URL;
        ApiClient.BASE_URL = "http://127.0.0.1:1/rest/";
        try {
            final MainActivity unreachable = AppTestSupport.launch(MainActivity.class);
            AppTestSupport.waitUntil("pharmacy header from SQLite", () -> header(unreachable, R.id.pharmacyName).length() > 0);
        } finally {
            ApiClient.BASE_URL = url;
        }

        // Once no network is reported, the header again comes from SQLite, and the app toasts that
        // Wifi is not connected.
        goOffline();
        final MainActivity offline = AppTestSupport.launch(MainActivity.class);
        AppTestSupport.waitUntil("pharmacy header from SQLite", () -> header(offline, R.id.pharmacyName).length() > 0);
        assertEquals("pharmacy@clinic-server.example", header(offline, R.id.pharmacyEmail));
        assertEquals("Sorry! Wifi is not connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickHelpShowsOnTheFirstStartOnlyHidesOnATouchAndHowToShowsItAgain() {
        MainActivity first = AppTestSupport.launch(MainActivity.class);
        // top_layout is the quick-help overlay; it is visible on the first start.
        View help = first.findViewById(R.id.top_layout);
        assertEquals(View.VISIBLE, help.getVisibility());
        // A single touch-down at (10, 10) must hide it.
        help.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertEquals(View.INVISIBLE, help.getVisibility());

        // A second launch in the same test starts with it hidden, so the hiding outlives the first
        // activity.
        MainActivity again = AppTestSupport.launch(MainActivity.class);
        assertEquals(View.INVISIBLE, again.findViewById(R.id.top_layout).getVisibility());
        // The action_howto menu entry shows the overlay again.
        shadowOf(again).clickMenuItem(R.id.action_howto);
        assertEquals(View.VISIBLE, again.findViewById(R.id.top_layout).getVisibility());
    }

    @Test
    public void bookingChoicesOpenThePatientFormWithEveryExtra() {
        MainActivity activity = withCardiologyChosen();
        final Spinner doct = (Spinner) activity.findViewById(R.id.doctSpinner);
        final Spinner slots = (Spinner) activity.findViewById(R.id.timeSlotSpinner);
        // Position 1 is the first Cardiology doctor, whose doctID is 1.
        assertEquals("[Doctor, Dr. Anna Lind, Dr. Omar Haddad]", labels(doct));
        doct.setSelection(1);
        // doctID and slotID are MainActivity fields read directly, and they are polled until the
        // selection has been handled.
        AppTestSupport.waitUntil("doctor chosen", () -> activity.doctID == 1);

        Calendar day = AppTestSupport.daysAhead(20);
        pickDate(activity, day);
        // That doctor has four quarter-hour slots on the day, with no prompt row.
        AppTestSupport.waitUntil("free slots", () -> slots.getCount() == 4);
        assertEquals("[09:00-09:15, 09:15-09:30, 09:30-09:45, 09:45-10:00]", labels(slots));
        // Position 1, 09:15-09:30, carries slot ID 102.
        slots.setSelection(1);
        AppTestSupport.waitUntil("slot chosen", () -> activity.slotID == 102);

        activity.findViewById(R.id.patDetBtn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PatientBookActivity.class.getName(), next.getComponent().getClassName());
        Bundle extras = next.getExtras();
        assertEquals(1, extras.getInt("deptID"));
        assertEquals(1, extras.getInt("doctID"));
        // appDate is the picked day as d-M-yyyy text.
        assertEquals(AppTestSupport.text(day), extras.getString("appDate"));
        assertEquals(102, extras.getInt("slotID"));
        // slotNo 2 is one more than spinner position 1, and also equals 102 % 100.
        assertEquals(2, extras.getInt("slotNo"));
        assertEquals("Cardiology", extras.getString("dept"));
        assertEquals("Dr. Anna Lind", extras.getString("doct"));
        assertEquals("09:15-09:30", extras.getString("slot"));
    }

    @Test
    public void anotherDoctorOrAFullyBookedDateLeavesNoSlotChosen() throws Exception {
        // Books all of doctor 2's slots, 201 to 203, on the day 31 days ahead, leaving that day
        // fully booked while day 30 stays open.
        Calendar full = AppTestSupport.daysAhead(31);
        ApiInterface api = ApiClient.getClient(ApiClient.getApiURL(), false).create(ApiInterface.class);
        for (int slotID = 201; slotID <= 203; slotID++) {
            BookingDetails booking = new BookingDetails();
            booking.setDoctID(2);
            booking.setSlotID(slotID);
            booking.setAppDate(full.getTime());
            // The responses are not checked; the empty slot list below shows that the bookings
            // took.
            api.saveAppointment(new Gson().toJson(booking)).execute();
        }
        final MainActivity activity = withCardiologyChosen();
        final Spinner doct = (Spinner) activity.findViewById(R.id.doctSpinner);
        final Spinner slots = (Spinner) activity.findViewById(R.id.timeSlotSpinner);
        doct.setSelection(2);
        AppTestSupport.waitUntil("doctor chosen", () -> activity.doctID == 2);
        pickDate(activity, AppTestSupport.daysAhead(30));
        // Picking an open day selects its first free slot, 201, without touching the slot spinner.
        AppTestSupport.waitUntil("slot chosen", () -> activity.slotID == 201);

        pickDate(activity, full);
        // The adapter is required before count 0 is trusted, since an unset adapter also gives 0
        // and the wait would pass before the answer.
        AppTestSupport.waitUntil("no free slot", () -> slots.getAdapter() != null && slots.getCount() == 0);
        // Slot 201 from the previous date must not carry over, so the button refuses.
        activity.findViewById(R.id.patDetBtn).performClick();
        assertEquals("Please select the time", ShadowToast.getTextOfLatestToast());

        pickDate(activity, AppTestSupport.daysAhead(30));
        AppTestSupport.waitUntil("slot chosen", () -> activity.slotID == 201);
        // Switching the doctor after a slot was chosen must clear that slot too.
        doct.setSelection(1);
        AppTestSupport.waitUntil("other doctor chosen", () -> activity.doctID == 1);
        activity.findViewById(R.id.patDetBtn).performClick();
        assertEquals("Please select the time", ShadowToast.getTextOfLatestToast());
        // Neither refusal started an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void patientDetailsWithNothingChosenAsksForTheSpeciality() {
        MainActivity activity = AppTestSupport.launch(MainActivity.class);
        activity.findViewById(R.id.patDetBtn).performClick();
        assertEquals("Please select the speciality", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void myAppointmentsInTheDrawerListsTheSavedAppointments() {
        // Both appointments are written to the local database before launch, and the list must
        // show both.
        DBHandler db = new DBHandler(RuntimeEnvironment.getApplication());
        db.saveAppointment(appointment("Cardiology", "Dr. Anna Lind", "Ann"));
        db.saveAppointment(appointment("Pediatrics", "Dr. Sam Okafor", "Ben"));
        MainActivity activity = AppTestSupport.launch(MainActivity.class);
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_my_app, 0);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AppListActivity.class.getName(), next.getComponent().getClassName());
        AppListActivity list = AppTestSupport.start(AppListActivity.class, next);
        ListView rows = (ListView) list.findViewById(R.id.deptList);
        assertEquals(2, rows.getCount());
        // A row shows department - doctor, then date, slot, two spaces and the patient's first and
        // last name.
        assertEquals("[Cardiology - Dr. Anna Lind, 1-6-2030 09:00-09:15  Ann Lee]",
                AppTestSupport.visibleTexts(rows.getAdapter().getView(0, null, rows)).toString());
        assertEquals("Pediatrics - Dr. Sam Okafor",
                AppTestSupport.visibleTexts(rows.getAdapter().getView(1, null, rows)).get(0));
    }

    /** Starts MainActivity and chooses Cardiology once the specialities are in; returns when its doctors are. */
    private static MainActivity withCardiologyChosen() {
        // Three doctor rows are a Doctor prompt plus Cardiology's two doctors.
        MainActivity activity = AppTestSupport.launch(MainActivity.class);
        final Spinner dept = (Spinner) activity.findViewById(R.id.deptSpinner);
        final Spinner doct = (Spinner) activity.findViewById(R.id.doctSpinner);
        AppTestSupport.waitUntil("specialities", () -> dept.getCount() == 4);
        dept.setSelection(1);
        AppTestSupport.waitUntil("Cardiology's doctors", () -> doct.getCount() == 3);
        return activity;
    }

    private static void pickDate(MainActivity activity, Calendar day) {
        // Unlike the pager test's pickDate, nothing is idled here: the dialog is read right after
        // the click, and the callers' waitUntil runs the looper afterwards.
        activity.findViewById(R.id.button1).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports no active network on the shadow ConnectivityManager for the rest of the calling
        // test.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    static String header(MainActivity activity, int id) {
        // Reads a text from the navigation drawer's first header view.
        View header = ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0);
        return ((TextView) header.findViewById(id)).getText().toString();
    }

    static String labels(Spinner spinner) {
        // visibleTexts of a spinner holds a single entry with all its rows' texts as a list
        // string, e.g. [Doctor, Dr. Anna Lind, Dr. Omar Haddad].
        return AppTestSupport.visibleTexts(spinner).get(0);
    }

    private static OnlineAppointment appointment(String dept, String doct, String firstName) {
        // Date, slot, last name, email and mobile are fixed, so the expected row text depends only
        // on department, doctor and first name.
        OnlineAppointment app = new OnlineAppointment();
        app.setDept(dept);
        app.setDoct(doct);
        app.setAppDateString("1-6-2030");
        app.setSlot("09:00-09:15");
        app.setFirstName(firstName);
        app.setLastName("Lee");
        app.setEmail("lee@example.com");
        app.setMobileNo("5550100");
        return app;
    }
}
