/*
 * Drives the start button through each way it can fail: microphone granted late or denied,
 * screen-capture consent refused, and a recorder error after start. Each case checks the exact
 * messages sent to Unity and that the handler is usable again afterwards.
 */
package com.priterex.replaykit;

import static com.priterex.replaykit.SystemAnswers.answerConsent;
import static com.priterex.replaykit.SystemAnswers.answerMicrophone;
import static com.priterex.replaykit.SystemAnswers.click;
import static com.priterex.replaykit.SystemAnswers.idle;
import static com.priterex.replaykit.SystemAnswers.launch;
import static com.priterex.replaykit.SystemAnswers.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.media.MediaRecorder;
import android.provider.Settings;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Failures reach Unity with their message, and the next start works. */
@RunWith(RobolectricTestRunner.class)
public class RecordingFailureTest {

    private static final String STARTED = "ReplayKitInternal.OnReplayKitRecordingStarted()";

    private MainActivity activity;
    private ReplayKitHandler handler;

    @Before
    public void setUp() throws Exception {
        activity = launch();
        handler = ReplayKitHandler.getInstance();
    }

    /**
     * Builds the failure message from a string resource through the activity's resources, so it
     * matches the text the code sends.
     */
    private String failure(int message) {
        return "ReplayKitInternal.OnReplayKitRecordingFailed(" + activity.getString(message) + ")";
    }

    @Test
    public void microphoneGrantedAfterTheRequestStartsTheRecording() {
        // The microphone is not granted yet, so the start asks for it first and for consent
        // second; answering in the other order fails the helpers' assertions.
        click(activity, R.id.btn_start_recording);
        answerMicrophone(activity, true);
        answerConsent(activity, true);

        assertTrue(handler.isRecording());
        assertEquals(Arrays.asList(STARTED), unityMessages());
    }

    @Test
    public void microphoneDeniedReportsItAndEnableOpensTheAppSettings() {
        click(activity, R.id.btn_start_recording);
        answerMicrophone(activity, false);

        // Exactly one message: the denial is the only event Unity sees.
        assertEquals(Arrays.asList(failure(R.string.mintegral_full_tv_display_description)), unityMessages());
        // Found by the design library's own id for a snackbar's action view.
        TextView enable = (TextView) activity.findViewById(android.support.design.R.id.snackbar_action);
        assertEquals("ENABLE", enable.getText().toString());
        enable.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen opens on this app's own package.
        assertEquals("package:com.priterex.replaykit", settings.getDataString());
    }

    @Test
    public void consentDeniedReportsItAndTheNextStartAsksAgain() {
        // With the microphone granted before the click, the consent request is the first one the
        // start makes.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(activity, R.id.btn_start_recording);
        answerConsent(activity, false);

        assertEquals("Permission denied for screen capture", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(failure(R.string.mintegral_full_tv_feeds_star)), unityMessages());
        // A stop after a refused consent must not throw, and the following start has to ask for
        // consent again instead of reusing the refusal.
        click(activity, R.id.btn_stop_recording);
        click(activity, R.id.btn_start_recording);
        answerConsent(activity, true);
        assertTrue(handler.isRecording());
    }

    @Test
    public void aRecorderErrorReportsItAndEndsTheSession() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(activity, R.id.btn_start_recording);
        answerConsent(activity, true);
        ((MediaRecorder.OnErrorListener) activity.getFragmentManager().getFragments().get(0))
                .onError(null, MediaRecorder.MEDIA_RECORDER_ERROR_UNKNOWN, 0);
        // Idling runs any work the error queued on the main looper before the checks.
        idle();

        assertEquals(Arrays.asList(STARTED, failure(R.string.mintegral_full_iv_close)), unityMessages());
        assertFalse(handler.isRecording());
        assertTrue(activity.getFragmentManager().getFragments().isEmpty());
        // A stop after the session has ended must complete without an exception.
        click(activity, R.id.btn_stop_recording);
    }
}
