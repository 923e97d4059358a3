/*
 * Records through MainActivity's buttons with the microphone already granted and checks the whole
 * path: a virtual display after consent, a scanned mp4 under the recordings folder after stop, the
 * other ways a session ends, and preview, discard and delete of the saved file.
 */
package com.priterex.replaykit;

import static com.priterex.replaykit.SystemAnswers.answerConsent;
import static com.priterex.replaykit.SystemAnswers.click;
import static com.priterex.replaykit.SystemAnswers.idle;
import static com.priterex.replaykit.SystemAnswers.launch;
import static com.priterex.replaykit.SystemAnswers.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.MediaRecorder;
import android.view.Display;

import com.priterex.replaykit.utils.Helper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;

import java.io.File;
import java.util.Arrays;

/** A recording from MainActivity's buttons, with the microphone already granted. */
@RunWith(RobolectricTestRunner.class)
public class RecordingTest {

    private MainActivity activity;
    private ReplayKitHandler handler;

    @Before
    public void setUp() throws Exception {
        activity = launch();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        handler = ReplayKitHandler.getInstance();
    }

    /**
     * With the microphone granted in setUp, the consent request is the first one the start makes.
     */
    private SystemAnswers.Projection record() {
        click(activity, R.id.btn_start_recording);
        return answerConsent(activity, true);
    }

    /** Records, stops, and writes the file that a device's recorder would have left. */
    private String recordAndStop() throws Exception {
        record();
        click(activity, R.id.btn_stop_recording);
        String path = handler.getRecordingPath();
        // Robolectric's recorder writes nothing, so the test makes the file; createNewFile
        // returning true proves the path was free and its folder already existed.
        assertTrue(new File(path).createNewFile());
        return path;
    }

    @Test
    public void startRecordsTheScreenAfterConsent() {
        record();

        assertTrue(handler.isRecording());
        assertEquals(Arrays.asList("ReplayKitInternal.OnReplayKitRecordingStarted()"), unityMessages());
        boolean mirrored = false;
        // The recorder's virtual display is found by its name among all displays, the default one
        // included.
        for (Display display : activity.getSystemService(DisplayManager.class).getDisplays()) {
            mirrored |= "Screen Recording".equals(display.getName());
        }
        assertTrue("virtual display over the recorder", mirrored);
    }

    @Test
    public void stopGivesThePathOfTheScannedMp4() {
        record();
        click(activity, R.id.btn_stop_recording);

        String path = handler.getRecordingPath();
        // The path must lie under the recordings folder and end in .mp4.
        assertTrue(path.startsWith(Helper.getRecordingsFolder() + "/") && path.endsWith(".mp4"));
        assertTrue(unityMessages().contains("ReplayKitInternal.OnReplayKitRecordingStopped(" + path + ")"));
        assertFalse(handler.isRecording());
        assertTrue(handler.isPreviewAvailable());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(path));
        assertTrue("the fragment removes itself", activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void maxDurationEndsTheRecording() {
        record();
        ((MediaRecorder.OnInfoListener) activity.getFragmentManager().getFragments().get(0))
                .onInfo(null, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        idle();

        assertTrue(handler.isPreviewAvailable());
        // Message 0 is the start; message 1 must be the stop carrying an absolute path.
        assertTrue(unityMessages().get(1).startsWith("ReplayKitInternal.OnReplayKitRecordingStopped(/"));
    }

    @Test
    public void theSystemStopOfTheProjectionEndsTheRecording() throws Exception {
        // The callback kept by Projection is the client's own; onStop plays the system ending the
        // capture.
        record().callback.onStop();
        idle();

        assertTrue(handler.isPreviewAvailable());
        assertTrue(unityMessages().get(1).startsWith("ReplayKitInternal.OnReplayKitRecordingStopped(/"));
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
    }

    @Test
    public void recordingPathButtonLogsThePath() throws Exception {
        String path = recordAndStop();
        click(activity, R.id.btn_recording_path);

        // The logged line carries the path reported at stop.
        assertEquals("Recording Path : " + path, ShadowLog.getLogsForTag("MainActivity").get(0).msg);
    }

    @Test
    public void previewOpensTheMp4ThroughTheFileProvider() throws Exception {
        // Before any recording there is nothing to preview, so the call returns false.
        assertFalse(handler.previewRecording());

        String path = recordAndStop();
        click(activity, R.id.btn_preview);

        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        // The file is exposed under the provider's recordings root by its name only.
        assertEquals("content://com.priterex.replaykit.fileprovider/recordings/" + new File(path).getName(),
                view.getData().toString());
        // The viewer gets read access to the content URI through this grant flag.
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("previewRecording ? true", ShadowLog.getLogsForTag("MainActivity").get(0).msg);
    }

    @Test
    public void discardDeletesTheRecordingAndANewStartDoesToo() throws Exception {
        String path = recordAndStop();
        click(activity, R.id.btn_discard);
        // Discard removes the file and forgets its path; a second discard finds nothing and
        // returns false.
        assertFalse(new File(path).exists());
        assertNull(handler.getRecordingPath());
        assertFalse(handler.discardRecording());

        path = recordAndStop();
        // A new start removes the last stopped recording even before consent is answered, and
        // preview turns off.
        click(activity, R.id.btn_start_recording);
        assertFalse(new File(path).exists());
        assertFalse(handler.isPreviewAvailable());
    }

    @Test
    public void deleteAllRemovesTheRecordingsFolder() throws Exception {
        String path = recordAndStop();
        handler.deleteAllRecordings();

        // The recordings folder itself is gone, not just the file.
        assertFalse(new File(path).getParentFile().exists());
    }
}
