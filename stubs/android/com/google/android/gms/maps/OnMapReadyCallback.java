/*
 * Stand-in for com.google.android.gms.maps.OnMapReadyCallback (Google Play services maps, a
 * Google service no reachable registry serves): told when MapFragment's GoogleMap can be used.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
