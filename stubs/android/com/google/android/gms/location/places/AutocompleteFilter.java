/*
 * Stand-in for com.google.android.gms.location.places.AutocompleteFilter (Google Play services
 * places, a Google service no reachable registry serves): the type and country the app asks for.
 */
package com.google.android.gms.location.places;

public final class AutocompleteFilter {

    private final int typeFilter;
    private final String country;

    private AutocompleteFilter(int typeFilter, String country) {
        this.typeFilter = typeFilter;
        this.country = country;
    }

    public int getTypeFilter() { return typeFilter; }
    public String getCountry() { return country; }

    public static final class Builder {
        private int typeFilter;
        private String country;

        public Builder setTypeFilter(int typeFilter) { this.typeFilter = typeFilter; return this; }
        public Builder setCountry(String country) { this.country = country; return this; }

        public AutocompleteFilter build() {
            return new AutocompleteFilter(typeFilter, country);
        }
    }
}
