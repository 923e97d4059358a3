/*
 * Test helpers that play the platform's part around the plug-in: launch resets static singletons
 * before starting MainActivity, click and idle run posted work, answerConsent and answerMicrophone
 * reply to the next activity started for a result, and unityMessages reads what reached Unity.
 * Consent and microphone answers must come in the order the code asks for them.
 */
package com.priterex.replaykit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Starts the sample app with a new ReplayKitHandler and plays the system's side: the
 * screen-capture consent, the microphone permission dialog and the messages that reach Unity.
 */
final class SystemAnswers {

    /** MainActivity as the launcher starts it, with a handler that takes it as its context. */
    static MainActivity launch() throws Exception {
        forgetEarlierTests();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Singletons outlive a test: the handler keeps its first context, FileProvider its roots. */
    static void forgetEarlierTests() throws Exception {
        // Reflection sets the handler's private INSTANCE to null, so the next getInstance cannot
        // return one from an earlier test.
        Field instance = ReplayKitHandler.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // FileProvider caches its path roots per authority; clearing the cache makes it read them
        // again against this test's folders.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    static void click(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Clicks often post work; idling the main looper runs it before the caller asserts.
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the consent request that must come next; returns the projection when allowed. */
    static Projection answerConsent(Activity activity, boolean allow) {
        // Pops the next activity started for a result; by filterEquals it must match the
        // platform's screen-capture intent in action, data, type, component and categories, extras
        // aside.
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        Intent consent = ((MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE))
                .createScreenCaptureIntent();
        assertTrue("screen-capture consent is asked", request != null && consent.filterEquals(request.intent));
        Projection projection = new Projection();
        Intent data = new Intent();
        Bundle extras = new Bundle();
        // The projection binder goes under the extra key the platform's manager reads from a
        // consent result, so the code gets a MediaProjection backed by Projection.
        extras.putBinder("android.media.projection.extra.EXTRA_MEDIA_PROJECTION", projection);
        data.putExtras(extras);
        shadowOf(activity).receiveResult(request.intent,
                allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED, allow ? data : null);
        idle();
        return projection;
    }

    /** Answers the microphone request that must come next, as the permission dialog does. */
    static void answerMicrophone(Activity activity, boolean grant) {
        IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertTrue("microphone is asked", request != null
                && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(request.intent.getAction()));
        if (grant) {
            // The grant is recorded first so later permission checks agree with the result
            // delivered below.
            shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        }
        Intent data = new Intent();
        data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES,
                new String[]{android.Manifest.permission.RECORD_AUDIO});
        data.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // Names and results travel as extras with RESULT_OK, the shape the system permission
        // screen returns; a denial is a PERMISSION_DENIED entry, not a cancel.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        idle();
    }

    /** Each UnityPlayer.UnitySendMessage so far, as "gameObject.method(argument)". */
    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Entries under the UnityPlayer tag, in the order they were logged.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The system's side of a granted projection; it keeps the callback that stops it. */
    static class Projection extends IMediaProjection.Stub {
        /**
         * Set by start; stays null when the projection was never handed to the code.
         */
        IMediaProjectionCallback callback;

        /**
         * Keeps the callback so a test can call onStop as the system does when it ends the
         * capture.
         */
        @Override public void start(IMediaProjectionCallback callback) { this.callback = callback; }
        @Override public void stop() {}
        @Override public boolean canProjectAudio() { return false; }
        /**
         * Video only: no audio and no secure video, while display flags pass through unchanged.
         */
        @Override public boolean canProjectVideo() { return true; }
        @Override public boolean canProjectSecureVideo() { return false; }
        @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
        @Override public void registerCallback(IMediaProjectionCallback callback) {}
        @Override public void unregisterCallback(IMediaProjectionCallback callback) {}
        @Override public ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
        @Override public int getTaskId() { return -1; }
        @Override public void setLaunchCookie(ActivityOptions.LaunchCookie cookie) {}
        @Override public void setTaskId(int taskId) {}
        @Override public boolean isValid() { return true; }
        @Override public void notifyVirtualDisplayCreated(int displayId) {}
    }
}
