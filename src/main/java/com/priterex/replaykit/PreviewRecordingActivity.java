/*
 * Full-screen player for a recorded video file whose filesystem path arrives as the intent extra
 * "path". onCreate makes the window immersive, wires the close and share buttons, then hands the
 * path to playVideoWithPath. That method drives a VideoView with a MediaController and routes the
 * prepared, completion and error events to overridable hooks. The share button exposes the same
 * file through a FileProvider content URI. Leaving by the close button, the back key or
 * destruction goes through close(), which stops playback and nulls videoView, and later lifecycle
 * methods check for that null.
 */
package com.priterex.replaykit;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.priterex.replaykit.utils.Helper;

import java.io.File;

public class PreviewRecordingActivity extends Activity
{
    /** Properties **/
    VideoView videoView = null;
    ProgressBar progressBar = null;
    String videoPath = null;

    /** Activity Events **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getExtras() is dereferenced directly, so the starting intent must carry extras with the
        // path key.
        videoPath = getIntent().getExtras().getString("path");

        setFullScreen();

        /** Initialize layout **/
        setContentView(com.mintegral.msdk.nativex.R.layout.mintegral_full_interstitial_video);

        /** Progress bar **/
        progressBar = findViewById(com.mintegral.msdk.nativex.R.id.mintegral_full_html_progress_bar);

        /** Video player plugin **/
        videoView = findViewById(com.mintegral.msdk.nativex.R.id.mintegral_full_html_vidoview);

        ImageButton closeButton = findViewById(com.mintegral.msdk.nativex.R.id.mintegral_full_iv_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // close() stops playback and drops videoView before finish(), so onDestroy later
                // finds it null and skips its own stop.
                close();

                finish();
            }
        });

        ImageButton shareButton = findViewById(com.mintegral.msdk.nativex.R.id.mintegral_full_iv_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("video/mp4");

                File recording = new File(videoPath);
                // The file is offered as a content URI from the FileProvider under Helper's
                // authority rather than as a raw path, so the receiving app needs the grant flags
                // below to open it.
                Uri videoFileUri = FileProvider.getUriForFile(
                        PreviewRecordingActivity.this,
                        Helper.getFileProviderAuthorityName(), recording);

                shareIntent.putExtra(Intent.EXTRA_STREAM, videoFileUri);
                shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                startActivity(Intent.createChooser(shareIntent, "Share Replay"));
            }
        });

        // playVideoWithPath shows the spinner again straight away, and it is hidden once the
        // player reports prepared.
        hideProgressSpinner();

        /** Setup & play video **/
        playVideoWithPath(videoPath);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // The system may drop the immersive flags while the window is unfocused, so they are
        // reapplied each time focus returns.
        if( hasFocus )
        {
            setFullScreenFlags( getFullScreenFlags() );
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
    }


    /** Full screen **/
    private int getFullScreenFlags()
    {
        // Hides both the status bar and the navigation bar in sticky immersive mode, while laying
        // content out as if they were absent, so the video does not resize when the bars briefly
        // reappear.
        return (
                // hide nav bar
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        // lay out content behind the nav bar
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        // keep nav bar hidden
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
    }

    private void setFullScreenFlags(int flags)
    {
        getWindow().getDecorView().setSystemUiVisibility( flags );
    }

    private void setFullScreen()
    {
        // hide title bar - Must be called before setting content
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Try to hide statusbar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        final View decorView = getWindow().getDecorView();
        final int flags = getFullScreenFlags();
        setFullScreenFlags( flags );
        // When the user reveals the bars, the fullscreen bit is cleared in the reported
        // visibility, and this listener restores the same flags captured above.
        decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                {
                    decorView.setSystemUiVisibility(flags);
                }
            }
        });
    }

    /** Progress UI **/
    void showProgressSpinner(){
        progressBar.setVisibility(View.VISIBLE);
    }

    void hideProgressSpinner(){
        progressBar.setVisibility(View.GONE);
    }

    /** Video player **/
    void playVideoWithPath(String urlPath)
    {
        // The spinner stays up until onPrepared hides it; on a null or empty path it is never
        // hidden.
        showProgressSpinner();

        if( urlPath != null && !urlPath.isEmpty() ) {
            Uri videoUri = Uri.parse("file://" + urlPath);
            videoView.setVideoURI(videoUri);
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    hideProgressSpinner();
                }

            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    Log.e("ReplayKit", "Completed playing video");

                    onVideoPlayEnded();
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("ReplayKit", "Error occured while playing video!!!" + what + " " + extra);

                    onVideoPlayError("Error occured while playing video!!!" + what + " " + extra);
                    // Returning true marks the error as handled, so the player does not go on to
                    // call the completion listener.
                    return true;
                }
            });

            final MediaController mediaController = new MediaController(this);
            videoView.setMediaController(mediaController);
            mediaController.setAnchorView(videoView);

            videoView.requestFocus();
            videoView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            videoView.seekTo(1);
        }
        else{
            Log.e("ReplayKit", "Url path is null!");

            onVideoPlayError("Url path is null!");
        }
    }

    /** Callbacks **/
    public void onVideoPlayEnded(){}

    /**
     * Hooks meant for overriding: onVideoPlayEnded runs from the completion listener, and
     * onVideoPlayError runs from the error listener or on a missing path.
     */
    public void onVideoPlayPaused(){}

    public void onVideoPlayError(String errorDescription) {}

    public void onVideoPlayUserExited(){
        cleanup();
    }

    /** Activity Events **/
    @Override
    protected void onDestroy() {
        if(videoView != null) {
            videoView.stopPlayback();
        }

        close();

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // videoView is null after close(), so resume and pause are skipped once the screen is
        // being left.
        if( videoView != null ) {
            videoView.resume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if( videoView != null ) {
            videoView.pause();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        close();

        finish();
    }

    /** Utilities **/
    void close()
    {
        // The null check makes close() act once: cleanup() nulls videoView, so repeated calls from
        // the back key, the close button and onDestroy do nothing.
        if(videoView != null) {
            onVideoPlayUserExited();
        }
    }

    void cleanup()
    {
        if( videoView != null ) {
            videoView.stopPlayback();
            videoView = null;
        }
    }
}
