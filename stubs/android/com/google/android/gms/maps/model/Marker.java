/*
 * Stand-in for com.google.android.gms.maps.model.Marker (Google Play services maps, a Google
 * service no reachable registry serves): a marker added to a GoogleMap, holding its options.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }
}
