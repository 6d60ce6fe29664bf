/*
 * Maps a feature key to a new fragment: "12" gives WallFragment2, "14" gives WallFragment, and any
 * other key gives null.
 */
package privaza.android.wall;

import android.support.v4.app.Fragment;

public class WallFragmentFactory extends Fragment {

    final String wallFragmentKey = "12";
    final String altFragmentKey = "14";

    public Fragment createFragment(String name) {
        switch (name) {
            case wallFragmentKey:
                return new WallFragment2();
            case altFragmentKey:
                return new WallFragment();
            default:
                return null;
        }


    }
}
