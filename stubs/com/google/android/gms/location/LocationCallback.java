/*
 * Stand-in for Google Play services location: receives the fixes of an update request.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
