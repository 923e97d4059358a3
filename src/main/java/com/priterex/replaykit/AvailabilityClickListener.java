/*
 * Button handler that asks the shared ReplayKitHandler whether screen recording is supported on
 * this device, and only logs the answer.
 */
package com.priterex.replaykit;

import android.util.Log;
import android.view.View;

class AvailabilityClickListener implements View.OnClickListener {

    final MainActivity activity;

    AvailabilityClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean isAvailable = ReplayKitHandler.getInstance().isRecordingApiAvailable();
        Log.d("MainActivity", "isAvailable :" + isAvailable);
    }
}
