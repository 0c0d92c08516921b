/*
 * Stand-in for com.google.android.gms.maps.UiSettings (Google Play services maps, a Google
 * service no reachable registry serves): the map's UI switches the app sets; here only zoom controls.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean zoomControlsEnabled;

    UiSettings() {}

    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
}
