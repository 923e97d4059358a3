/*
 * Lazily created singleton that fronts screen recording for callers such as the demo buttons and
 * Unity. startRecording creates a ScreenRecorderFragment on the current activity, registers itself
 * as the fragment's IRecordingListener and starts capture. The fragment reports back through the
 * three callbacks, which store the finished file path and relay each event to an
 * IReplayKitListener, by default the Unity one. The stored path then backs preview, discard and
 * path queries. screenRecorderFragment is set only between a launch and its stop or failure, so
 * each new recording builds a fresh fragment.
 */
package com.priterex.replaykit;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.mintegral.msdk.nativex.R;
import com.priterex.replaykit.interfaces.IRecordingListener;
import com.priterex.replaykit.interfaces.IReplayKitListener;
import com.priterex.replaykit.utils.Helper;

import java.io.File;

public class ReplayKitHandler implements IRecordingListener {

    // Recording path
    private String mRecordingPath;

    // Recording fragment
    private ScreenRecorderFragment screenRecorderFragment;

    // Replay Kit Listener
    private IReplayKitListener mListener;

    // Common fields
    private Context mContext;
    private static String TAG = "ReplayKitHandler";

    // Factory method
    public static ReplayKitHandler getInstance() {
        if (ReplayKitHandler.INSTANCE == null) {
            INSTANCE = new ReplayKitHandler();
        }

        return INSTANCE;
    }

    // Singleton implementation
    private static ReplayKitHandler INSTANCE;

    // Setter
    public void setListener(IReplayKitListener listener) {
        mListener = listener;
    }

    // Constructor
    private ReplayKitHandler() {
        // The context is captured once, at the first getInstance(), and reused for resource
        // strings and the FileProvider URI.
        mContext = Helper.getCurrentContext();
        setListener(new UnityReplayKitListener());
    }

    public boolean isRecordingApiAvailable()
    {
        boolean available = false;

        // MediaProjection, which the fragment relies on, exists from API 21 (Lollipop), so older
        // devices report unavailable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            available = true;
        }

        return available;
    }

    /** Recording **/
    public void startRecording(boolean enableMicrophone, int recorderQuality, float bitRateFactor) {
        if(isRecordingApiAvailable()) {
            if (screenRecorderFragment == null) {
                // The fragment is added through a committed transaction and may not be attached
                // yet; in that case it defers the actual start to its onAttach.
                LaunchScreenRecordingFragment();
            }

            // Deletes the previous recording's file and clears its path, so only the latest
            // recording is kept and isPreviewAvailable turns false until this one stops.
            discardRecording();

            // Quality is inverted before it reaches the fragment, so 0 becomes 6 and 2 becomes 4.
            screenRecorderFragment.startRecording(enableMicrophone, (6 - recorderQuality), bitRateFactor);
        }
        else
        {
            // API below 21 not supported
            if(mListener != null) {
                mListener.onRecordingFailed(mContext.getResources().getString(R.string.mintegral_full_tv_display_title));
            }
        }
    }

    public void stopRecording() {
        if(isRecordingApiAvailable()) {
            if (screenRecorderFragment != null) {
                screenRecorderFragment.stopRecording();

                // Cleared here right away; onRecordingStopped, called synchronously from the
                // fragment's stopRecording, clears it as well.
                screenRecorderFragment = null;
            }
        }
        else{
            // API below 21 not supported
            if(mListener != null) {
                mListener.onRecordingFailed(mContext.getResources().getString(R.string.mintegral_full_tv_display_title));
            }
        }
    }

    public boolean isRecording() {
        boolean isRecording = false;

        if (screenRecorderFragment != null) {
            isRecording = screenRecorderFragment.isRecording();
        }

        return isRecording;
    }

    public boolean isPreviewAvailable() {
        boolean available = false;

        // Only the stored path is checked, not whether the file still exists on disk.
        if (mRecordingPath != null) {
            available = true;
        }

        return available;
    }

    public boolean showCameraPreviewAt(int normalizedX, int normalizedY) {
        // Not supported
        return false;
    }
    public void hideCameraPreview() {
        // Not supported
    }

    /** Preview **/
    public boolean previewRecording() {
        boolean previewDisplayed = false;

        if(isRecordingApiAvailable()) {
            if (mRecordingPath != null) {
                // The viewer is started from the current context on its UI thread, so that context
                // must be an Activity or the cast fails.
                final Context context = Helper.getCurrentContext();
                final File recording = new File(mRecordingPath);

                Uri videoFileUri = FileProvider.getUriForFile(
                        mContext,
                        Helper.getFileProviderAuthorityName(), recording);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(videoFileUri, "video/mp4");
                // The read grant lets the external viewer open the FileProvider content URI.
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(MediaStore.EXTRA_FINISH_ON_COMPLETION, false);

                Runnable runIntent = new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);

                    }
                };
                ((Activity) context).runOnUiThread(runIntent);


                // True means the viewer launch was posted, not that it has opened.
                previewDisplayed = true;
            } else {
                Log.e(TAG, "No recording found!");
            }
        }

        return previewDisplayed;
    }

    public boolean discardRecording() {
        boolean isDiscarded = false;

        if(isRecordingApiAvailable()) {
            if (mRecordingPath != null) {
                File file = new File(mRecordingPath);

                // The path is cleared and true is returned even when the file was already gone.
                if (file.exists()) {
                    file.delete();
                }

                mRecordingPath = null;

                isDiscarded = true;
            }
        }

        return isDiscarded;
    }

    public String getRecordingPath() {
        return mRecordingPath;
    }

    public void deleteAllRecordings() {
        // Remove all locally saved recordings from device
        Helper.deleteFolder(Helper.getRecordingsFolder());
    }

    /** Private methods **/
    private void LaunchScreenRecordingFragment() {
        // Create and show screen recorder
        screenRecorderFragment = new ScreenRecorderFragment();
        // Adding the fragment to the current activity's content container gives it lifecycle
        // callbacks and lets it launch permission and capture requests. The listener is set before
        // commit, so no callback can arrive without it.
        FragmentTransaction fragmentTransaction = ((Activity) Helper.getCurrentContext()).getFragmentManager().beginTransaction();
        fragmentTransaction.add(android.R.id.content, screenRecorderFragment);
        screenRecorderFragment.setListener(this);
        fragmentTransaction.commit();
    }

    /** Callbacks **/
    @Override
    public void onRecordingStarted(){
        if(mListener != null){
            mListener.onRecordingStarted();
        }
    }

    @Override
    public void onRecordingStopped(String recordingPath){
        // Kept until it is discarded or replaced; this path backs isPreviewAvailable,
        // previewRecording and getRecordingPath.
        mRecordingPath = recordingPath;
        // The fragment has removed itself, so the next start builds a new one.
        screenRecorderFragment = null;

        if(mListener != null) {
            mListener.onRecordingStopped(recordingPath);
        }
    }

    @Override
    public void onRecordingFailed(String errorMessage){
        // Every failure path in the fragment ends in its finish(), which removes it, so the next
        // startRecording must create a new fragment.
        screenRecorderFragment = null;

        if(mListener != null) {
            mListener.onRecordingFailed(errorMessage);
        }
    }
}
