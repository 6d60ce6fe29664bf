package privaza.android.feeds;

import android.support.v4.a.i;

/**
 * Makes fragments from a type string; only "2" is known.
 */
public class FeedsFragmentFactory extends i {
	final String feedType="2";

	public FeedsFragmentFactory() {
    }

    /**
     * Returns null for any type other than "2".
     */
    public i createFragment(String fragmentType) {
        i fragment = null;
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
