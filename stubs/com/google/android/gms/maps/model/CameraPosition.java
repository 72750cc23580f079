/*
 * Stand-in for the maps SDK's camera position (Google's maps need Google Play services, which
 * can't run here): target, zoom and bearing, made by its Builder.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {
    public final LatLng target;
    public final float zoom;
    public final float bearing;

    private CameraPosition(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    public static final class Builder {
        private LatLng target;
        private float zoom;
        private float bearing;

        public Builder() {
        }

        public Builder(CameraPosition previous) {
            target = previous.target;
            zoom = previous.zoom;
            bearing = previous.bearing;
        }

        public Builder target(LatLng location) {
            target = location;
            return this;
        }

        public Builder zoom(float value) {
            zoom = value;
            return this;
        }

        public Builder bearing(float value) {
            bearing = value;
            return this;
        }

        /**
         * Accepts a null target, which the SDK's CameraPosition refuses; there is no tilt either.
         */
        public CameraPosition build() {
            return new CameraPosition(target, zoom, bearing);
        }
    }
}
