/*
 * Runs PreviewRecordingActivity on a fixed recording path and checks that it plays that file full
 * screen with the progress bar showing, shows the player again after recreation, finishes on close
 * or back, and shares the file through a chooser.
 */
package com.priterex.replaykit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.VideoView;

import com.mintegral.msdk.nativex.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreviewRecordingActivityTest {

    /**
     * Same folder Helper.getRecordingsFolder builds, so the share test can expect the provider's
     * recordings root; the file itself is never created here.
     */
    private final String path = RuntimeEnvironment.getApplication().getExternalFilesDir(null) + "/Recordings/1.mp4";

    @Before
    public void setUp() throws Exception {
        // Clears FileProvider's cached roots, which the share test needs because its URI is built
        // against this test's files folder.
        SystemAnswers.forgetEarlierTests();
    }

    private Intent previewIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), PreviewRecordingActivity.class)
                .putExtra("path", path);
    }

    private PreviewRecordingActivity start() {
        // setup runs create, start, resume and visible, so the views exist and are laid out before
        // the checks.
        return Robolectric.buildActivity(PreviewRecordingActivity.class, previewIntent()).setup().get();
    }

    @Test
    public void playsTheFileFullScreenWithSpinnerAndControls() {
        PreviewRecordingActivity activity = start();

        VideoView video = (VideoView) activity.findViewById(R.id.mintegral_full_html_vidoview);
        assertEquals("file://" + path, shadowOf(video).getVideoURIString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mintegral_full_html_progress_bar).getVisibility());
        assertTrue((activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    @Test
    public void recreatedFromSavedStateShowsThePlayerAgain() {
        // recreate destroys the activity and rebuilds it with its saved state, so the player must
        // be set up again in the new instance.
        PreviewRecordingActivity activity = Robolectric.buildActivity(PreviewRecordingActivity.class, previewIntent())
                .setup().recreate().get();

        VideoView video = (VideoView) activity.findViewById(R.id.mintegral_full_html_vidoview);
        assertEquals("file://" + path, shadowOf(video).getVideoURIString());
    }

    @Test
    public void closeAndBackFinish() {
        PreviewRecordingActivity activity = start();
        activity.findViewById(R.id.mintegral_full_iv_close).performClick();
        assertTrue(activity.isFinishing());

        activity = start();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void shareOffersTheFileThroughAChooser() {
        PreviewRecordingActivity activity = start();
        activity.findViewById(R.id.mintegral_full_iv_share).performClick();

        // The share click starts the chooser directly, so it is the next started activity; the
        // real send intent travels in EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The path maps to the provider's recordings root, keeping only the file name 1.mp4.
        assertEquals(Uri.parse("content://com.priterex.replaykit.fileprovider/recordings/1.mp4"),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
