package privaza.android.fragments;

import com.normevo.store823.cart.CheckoutWebViewFragment;

/**
 * A store web page (container "4" of MainActivityContainer, and the web-view feature): loads
 * elements_json.webview_url of its feature_details, posting elements_json's param values when
 * given, exactly as the checkout page does.
 */
public class StoreFeatureFragment extends CheckoutWebViewFragment {
}
