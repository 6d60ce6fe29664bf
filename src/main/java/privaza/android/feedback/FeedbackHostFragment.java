package privaza.android.feedback;

import android.support.v4.a.i;

public class FeedbackHostFragment extends i{

    /**
     * Child key that selects the feedback page.
     */
    final String pageKey = "9";

    public FeedbackHostFragment() {
    }

    /**
     * Returns null for any key but "9".
     */
    public i createFragment(String childKey) {
        i fragment = null;
        switch (childKey) {
            case pageKey:
                fragment = new FeedbackFragment();
                break;
        }
        return fragment;
    }
}
