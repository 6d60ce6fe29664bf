/*
 * Shows a static FAQ layout, reports the screen to analytics each time it resumes, and on back
 * slides out with the same left-in, right-out animation as the other screens.
 */
package com.normevo.store823.activities;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;

import com.normevo.store823.R;

public class FAQActivity extends ServiceToolbarActivity {
    @Override
    protected void onResume() {
        super.onResume();
        appSettings.trackScreen(getString(R.string.faq_screen));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
    }

    /**
     * Left empty, because this screen sends no requests to the bound service.
     */
    @Override
    protected void onServiceBound(ComponentName name, IBinder service) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed, so the animation applies to the closing screen.
        overridePendingTransition(R.anim.shopify_left_in,R.anim.shopify_right_out);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }
}
