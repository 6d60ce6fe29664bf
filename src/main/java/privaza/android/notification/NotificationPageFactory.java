/*
 * Turns a feature type id into its page: "10" yields a new NotificationFragment, and any other id
 * yields null, which callers must handle.
 */
package privaza.android.notification;

import android.support.v4.app.Fragment;

public class NotificationPageFactory extends Fragment {
    /**
     * A compile-time constant, so it can serve as the switch case label.
     */
    final String featureType = "10";
        //this is trigger pushnotifications

    public Fragment createPage(String featureTypeId) {

        Fragment page = null;
        switch(featureTypeId){
            case featureType:
                page = new NotificationFragment();
                break;
            default:
                break;
        }
        return page;
    }
}
