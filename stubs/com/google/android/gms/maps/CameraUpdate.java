// Stand-in for Google Play services' CameraUpdate: the camera position a move goes to.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {

    final CameraPosition camera;

    CameraUpdate(CameraPosition camera) {
        this.camera = camera;
    }
}
