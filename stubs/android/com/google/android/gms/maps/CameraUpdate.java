/*
 * Stand-in for com.google.android.gms.maps.CameraUpdate (Google Play services maps, a Google
 * service no reachable registry serves): a camera move, made by CameraUpdateFactory.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
