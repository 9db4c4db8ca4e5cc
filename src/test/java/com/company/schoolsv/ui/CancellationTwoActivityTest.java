package com.company.schoolsv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.company.schoolsv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CancellationTwoActivityTest {

    @Test
    public void opensInsideTheBaseShellAndBackFinishes() {
        ActivityController<CancellationTwoActivity> controller =
                Robolectric.buildActivity(CancellationTwoActivity.class).setup();
        CancellationTwoActivity activity = controller.get();
        // BaseActivity puts the screen's layout into its content frame, progress overlay hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_pb).getVisibility());
        assertTrue(activity.findViewById(R.id.layout_content).findViewById(R.id.iv_back) != null);
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
