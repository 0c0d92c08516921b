/*
 * Stand-in for com.google.android.gms.location.places.ui.PlaceAutocomplete (Google Play services
 * places, a Google service no reachable registry serves). IntentBuilder.build opens the stand-in
 * PlaceAutocompleteActivity (the user types an address and presses OK); getPlace reads the place
 * from its result Intent, getStatus the error status.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;

public final class PlaceAutocomplete {

    public static final int MODE_FULLSCREEN = 1;
    public static final int RESULT_ERROR = Activity.RESULT_FIRST_USER + 1;

    static final String EXTRA_MODE = "gms.places.mode";
    static final String EXTRA_COUNTRY = "gms.places.filter.country";
    static final String EXTRA_TYPE_FILTER = "gms.places.filter.type";
    static final String EXTRA_PLACE_NAME = "gms.places.place.name";
    static final String EXTRA_PLACE_ADDRESS = "gms.places.place.address";
    static final String EXTRA_STATUS_CODE = "gms.places.status.code";
    static final String EXTRA_STATUS_MESSAGE = "gms.places.status.message";

    private PlaceAutocomplete() {}

    public static Place getPlace(Context context, Intent data) {
        if (data == null || !data.hasExtra(EXTRA_PLACE_ADDRESS)) return null;
        return new Place(data.getStringExtra(EXTRA_PLACE_NAME), data.getStringExtra(EXTRA_PLACE_ADDRESS));
    }

    public static Status getStatus(Context context, Intent data) {
        if (data == null) return new Status(13, "ERROR");
        return new Status(data.getIntExtra(EXTRA_STATUS_CODE, 13), data.getStringExtra(EXTRA_STATUS_MESSAGE));
    }

    public static class IntentBuilder {
        private final int mode;
        private AutocompleteFilter filter;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public IntentBuilder setFilter(AutocompleteFilter filter) {
            this.filter = filter;
            return this;
        }

        /**
         * In this stub, build never throws either declared exception and only packs the mode and
         * filter into an Intent for the stub activity, unlike Play services, which throws when
         * Play services are missing or need an update.
         */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            Intent intent = new Intent(activity, PlaceAutocompleteActivity.class);
            intent.putExtra(EXTRA_MODE, mode);
            if (filter != null) {
                intent.putExtra(EXTRA_TYPE_FILTER, filter.getTypeFilter());
                intent.putExtra(EXTRA_COUNTRY, filter.getCountry());
            }
            return intent;
        }
    }
}
