package com.selvovik.opbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void startsFromTheLauncherWithItsControlsAndTheQuickHelp() {
        MainActivity activity = AppTestSupport.launch(MainActivity.class);

        assertNotNull(activity.getSupportActionBar());
        for (int id : new int[]{R.id.deptSpinner, R.id.doctSpinner, R.id.timeSlotSpinner}) {
            assertEquals(View.VISIBLE, ((Spinner) activity.findViewById(id)).getVisibility());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.patDetBtn).getVisibility());
        assertEquals(View.VISIBLE, ((RelativeLayout) activity.findViewById(R.id.top_layout)).getVisibility());
    }
}
