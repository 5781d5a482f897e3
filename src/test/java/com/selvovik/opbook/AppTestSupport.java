package com.selvovik.opbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import clinicserver.ClinicServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared by the tests and the start: the clinic server stand-in, the launcher entries of the
 * manifest, and waiting for the app's background work.
 */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Every test calls this before any screen starts, so the app has the clinic server to talk to.
     */
    public static ClinicServer server() {
        return ClinicServer.start();
    }

    /** The launcher activities that the manifest declares, resolved as a phone's launcher does. */
    public static List<String> launcherActivities() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<String> names = new ArrayList<>();
        // Order follows the package manager's answer. An empty list means the manifest declares no
        // launcher entry.
        for (ResolveInfo info : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
            names.add(info.activityInfo.name);
        }
        return names;
    }

    /** Starts a launcher entry of the manifest. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Class<T> type) {
        // Fails at once if a class is started as a launcher entry that the manifest does not
        // declare, so tests go through the real entry points only.
        assertTrue(type.getName() + " is a launcher entry", launcherActivities().contains(type.getName()));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), type.getName());
        return start(type, intent);
    }

    /** Starts an activity with the intent that the app sent. */
    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned activity is
        // already on screen.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        return controller.get();
    }

    /** Runs the main looper until the condition holds, as the app's tasks and callbacks finish. */
    public static void waitUntil(String what, Callable<Boolean> condition) {
        // Limit of 15 s. The condition is checked after every idle, so a condition that already
        // holds returns without sleeping.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting for " + what);
                }
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(what, e);
        }
    }

    /** Posts to the clinic server stand-in as the app does, and returns the answer's text. */
    public static String post(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token. An empty body makes next() throw
            // NoSuchElementException.
            return in.useDelimiter("\\A").next();
        }
    }

    /** A day from today in the form the app sends, d-M-yyyy. */
    public static Calendar daysAhead(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return day;
    }

    /**
     * Day and month are not zero-padded, and the month is made 1-based: 5 March 2030 gives
     * 5-3-2030.
     */
    public static String text(Calendar day) {
        return day.get(Calendar.DAY_OF_MONTH) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.YEAR);
    }

    /** The texts of the visible TextViews (buttons, spinner rows included) under a view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A hidden or gone view hides its whole subtree, so nothing below it is read.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        // A spinner's rows come from its adapter, not from child views. Every row is built and
        // added as one entry, for example "[Doctor, Dr. Anna Lind]".
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            List<String> items = new ArrayList<>();
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                items.addAll(visibleTexts(spinner.getAdapter().getView(i, null, spinner)));
            }
            texts.add(items.toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts.addAll(visibleTexts(group.getChildAt(i)));
            }
        }
        return texts;
    }
}
