/*
 * Stand-in for com.google.android.gms.maps.model.MarkerOptions (Google Play services maps, a
 * Google service no reachable registry serves): what a marker looks like; here only its position.
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }
}
