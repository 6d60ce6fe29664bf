package com.normevo.store823;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import com.normevo.store823.activities.SplashActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The README's start: launches SplashActivity against the stand-in servers and prints what the
 * screen shows. The start fetches the base URL, binds ShopifyService and sends init, which the
 * stand-in refuses as expired: its message shows in the expire view.
 */
public class AppStart extends AppTestBase {

    @Test
    public void startShowsTheExpiryAnswer() throws Exception {
        // Bind first. Splash binds ShopifyService while starting, and Robolectric creates no
        // service by itself.
        connectShopifyService();
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        final View expired = splash.findViewById(R.id.rlErrorView);
        // The expiry answer arrives through background requests, so the main looper is run until
        // the error view appears.
        waitFor("the expiry answer", () -> expired.getVisibility() == View.VISIBLE);

        TextView message = (TextView) splash.findViewById(R.id.ui_expire_textView);
        assertTrue(message.getText().toString().contains("expired"));
        // The start must also have stored the fetched base URL under "base_url". It has to equal
        // the server's URL for this app id and API version.
        assertEquals(server.getApiBaseUrl("823", context().getString(R.string.api_version)),
                context().getSharedPreferences("BaseUrlPreference", 0).getString("base_url", ""));

        System.out.println("=== Screen: " + splash.getClass().getSimpleName() + " \"" + splash.getTitle() + "\"");
        for (String text : visibleTexts(splash.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
    }
}
