package privaza.android.fragments;

import android.os.Bundle;

import com.normevo.store823.activities.ServiceToolbarActivity;
import com.normevo.store823.cart.CheckoutWebViewFragment;

/**
 * A store web page (container "4" of MainActivityContainer, and the web-view feature): loads
 * elements_json.webview_url of its feature_details, posting elements_json's param values when
 * given, exactly as the checkout page does.
 */
public class StoreFeatureFragment extends CheckoutWebViewFragment {

    /**
     * The web-view feature also opens in the feature container (MainMenuContainerActivity), which
     * has no shop service: there the page loads without the service's replies.
     */
    @Override
    public void sendRequest(int targetController, Bundle bundle) {
        // Any other host skips the request silently, with no error and no callback.
        if (activity instanceof ServiceToolbarActivity) {
            super.sendRequest(targetController, bundle);
        }
    }
}
