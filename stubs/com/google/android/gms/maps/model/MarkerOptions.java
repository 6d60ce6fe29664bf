// Stand-in for Google Maps' com.google.android.gms.maps.model.MarkerOptions. Written from its caller,
// privaza.android.map.MapFragment, which sets a position and (obfuscated a(String)) a title.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    /** title(String) */
    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }
}
