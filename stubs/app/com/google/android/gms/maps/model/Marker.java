/* Stand-in for Google Play services' maps (com.google.android.gms.maps), which need the Play services app
   that these machines lack. A marker on a GoogleMap; removing it takes it off its map and redraws the map view. */
package com.google.android.gms.maps.model;

import android.view.View;

import java.util.Map;

public final class Marker {

    private final Map<Marker, ?> owner;
    private final View mapView;

    public Marker(Map<Marker, ?> owner, View mapView) {
        this.owner = owner;
        this.mapView = mapView;
    }

    public void remove() {
        owner.remove(this);
        mapView.postInvalidate();
    }
}
