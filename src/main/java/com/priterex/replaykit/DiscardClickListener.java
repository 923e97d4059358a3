/*
 * Button handler that deletes the last finished recording through the shared ReplayKitHandler and
 * clears its stored path.
 */
package com.priterex.replaykit;

import android.view.View;

class DiscardClickListener implements View.OnClickListener {

    final MainActivity activity;

    DiscardClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        ReplayKitHandler.getInstance().discardRecording();
    }
}
