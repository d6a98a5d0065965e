package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

/**
 * Stand-in for the Google Mobile Ads SDK's AdMob network extras: a bundle sent with a request.
 */
public class AdMobExtras {
    /**
     * Bundle ignored here.
     */
    public AdMobExtras(Bundle extras) {}
}
