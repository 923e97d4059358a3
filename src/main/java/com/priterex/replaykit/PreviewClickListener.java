/*
 * Button handler that asks the shared ReplayKitHandler to open the last recording in an external
 * video viewer, and logs whether the launch was posted.
 */
package com.priterex.replaykit;

import android.util.Log;
import android.view.View;

class PreviewClickListener implements View.OnClickListener {

    final MainActivity activity;

    PreviewClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean isSuccess = ReplayKitHandler.getInstance().previewRecording();
        Log.d("MainActivity", "previewRecording ? " + isSuccess);
    }
}
