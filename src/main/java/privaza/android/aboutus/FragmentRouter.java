/*
 * Maps a fragment name to a new fragment: only "5" gives an AboutUsFragment, any other name
 * returns null, and a null name throws NullPointerException.
 */
package privaza.android.aboutus;

import android.support.v4.app.Fragment;

public class FragmentRouter extends Fragment {

    final String contentType = "5";

    public Fragment createFragment(String fragmentName) {
        Fragment fragment = null;
        switch (fragmentName) {
            case contentType:
                fragment = new AboutUsFragment();
                break;


            default:
                break;
        }
        return fragment;
    }

}
