/*
 * Maps a layout id to its fragment: "7" gives a new ReviewFragment and any other id gives null.
 */
package privaza.android.review;

import android.support.v4.app.Fragment;

public class ReviewFragmentFactory extends Fragment {
    final String featureType = "7";

    public ReviewFragmentFactory() {
    }

    public Fragment instantiateFragment(String layoutId) {
        ReviewFragment fragment = null;


        // A final String with a constant value can serve as a case label; a null layoutId throws
        // NullPointerException.
        switch (layoutId) {
            case featureType:
                fragment = new ReviewFragment();
                break;

        }

        return fragment;
    }
}
