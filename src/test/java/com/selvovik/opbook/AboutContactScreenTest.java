/*
 * Checks that the About and Contact menu entries show the server's texts and that those texts are
 * saved in the local database. It also checks that both screens still show them once no network is
 * reported. Each screen is opened by clicking the main menu item and starting the activity from
 * the intent MainActivity sent; the test then waits for the screen's text view to fill.
 */
package com.selvovik.opbook;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.selvovik.opbook.db.DBHandler;
import com.selvovik.opbook.modal.AboutAndContact;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutContactScreenTest {

    private static final String ABOUT = "Riverside Clinic is a small outpatient clinic offering cardiology, dermatology and paediatric care.";
    private static final String CONTACT = "Riverside Clinic, 12 River Road. Phone +1 555 0100. Email info@clinic-server.example. Open Sunday to Thursday, 09:00-17:00.";

    @Test
    public void aboutAndContactShowTheServersTextsAndTheSavedOnesOffline() {
        AppTestSupport.server();
        MainActivity main = AppTestSupport.launch(MainActivity.class);
        assertEquals(ABOUT, open(main, R.id.action_about, AboutActivity.class));
        assertEquals(CONTACT, open(main, R.id.action_contact, ContactActivity.class));
        AboutAndContact saved = new DBHandler(main).getAboutUsAndContactUs();
        assertEquals(ABOUT, saved.getAboutUs());
        assertEquals(CONTACT, saved.getContactUs());

        // From here on no active network is reported, yet both screens must show the same texts
        // that DBHandler returned above.
        MainScreenTest.goOffline();
        assertEquals(ABOUT, open(main, R.id.action_about, AboutActivity.class));
        assertEquals(CONTACT, open(main, R.id.action_contact, ContactActivity.class));
    }

    /**
     * Clicks the menu item, starts the screen from MainActivity's next intent, and polls until
     * textView2 is non-empty before returning its text.
     */
    private static String open(MainActivity main, int menuItem, Class<? extends android.app.Activity> screen) {
        shadowOf(main).clickMenuItem(menuItem);
        // next fails unless MainActivity's started intent targets the given screen, so a menu item
        // that opens the wrong activity fails here.
        android.app.Activity activity = AppTestSupport.start(screen, DepartmentsScreenTest.next(main, screen));
        final TextView text = (TextView) activity.findViewById(R.id.textView2);
        AppTestSupport.waitUntil("text", () -> text.getText().length() > 0);
        return text.getText().toString();
    }
}
