/*
 * Stand-in for com.google.android.gms.maps.CameraUpdateFactory (Google Play services maps, a
 * Google service no reachable registry serves): makes camera updates. Written from callers.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {}

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
