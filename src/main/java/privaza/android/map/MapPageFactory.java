/*
 * Turns a feature type id into its page: "6" yields a new MapFragment, and any other id yields
 * null, which callers must handle.
 */
package privaza.android.map;

import android.support.v4.app.Fragment;

public class MapPageFactory extends Fragment{
    /** This is MAP FeatureType **/

    final String featureType = "6";

    public Fragment createPage(String featureTypeId){

        Fragment page = null;

        switch(featureTypeId){
            case featureType:
                page = new MapFragment();
                break;
            default:
                break;
        }
        return page;
    }
}
