/* Stand-in for Google Play services' maps (com.google.android.gms.maps), which need the Play services app
   that these machines lack. A camera target and zoom to move to. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
