// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap. Written from its caller,
// privaza.android.map.MapFragment. The real map is drawn by the Play services runtime, which this
// machine lacks; this one draws nothing and only keeps its state: markers, camera and click listener.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
    private CameraUpdate camera;
    private OnMapClickListener onMapClickListener;

    /**
     * The listener is only stored; unlike the real map, no tap ever calls it.
     */
    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    /** moveCamera(CameraUpdate) */
    public void a(CameraUpdate update) {
        camera = update;
    }

    /** clear(): removes every marker. */
    public void a() {
        markers.clear();
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }
}
