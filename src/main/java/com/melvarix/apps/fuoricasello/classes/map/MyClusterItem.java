/*
 * Holds one immutable marker for the map clustering library. The constructor builds the LatLng
 * once from the two coordinates, and the getters return the stored position, title and snippet.
 * The public struttura field lets a tap handler reach the model directly.
 */
package com.melvarix.apps.fuoricasello.classes.map;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.melvarix.apps.fuoricasello.models.Struttura;

/**
 * Un pin della mappa, con la struttura che rappresenta.
 */
public class MyClusterItem implements ClusterItem {

    private final LatLng posizione;
    private final String titolo;
    private final String snippet;
    public final Struttura struttura;

    public MyClusterItem(double latitudine, double longitudine, Struttura struttura, String titolo, String snippet) {
        this.posizione = new LatLng(latitudine, longitudine);
        this.struttura = struttura;
        this.titolo = titolo;
        this.snippet = snippet;
    }

    @Override
    public LatLng getPosition() {
        return posizione;
    }

    @Override
    public String getTitle() {
        return titolo;
    }

    @Override
    public String getSnippet() {
        return snippet;
    }

    @Override
    public Float getZIndex() {
        // Returning null leaves the z-index unset, so the marker does not ask for its own drawing
        // order.
        return null;
    }
}
