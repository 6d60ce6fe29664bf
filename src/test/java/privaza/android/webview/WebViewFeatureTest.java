/*
 * Opens the "Return policy" web-view feature from a started app. Through Robolectric's WebView
 * shadow, it checks that the page loaded is the test server's root URL followed by the page path
 * the feature gives.
 */
package privaza.android.webview;

import android.webkit.WebView;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuContainerActivity;
import com.normevo.store823.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The web-view feature: the page of its feature JSON, opened from the menu's feature list. */
public class WebViewFeatureTest extends AppTestBase {

    @Test
    public void theWebViewFeatureLoadsItsPage() throws Exception {
        storeStartedApp();
        MainMenuContainerActivity menu = openFeature("Return policy");
        WebView page = (WebView) menu.findViewById(R.id.webview_1_webview);
        assertEquals(server.getRootUrl() + "/shop/store/pages/return-policy", shadowOf(page).getLastLoadedUrl());
    }
}
