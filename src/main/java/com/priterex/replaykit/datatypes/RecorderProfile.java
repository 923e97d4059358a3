/*
 * Builds a recording configuration (size, bit rate, frame rate, quality) from the device's
 * camcorder profiles and the current screen. getRecorderProfile picks the highest listed quality
 * that is not above the request and that the device supports, falling back to QUALITY_LOW. It then
 * fits the frame size to the screen orientation and derives a bit rate through
 * getPreferredBitRate. If no profile can be fetched, fixed defaults based on the screen size are
 * used instead.
 */
package com.priterex.replaykit.datatypes;

import android.graphics.Point;
import android.media.CamcorderProfile;
import android.util.Log;
import android.util.Range;

import com.priterex.replaykit.utils.Helper;

import java.util.HashMap;
import java.util.Map;

public class RecorderProfile {

    /**
     * Ordered from highest quality down, so the first supported match in getRecorderProfile is the
     * best one allowed.
     */
    public static final int[]   allProfiles = new int[]{CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_720P,
                                                        CamcorderProfile.QUALITY_480P};
    public int                  width;
    public int                  height;
    public int                  videoBitRate;
    public int                  videoFrameRate;
    /**
     * Quality constant of the chosen camcorder profile, or -1 when the fallback defaults were
     * used.
     */
    public int                  profileQuality;

    // Bit rate range (lower, upper) per camcorder quality level.
    private static final Map<Integer, Range<Integer>> bitRateMapping = new HashMap<>();
    static {
        bitRateMapping.put(CamcorderProfile.QUALITY_1080P, new Range<>(4000000, 8000000));
        bitRateMapping.put(CamcorderProfile.QUALITY_720P, new Range<>(1500000, 4000000));
        bitRateMapping.put(CamcorderProfile.QUALITY_480P, new Range<>(1200000, 1500000));
        // Used only when getRecorderProfile falls back to the QUALITY_LOW profile.
        bitRateMapping.put(CamcorderProfile.QUALITY_LOW, new Range<>(400000, 1000000));
    }

    public RecorderProfile() {}

    public static RecorderProfile getRecorderProfile(int preferredQuality, float bitRateFactor) {
        CamcorderProfile camcorderProfile = null;
        RecorderProfile recorderProfile = new RecorderProfile();

        // Get the best supported profile from available profiles
        try {
            for (int eachQualityProfile : allProfiles) {
                // Relies on the quality constants rising with resolution, so a preferred 720P
                // skips 1080P and tries 720P, then 480P.
                if (eachQualityProfile <= preferredQuality && CamcorderProfile.hasProfile(eachQualityProfile)) {
                    // Quality is acceptable; use it if the device supports it
                    camcorderProfile = CamcorderProfile.get(eachQualityProfile);
                    if (camcorderProfile != null) {
                        break;
                    }
                }
            }

            // Also reached when preferredQuality is below every listed quality, since no loop
            // entry passes the comparison.
            if (camcorderProfile == null) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            }
        } catch(Exception error) {
            // The error is only logged; a still-null profile then leads to the default branch
            // below.
            Log.e("RecorderProfile", "Error fetching Camcorder profile : " + error.getMessage());
        }

        // Get screen size for recording
        Point size = Helper.getRawScreenSize();
        boolean isLandscape = Helper.isLandscape();
        if (camcorderProfile != null) {
            // Size selection
            int width = isLandscape ? camcorderProfile.videoFrameWidth : camcorderProfile.videoFrameHeight;
            int height = isLandscape ? camcorderProfile.videoFrameHeight : camcorderProfile.videoFrameWidth;

            // If camcorder profile's frame size is at least the screen size, choose the screen size.
            if (width >= size.x && height >= size.y) {
                recorderProfile.width = size.x;
                recorderProfile.height = size.y;
            } else {
                recorderProfile.width = width;
                recorderProfile.height = height;
            }

            // Bitrate selection
            recorderProfile.videoBitRate = getPreferredBitRate(camcorderProfile.quality, camcorderProfile.videoBitRate,
                                                               bitRateFactor);

            // Remaining parameters
            recorderProfile.videoFrameRate = camcorderProfile.videoFrameRate;
            recorderProfile.profileQuality = camcorderProfile.quality;
        } else {
            Log.e("RecorderProfile", "Didn't find any camcorder profiles. Setting default settings");
            recorderProfile.width           = size.x;
            recorderProfile.height          = size.y;
            recorderProfile.videoBitRate    = 4000000;
            recorderProfile.videoFrameRate  = 30;
            // A value of -1 marks settings that no camcorder profile backed.
            recorderProfile.profileQuality  = -1;
        }

        return recorderProfile;
    }

    /**
     * Interpolates linearly inside the quality's range using bitRateFactor as the fraction, then
     * caps the result at the device's default bit rate.
     */
    private static int getPreferredBitRate(int preferredQuality, int defaultBitRate, float bitRateFactor) {
        // If bit rate factor is negative, then we use default bit rates set by the device.
        if (bitRateFactor < 0) {
            return defaultBitRate;
        }

        Range<Integer> bitRates = bitRateMapping.get(preferredQuality);
        if (bitRates != null) {
            // Example: 720P with factor 0.5 gives 1500000 + 2500000 × 0.5 = 2750000. A factor
            // above 1 goes past the upper bound and is limited only by the cap.
            int preferredBitRate = (int) (bitRates.getLower() + (bitRates.getUpper() - bitRates.getLower()) * bitRateFactor);
            // Never exceed the device's default bit rate
            return Math.min(preferredBitRate, defaultBitRate);
        }
        // Qualities with no mapping keep the device's own bit rate.
        return defaultBitRate;
    }

    @Override
    public String toString() {
        return "Width : " + width + " Height : " + height + " Bitrate : " + videoBitRate + " FrameRate : " + videoFrameRate;
    }

}
