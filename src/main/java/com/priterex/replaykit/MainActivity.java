/*
 * Stands in for the game's activity: it registers itself as Unity's current activity, then gives
 * each sample button a listener built around itself, and keeps the quality radio group for later
 * reads.
 */
package com.priterex.replaykit;

import android.app.Activity;
import android.os.Bundle;
import android.widget.RadioGroup;

import com.unity3d.player.UnityPlayer;

/**
 * Sample screen: a quality choice and one button per ReplayKitHandler call. It plays the game's
 * part, so the plug-in works in it.
 */
public class MainActivity extends Activity {

    /**
     * Package-private, so tests in this package can read its choices directly.
     */
    RadioGroup radioGroupQuality;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Helper.getCurrentContext returns this field, so every Helper call made from a click
        // resolves to this activity; it is set before any button is wired.
        UnityPlayer.currentActivity = this;

        radioGroupQuality = findViewById(R.id.radio_group_quality);
        findViewById(R.id.btn_availability).setOnClickListener(new AvailabilityClickListener(this));
        findViewById(R.id.btn_start_recording).setOnClickListener(new StartRecordingClickListener(this));
        findViewById(R.id.btn_stop_recording).setOnClickListener(new StopRecordingClickListener(this));
        findViewById(R.id.btn_preview).setOnClickListener(new PreviewClickListener(this));
        findViewById(R.id.btn_discard).setOnClickListener(new DiscardClickListener(this));
        findViewById(R.id.btn_recording_path).setOnClickListener(new RecordingPathClickListener(this));
    }
}
