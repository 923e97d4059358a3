/*
 * Button handler that ends the running capture through the shared ReplayKitHandler, which saves
 * the file and reports its path.
 */
package com.priterex.replaykit;

import android.view.View;

class StopRecordingClickListener implements View.OnClickListener {

    final MainActivity activity;

    StopRecordingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReplayKitHandler.getInstance().stopRecording();
    }
}
