/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesRepairableException (Google Play
 * services, a Google service no reachable registry serves): declared by PlaceAutocomplete's
 * IntentBuilder.build, never thrown by the stand-ins.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    private static final long serialVersionUID = 1L;

    public GooglePlayServicesRepairableException(String message) {
        super(message);
    }
}
