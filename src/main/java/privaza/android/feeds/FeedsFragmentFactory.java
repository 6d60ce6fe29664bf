/*
 * Maps a fragment type code to a new fragment: "2" yields a FeedsFragment and any other code gives
 * null.
 */
package privaza.android.feeds;

import android.support.v4.app.Fragment;

public class FeedsFragmentFactory extends Fragment {
	final String feedType="2";

	public FeedsFragmentFactory() {
    }

    public Fragment createFragment(String fragmentType) {
        Fragment fragment = null;
	    switch(fragmentType) {
	    case "2":
            fragment = new FeedsFragment();
	    	break;
	    default :
	        break;
	    }
        return fragment;
    }

}
