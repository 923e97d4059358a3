/*
 * Button handler that reads the quality radio group and starts a recording with the microphone on
 * through the shared ReplayKitHandler.
 */
package com.priterex.replaykit;

import android.view.View;

class StartRecordingClickListener implements View.OnClickListener {

    final MainActivity activity;

    StartRecordingClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The value stays -1 when no known button is checked. The handler passes 6 minus it on, so
        // low 2 becomes 4, high 0 becomes 6 and -1 becomes 7.
        int selectedQuality = -1;
        switch (activity.radioGroupQuality.getCheckedRadioButtonId()) {

            case R.id.radio_btn_low:
                selectedQuality = 2;
                break;
            case R.id.radio_btn_medium:
                selectedQuality = 1;
                break;
            case R.id.radio_btn_high:
                selectedQuality = 0;
                break;
        }
        ReplayKitHandler.getInstance().startRecording(true, selectedQuality, -1);
    }

}
