/*
 * Drives the booking form in a Robolectric sandbox against the clinic server. Before each test,
 * the server is started and PatientBookActivity is opened for doctor 2, slot 203 (14:40-15:00), on
 * a date 21 days ahead. The book helper fills the four fields and presses the button. freeSlots
 * asks the server directly whether slot 203 is still open, so each test can tell whether a booking
 * reached it.
 */
package com.selvovik.opbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.selvovik.opbook.api.ApiClient;
import com.selvovik.opbook.db.DBHandler;
import com.selvovik.opbook.modal.OnlineAppointment;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PatientBookScreenTest {

    /**
     * The same text serves as the intent extra, as the server query date, and as the expected
     * stored date, so all three must stay in one format.
     */
    private final String date = AppTestSupport.text(AppTestSupport.daysAhead(21));
    private PatientBookActivity activity;

    @Before
    public void openTheFormAsMainActivityDoes() {
        // Gets the server running before the activity is launched.
        AppTestSupport.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PatientBookActivity.class)
                .putExtra("deptID", 1).putExtra("doctID", 2).putExtra("appDate", date)
                .putExtra("slotID", 203).putExtra("dept", "Cardiology").putExtra("doct", "Dr. Omar Haddad")
                .putExtra("slot", "14:40-15:00").putExtra("slotNo", 3);
        activity = AppTestSupport.start(PatientBookActivity.class, intent);
    }

    @Test
    public void anEmptyOrInvalidFieldShowsItsMessageAndSendsNothing() throws Exception {
        // Each call fills all four fields, so only the one bad field differs, and the latest toast
        // names it.
        book("", "Haddad", "omar@example.com", "5550123");
        assertEquals("Please Enter First Name", ShadowToast.getTextOfLatestToast());
        book("Rana", "Haddad", "not-an-email", "5550123");
        assertEquals("Please Enter Valid Email", ShadowToast.getTextOfLatestToast());
        book("Rana", "Haddad", "rana@example.com", "555");
        assertEquals("Please Enter Valid Mobile", ShadowToast.getTextOfLatestToast());

        // No screen was started and slot 203 is still listed as free, so no invalid attempt was
        // saved anywhere.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(freeSlots().contains("\"slotID\":203"));
    }

    @Test
    public void aGoodBookingIsSavedOnTheServerAndInSqliteThenMainActivityOpens() throws Exception {
        book("Rana", "Haddad", "rana@example.com", "5550123");
        // The booking completes asynchronously. peek leaves the intent queued for the get below.
        AppTestSupport.waitUntil("MainActivity again", () -> shadowOf(activity).peekNextStartedActivity() != null);

        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Slot 203 has left the free list, so the server stored the booking.
        assertFalse(freeSlots().contains("\"slotID\":203"));
        // Exactly one stored row is expected: the booking just made.
        List<OnlineAppointment> saved = new DBHandler(activity).getAllAppointments();
        assertEquals(1, saved.size());
        assertEquals("Dr. Omar Haddad", saved.get(0).getDoct());
        assertEquals(date, saved.get(0).getAppDateString());
        assertEquals("14:40-15:00", saved.get(0).getSlot());
        assertEquals("Rana", saved.get(0).getFirstName());
        // Scans every message Robolectric captured from android.util.Log.
        assertTrue("no patient data in the log", ShadowLog.getLogs().stream().noneMatch(log -> log.msg.contains("Rana")));
    }

    private void book(String firstName, String lastName, String email, String mobile) {
        ((EditText) activity.findViewById(R.id.fnameEdtTxt)).setText(firstName);
        ((EditText) activity.findViewById(R.id.lnameEdtTxt)).setText(lastName);
        ((EditText) activity.findViewById(R.id.emailEditTxt)).setText(email);
        ((EditText) activity.findViewById(R.id.mobEdtTxt)).setText(mobile);
        activity.findViewById(R.id.appmntBtn).performClick();
    }

    /**
     * Returns the raw JSON text of doctor 2's free slots on the test date.
     */
    private String freeSlots() throws Exception {
        return AppTestSupport.post(ApiClient.BASE_URL + "getFreeSlots?docID=2&date=" + date);
    }
}
