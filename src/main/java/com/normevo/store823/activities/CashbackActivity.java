package com.normevo.store823.activities;

import android.os.Bundle;

import com.normevo.store823.R;

/**
 * The cashback screen. There is no cashback data source, so it only shows its text.
 */
public class CashbackActivity extends ServiceToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout has no data to load, so nothing else is set up here.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cashback);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super, so the slide-back animation applies to the finish that
		// super.onBackPressed starts.
		overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
	}
}
