/*
 * Static utilities that all resolve through UnityPlayer.currentActivity, so that field must be set
 * before any call. They give the recordings folder and provider authority, prepare and delete
 * folders, hand files to the media scanner, check permissions and read the screen's real size,
 * orientation and density.
 */
package com.priterex.replaykit.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Point;
import android.media.MediaScannerConnection;
import android.support.v4.content.ContextCompat;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import java.io.File;

/**
 * Context, file and screen helpers. They work in the activity that the game runs in.
 */
public class Helper {

    public static Context getCurrentContext() {
        return UnityPlayer.currentActivity;
    }

    // Same authority as the FileProvider in AndroidManifest.xml
    public static String getFileProviderAuthorityName() {
        return "com.priterex.replaykit.fileprovider";
    }

    // Covered by res/xml/recording_paths.xml
    public static String getRecordingsFolder() {
        return getCurrentContext().getExternalFilesDir(null) + "/Recordings";
    }

    /**
     * Creates every missing parent folder of path so a writer can open the file there; the file
     * itself is not created.
     */
    public static void makePathValid(String path) {
        new File(path).getParentFile().mkdirs();
    }

    /**
     * Deletes the folder's direct entries, then the folder; listFiles gives null when the folder
     * is missing, so then only the last delete runs and returns false quietly.
     */
    public static void deleteFolder(String folder) {
        File directory = new File(folder);
        File[] files = directory.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        directory.delete();
    }

    /**
     * Null is skipped; otherwise the scanner infers the type from the extension, since no MIME
     * types are passed, and no completion callback is wanted.
     */
    public static void scanMedia(String path) {
        if (path != null) {
            MediaScannerConnection.scanFile(getCurrentContext(), new String[]{path}, null, null);
        }
    }

    /**
     * True only when every permission is granted; an empty array yields true.
     */
    public static boolean hasPermissions(String[] permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(getCurrentContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * getRealSize counts the whole display, system bars included, in its current rotation.
     */
    public static Point getRawScreenSize() {
        Point size = new Point();
        WindowManager windowManager = (WindowManager) getCurrentContext().getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getRealSize(size);
        return size;
    }

    public static boolean isLandscape() {
        return getCurrentContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getDensityDpi() {
        return getCurrentContext().getResources().getDisplayMetrics().densityDpi;
    }
}
