/*
 * Stand-in for com.google.android.gms.location.places.Place (Google Play services places, a
 * Google service no reachable registry serves): a picked place; the app reads name and address.
 */
package com.google.android.gms.location.places;

public final class Place {

    private final CharSequence name;
    private final CharSequence address;

    public Place(CharSequence name, CharSequence address) {
        this.name = name;
        this.address = address;
    }

    public CharSequence getName() { return name; }
    public CharSequence getAddress() { return address; }
}
