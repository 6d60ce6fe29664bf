package privaza.android.webview;

import android.support.v4.app.Fragment;

import privaza.android.fragments.StoreFeatureFragment;

/**
 * Makes the web-view feature's fragment for layout id "3"; any other id returns null.
 */
public class WebViewFragmentFactory extends Fragment {
    /**
     * Must stay final with a constant initialiser, because a case label needs a compile-time
     * constant.
     */
    final String webViewType = "3";

    public Fragment createFragment(String layoutId) {
        Fragment fragment = null;
        // A switch on a String calls hashCode, so a null layoutId throws NullPointerException
        // instead of returning null.
        switch (layoutId) {
            case webViewType:
                fragment = new StoreFeatureFragment();
                break;
            default:
                break;
        }
        return fragment;
    }
}
