package com.selvovik.opbook;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (see README): runs the app in its host here, Robolectric, against the clinic server
 * stand-in. Each launcher entry of the manifest is started, its first server calls are let finish,
 * and what it shows is printed and saved as target/screens/NAME.png. Not a test: surefire runs it
 * only when named with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        AppTestSupport.server();
        for (String name : AppTestSupport.launcherActivities()) {
            Activity activity = AppTestSupport.launch(Class.forName(name).asSubclass(Activity.class));
            String shown = settle(activity);
            show(activity.getClass().getSimpleName(), activity, shown);
            // Only a screen with a drawer gets a second screenshot with the drawer open. Passing
            // false skips the animation, so the drawn state is final.
            DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
            if (drawer != null) {
                drawer.openDrawer(GravityCompat.START, false);
                show(activity.getClass().getSimpleName() + "-drawer", activity, settle(activity));
            }
        }
    }

    /** Lets the looper run until what the screen shows has not changed for a second. */
    private static String settle(Activity activity) throws InterruptedException {
        String shown = "";
        // Stops once the text has stayed the same for 1 s, or after 20 s in all. It returns
        // whatever was shown last, even if the screen never settled.
        long stableSince = System.currentTimeMillis();
        long end = stableSince + 20000;
        while (System.currentTimeMillis() - stableSince < 1000 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String now = AppTestSupport.visibleTexts(activity.getWindow().getDecorView()).toString();
            if (!now.equals(shown)) {
                shown = now;
                stableSince = System.currentTimeMillis();
            }
            // Sleeping lets the app's background threads post their results to the looper before
            // the next idle.
            Thread.sleep(50);
        }
        return shown;
    }

    private static void show(String name, Activity activity, String shown) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " shows: " + shown);
        // Needs a laid-out root, because createBitmap throws on a width or height of zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens on the first run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + name + " screenshot: " + file.getPath());
    }
}
