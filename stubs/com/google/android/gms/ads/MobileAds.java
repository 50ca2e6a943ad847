/*
 * Stand-in for Google Mobile Ads: there is no ad service here, so nothing is initialised.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
