// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (Play services map in a
// support-library fragment). Written from its caller, privaza.android.map.MapFragment, which takes the
// map of the fragment in its layout (R.id.location_1_map). The real fragment draws the map through the
// Play services runtime, which this machine lacks: this one shows an empty view and hands out the
// stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    /** getMap(): the fragment's map, there as soon as the fragment is. */
    public final GoogleMap getMap() {
        // Never null here, unlike the real one before onCreateView.
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }
}
