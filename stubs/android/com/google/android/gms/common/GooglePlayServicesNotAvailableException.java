/*
 * Stand-in for com.google.android.gms.common.GooglePlayServicesNotAvailableException (Google Play
 * services, a Google service no reachable registry serves): declared by PlaceAutocomplete's
 * IntentBuilder.build, never thrown by the stand-ins.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    private static final long serialVersionUID = 1L;

    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
