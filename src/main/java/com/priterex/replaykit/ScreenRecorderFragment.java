/*
 * Captures the screen into an MP4 file by mirroring the display through a MediaProjection virtual
 * display onto a MediaRecorder surface. Starting runs in stages: startRecording stores the
 * settings, and once the fragment is attached startRecordingInternal checks the microphone
 * permission. startSession then builds the recorder and asks the user to allow capture,
 * onActivityResult turns that consent into a projection, and startMediaRecorder configures and
 * starts the recorder. Stops, projection stops, recorder limits and failures all end in finish(),
 * which releases the recorder, display and projection and removes the fragment. Results reach the
 * IRecordingListener as started, stopped with the file path, or failed.
 */
package com.priterex.replaykit;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mintegral.msdk.nativex.R;
import com.priterex.replaykit.datatypes.RecorderProfile;
import com.priterex.replaykit.interfaces.IRecordingListener;
import com.priterex.replaykit.utils.Helper;

public class ScreenRecorderFragment extends Fragment implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
    /**
     * One code serves both the runtime permission request and the screen capture consent activity.
     */
    private static final int REQUEST_RECORD_PERMISSION_CODE = 1111;

    // Listener
    private IRecordingListener mListener;

    // Media Recorder
    private MediaRecorder mMediaRecorder;
    private RecorderProfile mRecorderProfile;
    private int mPreferredQuality;
    private boolean mIsMicEnabled;

    // Projection
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private MediaProjectionCallback mMediaProjectionCallback;
    private VirtualDisplay mVirtualDisplay;

    // Recording related
    private boolean mStartRecording;
    private boolean mIsRecording;
    private float mBitRateFactor;
    /**
     * Set when the recorder is configured and reset to null at each new start; it is sent to the
     * listener on stop.
     */
    private String mRecordingPath;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // ReplayKitHandler commits the add and calls startRecording at once, but commit only
        // schedules the transaction, so getActivity() may still be null then; a start recorded in
        // mStartRecording resumes here.
        if(mStartRecording){
            startRecordingInternal();
        }
    }

    public void setListener(IRecordingListener listener)
    {
        mListener = listener;
    }

    public void startRecording(boolean enableMicrophone, int recorderQuality, float bitRateFactor)
    {
        mStartRecording = true;
        mIsMicEnabled = enableMicrophone;
        mPreferredQuality = recorderQuality;
        mBitRateFactor = bitRateFactor;

        if(getActivity() != null) {
            startRecordingInternal();
        }
    }

    public boolean isRecording()
    {
        return mIsRecording;
    }

    public void stopRecording()
    {
        // Save
        finish();

        // finish() runs first, so the file is finalized and scanned before the listener receives
        // its path; the path is null if the start never reached startMediaRecorder.
        if(mListener != null)
        {
            mListener.onRecordingStopped(mRecordingPath);
        }
    }

    /** MediaRecorder implementation **/
    private class MediaProjectionCallback extends MediaProjection.Callback
    {
        /**
         * cleanup() unregisters this callback before stopping the projection itself, so this fires
         * only for stops from elsewhere, and it saves the recording like a normal stop.
         */
        @Override
        public void onStop()
        {
            // Stop screen capture
            stopRecording();
        }
    }

    private void cleanup()
    {
        if(mMediaRecorder != null) {
            // stop() throws when the recorder has produced no data, for example if start() was
            // never reached, so the exception is caught and reset and release still run. The whole
            // block is guarded by the recorder, so a second cleanup does nothing.
            try {
                mMediaRecorder.stop();
            }catch (Exception e) {
                e.printStackTrace();
            }

            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;

            if(mVirtualDisplay != null) {
                mVirtualDisplay.release();
            }

            if (mMediaProjection != null) {
                // Unregistering first keeps projection.stop() from calling back into
                // stopRecording.
                mMediaProjection.unregisterCallback(mMediaProjectionCallback);
                mMediaProjection.stop();
                mMediaProjection = null;
            }

            mIsRecording = false;

            // This runs after the recorder is released, so the file is complete when
            // Helper.scanMedia gets it.
            Helper.scanMedia(mRecordingPath);
        }
    }

    private void startRecordingInternal()
    {
        // The list is empty when the microphone is off, so RECORD_AUDIO is the only permission
        // ever requested.
        String[] PERMISSIONS = {};

        if (mIsMicEnabled) {
            PERMISSIONS = new String[]{
                    Manifest.permission.RECORD_AUDIO
            };
        }

        mRecordingPath = null;
        mIsRecording = false;

        // Check for permission
        if (!Helper.hasPermissions(PERMISSIONS)) {
            // Runtime requests exist only from Android M onward; their result arrives in
            // onRequestPermissionsResult.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(PERMISSIONS,
                        REQUEST_RECORD_PERMISSION_CODE);
            }
        }
        else
        {
            startSession();
        }
    }

    private void startSession()
    {
        mRecorderProfile = RecorderProfile.getRecorderProfile(mPreferredQuality, mBitRateFactor);

        mMediaRecorder = new MediaRecorder();
        mMediaRecorder.setOnInfoListener(this);
        mMediaRecorder.setOnErrorListener(this);

        mProjectionManager = (MediaProjectionManager) getActivity().getSystemService(Context.MEDIA_PROJECTION_SERVICE);

        // An existing projection is reused; otherwise the system consent screen is shown and the
        // flow continues in onActivityResult.
        if (mMediaProjection == null) {
            Intent permissionIntent = mProjectionManager.createScreenCaptureIntent();
            startActivityForResult(permissionIntent,
                    REQUEST_RECORD_PERMISSION_CODE, null);
        } else {
            startMediaRecorder();
        }
    }

    private void startMediaRecorder() {
        try {
            // The file is named by the current time in milliseconds, so a start at 1700 ms gives
            // 1700.mp4 inside the recordings folder.
            mRecordingPath = Helper.getRecordingsFolder() + "/"
                        + System.currentTimeMillis() + ".mp4";
            Helper.makePathValid(mRecordingPath);

            mMediaRecorder.setOutputFile(mRecordingPath);
            // The audio source and encoder are set only with the microphone on, so a recording
            // made with the mic off has no audio track.
            if (mIsMicEnabled) {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }

            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);

            // The sources precede setOutputFormat, and the size, encoders, bit rate and frame rate
            // follow it, as MediaRecorder's state order requires; prepare() comes last.
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

            mMediaRecorder.setVideoSize(mRecorderProfile.width, mRecorderProfile.height);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (mIsMicEnabled) {
                mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            }
            mMediaRecorder.setVideoEncodingBitRate(mRecorderProfile.videoBitRate);
            mMediaRecorder.setVideoFrameRate(mRecorderProfile.videoFrameRate);

            mMediaRecorder.prepare();

            Log.d("ScreenRecorderFragment", "RecorderProfile : " + mRecorderProfile);
        } catch (Exception e) {
            Log.e("ScreenRecorderFragment", "Exception : " + e);
            e.printStackTrace();

            // Any configuration error is reported with its message, then finish() releases the
            // recorder and removes the fragment, and the return skips creating the display.
            if(mListener != null) {
                mListener.onRecordingFailed(e.getMessage());
            }

            finish();
            return;
        }

        // The display is created only after prepare(), since the recorder's input surface is valid
        // from then on; it mirrors the screen onto that surface at the profile size and the device
        // density.
        mVirtualDisplay = mMediaProjection.createVirtualDisplay("Screen Recording",
                mRecorderProfile.width, mRecorderProfile.height,
                Helper.getDensityDpi(),
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                mMediaRecorder.getSurface(), null /*Callbacks*/, null
                /*Handler*/);
        mMediaRecorder.start();

        mIsRecording = true;

        if(mListener != null) {
            mListener.onRecordingStarted();
        }
    }

    public void finish()
    {
        /** clean up references **/
        cleanup();

        // Remove fragment
        FragmentTransaction fragmentTransaction = getActivity().getFragmentManager().beginTransaction();
        fragmentTransaction.remove(this).commit();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A refused consent shows a Toast, reports failure to the listener with a string resource
        // and tears down.
        if(requestCode == REQUEST_RECORD_PERMISSION_CODE && resultCode != Activity.RESULT_OK){
            String errorMessage = "Permission denied for screen capture";
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG)
                    .show();

            if(mListener != null) {
                mListener.onRecordingFailed(getResources().getString(R.string.mintegral_full_tv_feeds_star));
            }

            finish();
        }else {

            mMediaProjectionCallback = new MediaProjectionCallback();
            // The granted result and data become the projection, and the callback registered here
            // lets stops from elsewhere save the recording.
            mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
            mMediaProjection.registerCallback(mMediaProjectionCallback, null);

            startMediaRecorder();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RECORD_PERMISSION_CODE: {
                // Every requested permission has to be granted
                boolean allGranted = grantResults.length > 0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }

                if (allGranted) {

                    startSession();

                } else {
                    mIsRecording = false;

                    String message = getResources().getString(R.string.mintegral_full_tv_display_description);
                    // finish() below detaches this fragment, so the action keeps the activity.
                    final Activity activity = getActivity();
                    // The bar stays until it is dismissed or its action is taken.
                    Snackbar
                            .make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE) // don't forget to show the Snackbar
                            .setAction("ENABLE", new View.OnClickListener() { // action name and listener
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent();
                                    // Opens this app's details page in Settings, where the denied
                                    // permission can be enabled; the flags keep that screen out of
                                    // the back stack and the recents list.
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + activity.getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    activity.startActivity(intent);
                                }
                            })
                            .show();
                    if(mListener != null) {
                        mListener.onRecordingFailed(message);
                    }

                    finish();
                }
                return;
            }
        }
    }

    @Override
    public void onError(MediaRecorder mr, int type, int extra) {
        Log.e("ScreenRecorderFragment", "onError - what : " + type + " extra : " + extra);

        if (mListener != null) {
            // Any recorder error reports a fixed string resource, and the type and extra codes
            // reach only the log.
            mListener.onRecordingFailed(getResources().getString(R.string.mintegral_full_iv_close));
        }

        finish();
    }

    @Override
    public void onInfo(MediaRecorder mr, int what, int extra)
    {
        Log.e("ScreenRecorderFragment", "onInfo - what : " + what + " extra : " + extra);

        // Only the maximum-duration notice acts, stopping and saving the recording; other info
        // codes are just logged.
        if(what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED)
        {
            // Recording time expired
            stopRecording();
        }
    }
}
