/*
 * Maps a page key to a new fragment: key "9" yields a FeedbackFragment and any other key yields
 * null.
 */
package privaza.android.feedback;

import android.support.v4.app.Fragment;

public class FeedbackHostFragment extends Fragment{

    final String pageKey = "9";

    public FeedbackHostFragment() {
    }

    public Fragment createFragment(String childKey) {
        Fragment fragment = null;
        switch (childKey) {
            case pageKey:
                fragment = new FeedbackFragment();
                break;
        }
        return fragment;
    }
}
