package com.outbrain.OBSDK;

import android.content.Context;

import com.outbrain.OBSDK.Entities.OBRecommendation;

/**
 * Stand-in for the Outbrain Android SDK's entry point, which no registry serves (an ad service with
 * no server here). Only what the project calls: an app registers at launch, then the SDK counts as
 * initialized.
 */
public class Outbrain {
    private static String appKey;

    public static void register(Context context, String key) {
        appKey = key;
    }

    public static boolean SDKInitialized() {
        return appKey != null;
    }

    public static String getUrl(OBRecommendation recommendation) {
        return recommendation.getUrl();
    }

    public static String getOutbrainAboutURL() {
        return "https://www.outbrain.com/what-is/";
    }
}
