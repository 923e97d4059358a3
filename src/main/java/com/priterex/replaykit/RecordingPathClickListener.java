/*
 * Button handler that logs the path of the last finished recording held by the shared
 * ReplayKitHandler; the path is null when none exists.
 */
package com.priterex.replaykit;

import android.util.Log;
import android.view.View;

class RecordingPathClickListener implements View.OnClickListener {

    final MainActivity activity;

    RecordingPathClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        String path = ReplayKitHandler.getInstance().getRecordingPath();
        Log.d("MainActivity", "Recording Path : " + path);
    }
}
