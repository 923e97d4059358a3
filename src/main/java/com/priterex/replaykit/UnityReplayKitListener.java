/*
 * Forwards each recording and preview event to Unity by calling UnitySendMessage on the GameObject
 * named by NativeGameObjectName, with one method name per event and a string argument.
 */
package com.priterex.replaykit;

import com.unity3d.player.UnityPlayer;
import com.priterex.replaykit.interfaces.IReplayKitListener;

public class UnityReplayKitListener implements IReplayKitListener
{
    final static String NativeGameObjectName = "ReplayKitInternal";

    @Override
    public void onPreviewOpened() {
        SendMessage("OnReplayKitPreviewOpened", "");
    }

    @Override
    public void onPreviewClosed() {
        SendMessage("OnReplayKitPreviewClosed", "");
    }

    @Override
    public void onPreviewShared(boolean result) {
        // The boolean travels as the text true or false.
        SendMessage("OnReplayKitPreviewShared", result ? "true" : "false");
    }

    @Override
    public void onRecordingStarted() {
        SendMessage("OnReplayKitRecordingStarted", "");
    }

    @Override
    public void onRecordingStopped(String path) {
        // A null path is sent as an empty string, since the message argument is always text.
        SendMessage("OnReplayKitRecordingStopped", (path == null) ? "" : path);
    }

    @Override
    public void onRecordingFailed(String errorMessage) {
        SendMessage("OnReplayKitRecordingFailed", errorMessage);
    }

    /** Private **/
    private void SendMessage(String methodName, String argument) {
        UnityPlayer.UnitySendMessage(NativeGameObjectName, methodName, argument);
    }
}
