/*
 * Follows the browse path from the navigation drawer through the department list and a
 * department's doctors to a doctor's portfolio with experience and education lists. Each step
 * checks the rows built from ClinicServer's answers. Further tests check the failure toast for a
 * refused connection or an error status, and that a reused doctor row gets no photo loaded for
 * another position. Another checks that the portfolio lists are tall enough on an xxhdpi screen.
 * next and row are package-visible and used by other tests too.
 */
package com.selvovik.opbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selvovik.opbook.api.ApiClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DepartmentsScreenTest {

    /**
     * Runs before each test so every screen started here can reach ClinicServer.
     */
    @Before
    public void startServer() {
        AppTestSupport.server();
    }

    @Test
    public void departmentsLeadToTheirDoctorsAndADoctorsPortfolio() {
        MainActivity main = AppTestSupport.launch(MainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_depts, 0);
        // Robolectric does not start the activity an intent asks for, so next takes the intent
        // MainActivity sent and the screen is started from it by hand.
        DeptListActivity depts = AppTestSupport.start(DeptListActivity.class, next(main, DeptListActivity.class));
        final ListView deptList = (ListView) depts.findViewById(R.id.deptList);
        AppTestSupport.waitUntil("departments", () -> deptList.getAdapter() != null);
        assertEquals("[Cardiology]", row(deptList, 0).toString());
        assertEquals("[Pediatrics]", row(deptList, 2).toString());

        shadowOf(deptList).performItemClick(0);
        Intent toDoctors = next(depts, DoctListActivity.class);
        // The first department sends ID 1 under deptID; getIntExtra returns the default 0 if the
        // extra is missing.
        assertEquals(1, toDoctors.getIntExtra("deptID", 0));
        DoctListActivity doctors = AppTestSupport.start(DoctListActivity.class, toDoctors);
        final ListView doctList = (ListView) doctors.findViewById(R.id.deptList);
        AppTestSupport.waitUntil("doctors", () -> doctList.getAdapter() != null);
        // Department 1, Cardiology, has two doctors.
        assertEquals(2, doctList.getCount());
        final View first = doctList.getAdapter().getView(0, null, doctList);
        // A doctor row shows name, department and license code, in that order.
        assertEquals("[Dr. Anna Lind, Cardiology, LIC-CAR-001]", AppTestSupport.visibleTexts(first).toString());
        assertEquals("Dr. Omar Haddad", row(doctList, 1).get(0));
        // The photo arrives after the texts; the wait polls until the ImageView holds a bitmap.
        AppTestSupport.waitUntil("photo", () ->
                ((ImageView) first.findViewById(R.id.list_image1)).getDrawable() instanceof BitmapDrawable);

        shadowOf(doctList).performItemClick(0);
        final DoctPortfolioActivity portfolio = AppTestSupport.start(DoctPortfolioActivity.class,
                next(doctors, DoctPortfolioActivity.class));
        final ListView experience = (ListView) portfolio.findViewById(R.id.expList);
        AppTestSupport.waitUntil("portfolio", () -> experience.getAdapter() != null);
        assertEquals("Dr. Anna Lind", ((TextView) portfolio.findViewById(R.id.doctorname)).getText().toString());
        assertEquals("Heart Failure", ((TextView) portfolio.findViewById(R.id.subSpeciality)).getText().toString());
        assertEquals("+1 555 0211", ((TextView) portfolio.findViewById(R.id.mobile)).getText().toString());
        // Experience rows show the facility, then start - end; an open end date reads Present.
        assertEquals("[City General Hospital, 01-09-2008 - 31-08-2014]", row(experience, 0).toString());
        assertEquals("[Riverside Clinic, 01-09-2014 - Present]", row(experience, 1).toString());
        ListView education = (ListView) portfolio.findViewById(R.id.eduList);
        assertEquals("[MBBS, 2006]", row(education, 0).toString());
        assertEquals("[MD Cardiology, 2010]", row(education, 1).toString());
        AppTestSupport.waitUntil("portrait", () ->
                ((ImageView) portfolio.findViewById(R.id.list_image1)).getDrawable() instanceof BitmapDrawable);
        assertTrue(portfolio.getSupportActionBar() != null);
    }

    @Test
    public void aRefusedConnectionOrAnErrorStatusIsToldAsNoResponse() {
        // Port 1 on localhost refuses the connection, while /nothere/ on the server's port answers
        // with an error status. Both must produce the same toast.
        noResponse("http://127.0.0.1:1/rest/", DeptListActivity.class, new Intent());
        noResponse("http://127.0.0.1:6065/nothere/", DeptListActivity.class, new Intent());
        // Each screen gets the extra it reads: deptID for the doctor list, doctID for the
        // portfolio.
        noResponse("http://127.0.0.1:6065/nothere/", DoctListActivity.class, new Intent().putExtra("deptID", 1));
        noResponse("http://127.0.0.1:6065/nothere/", DoctPortfolioActivity.class, new Intent().putExtra("doctID", 1));
    }

    @Test
    public void aRecycledDoctorRowShowsNoOtherDoctorsPhoto() {
        DoctListActivity doctors = AppTestSupport.start(DoctListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctListActivity.class).putExtra("deptID", 1));
        final ListView list = (ListView) doctors.findViewById(R.id.deptList);
        AppTestSupport.waitUntil("doctors", () -> list.getAdapter() != null);
        // Row 0's view is reused for row 1 before row 0's photo can arrive. Once a fresh row 0
        // shows its photo, the reused view must still hold no bitmap, so the late photo did not
        // land in the view now showing row 1.
        View recycled = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, recycled, list);
        final View later = list.getAdapter().getView(0, null, list);
        AppTestSupport.waitUntil("photo", () -> photo(later) instanceof BitmapDrawable);
        assertFalse(photo(recycled) instanceof BitmapDrawable);
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void portfolioListsShowEveryRowOnADenseScreen() {
        DoctPortfolioActivity portfolio = AppTestSupport.start(DoctPortfolioActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DoctPortfolioActivity.class).putExtra("doctID", 1));
        final ListView experience = (ListView) portfolio.findViewById(R.id.expList);
        AppTestSupport.waitUntil("portfolio", () -> experience.getAdapter() != null);
        for (int id : new int[] {R.id.expList, R.id.eduList}) {
            ListView list = (ListView) portfolio.findViewById(id);
            View row = list.getAdapter().getView(0, null, list);
            // Each first row is measured 1080 px wide with UNSPECIFIED height, so it takes its
            // natural height.
            row.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            // The list's fixed height must fit every row, e.g. two rows of 150 px need at least
            // 300.
            assertTrue(list.getLayoutParams().height >= list.getCount() * row.getMeasuredHeight());
        }
    }

    private static Drawable photo(View row) {
        return ((ImageView) row.findViewById(R.id.list_image1)).getDrawable();
    }

    /**
     * Points BASE_URL at baseUrl only while the screen starts and the toast is awaited. finally
     * restores it even if the wait times out, so later tests reach ClinicServer. ShadowToast.reset
     * clears earlier toasts so the wait sees only this screen's toast.
     */
    private static void noResponse(String baseUrl, Class<? extends Activity> screen, Intent intent) {
        String before = ApiClient.BASE_URL;
        ApiClient.BASE_URL = baseUrl;
        ShadowToast.reset();
        try {
            AppTestSupport.start(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen));
            AppTestSupport.waitUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            ApiClient.BASE_URL = before;
        }
        assertEquals("Sorry! No response from server, please try after some time", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fails unless the next started intent targets expected. getNextStartedActivity also removes
     * that intent from the queue, so each call sees a newer one.
     */
    static Intent next(android.app.Activity from, Class<?> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds a fresh view for position and returns its visible texts in view order.
     */
    static java.util.List<String> row(ListView list, int position) {
        return AppTestSupport.visibleTexts(list.getAdapter().getView(position, null, list));
    }
}
