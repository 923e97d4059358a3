/*
 * Checks RecorderProfile.getRecorderProfile against fake device profiles on a 320x470 portrait
 * screen: which quality it picks, how the size is fitted to the screen and orientation, how the
 * bit rate follows the factor, and the defaults when no profile exists.
 */
package com.priterex.replaykit.datatypes;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;
import android.media.CamcorderProfile;

import com.priterex.replaykit.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

/** Robolectric's screen is 320x470 in portrait. */
@RunWith(RobolectricTestRunner.class)
public class RecorderProfileTest {

    @Before
    public void setUp() {
        // The game's activity, whose screen Helper measures
        Robolectric.buildActivity(MainActivity.class).setup();
        // A back-facing camera 0 is registered so the profiles below, filed under camera 0, belong
        // to a known camera.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
    }

    /**
     * Files a profile for camera 0 with the given size and video bit rate at 24 frames per second;
     * the other fields stay fixed.
     */
    private static void deviceHas(int quality, int width, int height, int bitRate) {
        ShadowCamcorderProfile.addProfile(0, quality, ShadowCamcorderProfile.createProfile(
                0, quality, 2, 2, bitRate, 24, width, height, 3, 96000, 44100, 1));
    }

    @Test
    public void takesTheBestProfileNotAboveThePreferredQuality() {
        deviceHas(5, 1280, 720, 5000000);
        deviceHas(4, 720, 480, 2000000);
        deviceHas(CamcorderProfile.QUALITY_LOW, 176, 144, 500000);

        // From 7 it steps down to 5, the first present; 4 is present and kept; from 3 it passes
        // the missing 2 and 1 down to QUALITY_LOW, which is 0.
        assertEquals(5, RecorderProfile.getRecorderProfile(7, -1).profileQuality);
        assertEquals(4, RecorderProfile.getRecorderProfile(4, -1).profileQuality);
        assertEquals(CamcorderProfile.QUALITY_LOW, RecorderProfile.getRecorderProfile(3, -1).profileQuality);
        assertEquals(24, RecorderProfile.getRecorderProfile(4, -1).videoFrameRate);
    }

    @Test
    public void fitsTheScreenOrTurnsTheProfileToPortrait() {
        deviceHas(5, 1280, 720, 5000000);
        deviceHas(CamcorderProfile.QUALITY_LOW, 176, 144, 500000);

        RecorderProfile large = RecorderProfile.getRecorderProfile(5, -1);
        // 1280x720 exceeds the 320x470 screen, so the screen's own size is used.
        assertEquals(320, large.width);
        assertEquals(470, large.height);
        RecorderProfile small = RecorderProfile.getRecorderProfile(0, -1);
        // 176x144 fits, but in portrait its sides are swapped to 144x176.
        assertEquals(144, small.width);
        assertEquals(176, small.height);
    }

    @Test
    @Config(qualifiers = "land")
    public void keepsTheProfileWideInLandscape() {
        deviceHas(CamcorderProfile.QUALITY_LOW, 176, 144, 500000);

        RecorderProfile small = RecorderProfile.getRecorderProfile(0, -1);
        // In landscape the same profile keeps its wide 176x144 shape.
        assertEquals(176, small.width);
        assertEquals(144, small.height);
    }

    @Test
    public void bitRateFollowsTheFactorWithinTheQualityRangeAndNeverAboveTheDevice() {
        deviceHas(5, 1280, 720, 5000000);
        deviceHas(4, 720, 480, 1300000);

        // Factor 0.5 at quality 5 gives 2,750,000; -1 keeps the device's 5,000,000; at quality 4,
        // factor 1 is held to the device's 1,300,000.
        assertEquals(2750000, RecorderProfile.getRecorderProfile(5, 0.5f).videoBitRate);
        assertEquals(5000000, RecorderProfile.getRecorderProfile(5, -1).videoBitRate);
        assertEquals(1300000, RecorderProfile.getRecorderProfile(4, 1).videoBitRate);
    }

    @Test
    public void usesDefaultsWithoutAnyProfile() {
        RecorderProfile defaults = RecorderProfile.getRecorderProfile(6, 0.5f);

        // With no profile: the screen's size, 4,000,000 bit/s, 30 fps and quality -1, even with
        // factor 0.5.
        assertEquals(320, defaults.width);
        assertEquals(470, defaults.height);
        assertEquals(4000000, defaults.videoBitRate);
        assertEquals(30, defaults.videoFrameRate);
        assertEquals(-1, defaults.profileQuality);
    }
}
