/*
 * Opens the About us feature of a started app and checks that the screen shows the title and loads
 * the store's text into its web view.
 */
package privaza.android.aboutus;

import android.webkit.WebView;

import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuContainerActivity;
import com.normevo.store823.R;

import org.junit.Test;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The about-us feature: the text of its feature JSON in a web view under the title. */
public class AboutUsTest extends AppTestBase {

    @Test
    public void aboutUsShowsTheStoreText() throws Exception {
        storeStartedApp();
        MainMenuContainerActivity menu = openFeature("About us");
        assertTrue(visibleTexts(menu.getWindow().getDecorView()).contains("About us"));
        WebView page = (WebView) menu.findViewById(R.id.about_us_webview);
        // The text is loaded with loadDataWithBaseURL, and Robolectric's shadow keeps the data of
        // the last such call.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Store 823 sells clothes and home goods since 1998."));
    }
}
