/*
 * Six callbacks a game side receives: preview opened, closed and shared with a success flag, plus
 * recording start, stop with its path and failure with a message.
 */
package com.priterex.replaykit.interfaces;

/**
 * Events that ReplayKitHandler hands on to its listener, Unity's by default.
 */
public interface IReplayKitListener {
    void onPreviewOpened();

    void onPreviewClosed();

    void onPreviewShared(boolean result);

    void onRecordingStarted();

    void onRecordingStopped(String path);

    void onRecordingFailed(String errorMessage);
}
