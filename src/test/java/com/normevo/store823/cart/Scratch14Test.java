package com.normevo.store823.cart;

import android.support.v4.app.Fragment;
import org.junit.Test;
import org.robolectric.Robolectric;
import com.normevo.store823.AppTestBase;
import com.normevo.store823.MainMenuTypeThree;

public class Scratch14Test extends AppTestBase {
    @Test
    public void explore() throws Exception {
        storeStartedApp();
        connectShopifyService();
        final MainMenuTypeThree menu = Robolectric.buildActivity(MainMenuTypeThree.class).setup().get();
        long end = System.currentTimeMillis() + 4000;
        try { waitFor("x", () -> System.currentTimeMillis() > end); } catch (Throwable t) { }
        for (Fragment f : menu.getSupportFragmentManager().getFragments()) System.out.println("FRAG " + f);
        for (String t : visibleTexts(menu.getWindow().getDecorView())) System.out.println("  T " + t);
    }
}
