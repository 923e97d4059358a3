/*
 * Three callbacks: start, stop carrying the saved file's path, and failure carrying a message
 * text.
 */
package com.priterex.replaykit.interfaces;

/**
 * Events of one recording session, sent by ScreenRecorderFragment.
 */
public interface IRecordingListener {
    void onRecordingStarted();

    void onRecordingStopped(String recordingPath);

    void onRecordingFailed(String errorMessage);
}
