package com.normevo.store823.activities;

import android.os.Bundle;

import com.normevo.store823.R;

/**
 * Exchange of an order in My Orders. Like MyOrdersActivity, which opens it without extras, it is a static screen.
 */
public class ExchangeOrderActivity extends ServiceToolbarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only the static layout is set; this screen reads no intent extras.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange_order);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Set after super, so it replaces the default exit animation of the finish started by
		// super.
		overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
	}
}
