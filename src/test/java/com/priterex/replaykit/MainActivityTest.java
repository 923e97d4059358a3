/*
 * Checks MainActivity's layout and wiring under Robolectric: the radio group holds the three
 * quality choices, each button carries its own listener type, and the availability button logs its
 * answer under the MainActivity tag.
 */
package com.priterex.replaykit;

import static com.priterex.replaykit.SystemAnswers.click;
import static com.priterex.replaykit.SystemAnswers.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void showsTheQualitiesAndWiresEachButtonToItsListener() throws Exception {
        // launch clears singletons from earlier tests first, so the handler starts fresh with this
        // activity.
        MainActivity activity = launch();

        assertEquals(3, activity.radioGroupQuality.getChildCount());
        assertEquals("High", ((RadioButton) activity.findViewById(R.id.radio_btn_high)).getText().toString());
        assertEquals("Medium", ((RadioButton) activity.findViewById(R.id.radio_btn_medium)).getText().toString());
        assertEquals("Low", ((RadioButton) activity.findViewById(R.id.radio_btn_low)).getText().toString());
        int[] buttons = {R.id.btn_availability, R.id.btn_start_recording, R.id.btn_stop_recording,
                R.id.btn_preview, R.id.btn_discard, R.id.btn_recording_path};
        Class<?>[] listeners = {AvailabilityClickListener.class, StartRecordingClickListener.class,
                StopRecordingClickListener.class, PreviewClickListener.class, DiscardClickListener.class,
                RecordingPathClickListener.class};
        // Parallel arrays: buttons[i] must carry an instance of listeners[i]; isInstance also
        // accepts a subclass.
        for (int i = 0; i < buttons.length; i++) {
            assertTrue(listeners[i].isInstance(shadowOf((View) activity.findViewById(buttons[i])).getOnClickListener()));
        }
    }

    @Test
    public void availabilityButtonLogsThatRecordingIsAvailable() throws Exception {
        MainActivity activity = launch();
        click(activity, R.id.btn_availability);

        // Only the first entry under the tag is checked, so any earlier logging under that tag
        // would break the match.
        assertEquals("isAvailable :true", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
    }
}
