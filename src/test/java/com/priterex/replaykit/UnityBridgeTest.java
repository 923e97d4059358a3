/*
 * Checks how events reach Unity: the default listener turns each callback into a ReplayKitInternal
 * message, a listener set on the handler takes Unity's place entirely, and the camera preview
 * calls refuse.
 */
package com.priterex.replaykit;

import static com.priterex.replaykit.SystemAnswers.launch;
import static com.priterex.replaykit.SystemAnswers.unityMessages;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.priterex.replaykit.interfaces.IReplayKitListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {

    @Test
    public void eachEventReachesTheReplayKitInternalObject() {
        UnityReplayKitListener unity = new UnityReplayKitListener();
        unity.onPreviewOpened();
        unity.onPreviewClosed();
        // A boolean is sent as its text, true here.
        unity.onPreviewShared(true);
        unity.onRecordingStarted();
        // A null path becomes an empty argument, as the expected list shows.
        unity.onRecordingStopped(null);
        unity.onRecordingFailed("Recording error");

        assertEquals(Arrays.asList(
                "ReplayKitInternal.OnReplayKitPreviewOpened()",
                "ReplayKitInternal.OnReplayKitPreviewClosed()",
                "ReplayKitInternal.OnReplayKitPreviewShared(true)",
                "ReplayKitInternal.OnReplayKitRecordingStarted()",
                "ReplayKitInternal.OnReplayKitRecordingStopped()",
                "ReplayKitInternal.OnReplayKitRecordingFailed(Recording error)"), unityMessages());
    }

    @Test
    public void setListenerReplacesUnityAsTheListener() throws Exception {
        // launch resets the singleton, so the handler here is new and sends to Unity until
        // setListener replaces it.
        launch();
        final List<String> events = new ArrayList<>();
        ReplayKitHandler handler = ReplayKitHandler.getInstance();
        handler.setListener(new IReplayKitListener() {
            @Override public void onPreviewOpened() {}
            @Override public void onPreviewClosed() {}
            @Override public void onPreviewShared(boolean result) {}
            @Override public void onRecordingStarted() { events.add("started"); }
            @Override public void onRecordingStopped(String path) { events.add("stopped " + path); }
            @Override public void onRecordingFailed(String errorMessage) { events.add("failed " + errorMessage); }
        });
        // The handler's own recording callbacks are called straight, standing in for the recorder,
        // and each must be forwarded unchanged.
        handler.onRecordingStarted();
        handler.onRecordingStopped("/a.mp4");
        handler.onRecordingFailed("Recording error");

        assertEquals(Arrays.asList("started", "stopped /a.mp4", "failed Recording error"), events);
        // Nothing reached Unity, so the replaced listener gets no copy.
        assertTrue(unityMessages().isEmpty());
    }

    @Test
    public void cameraPreviewIsNotSupported() throws Exception {
        launch();
        ReplayKitHandler handler = ReplayKitHandler.getInstance();
        // Hiding must not throw though nothing was shown; showing returns false.
        handler.hideCameraPreview();

        assertFalse(handler.showCameraPreviewAt(0, 0));
    }
}
