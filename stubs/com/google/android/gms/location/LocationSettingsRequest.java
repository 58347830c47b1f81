// Stand-in for Google Play services location (absent here): the request carries nothing that is checked.
package com.google.android.gms.location;

public class LocationSettingsRequest {
    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
