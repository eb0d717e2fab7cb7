package com.bravaren.bayanstube.utils;

import com.google.android.gms.ads.AdRequest;

/**
 * Builds the ad requests for the banner and interstitial ads.
 */
public class AdBuilder
{
    /**
     * A new default request on each call.
     */
    public static AdRequest get()
    {
        return new AdRequest.Builder().build();
    }
}
