/*
 * Shows a two-tab screen of orders and returns. Tapping either title shows its LinearLayout, hides
 * the other and moves the highlight color to the tapped title. onCreate builds the tabs and then
 * calls setupToolbar, which inflates two order rows into the orders layout, and
 * bindShopifyService, which inflates two return rows into the returns layout. Both layouts must be
 * looked up before those two calls. Only the first row of each kind gets click listeners, and they
 * open the detail, exchange or return screens with a left-in slide animation. onServiceBound does
 * nothing here.
 */
package com.normevo.store823.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normevo.store823.R;

public class MyOrdersActivity extends ServiceToolbarActivity {

	/**
	 * Holds the orders title's original text color so that either click handler can restore the
	 * unselected title to it.
	 */
	int defaultColor = 0;
	TextView ordersTextView = null; 
	TextView returnsTextView = null;
	LinearLayout ordersLayout = null;
	LinearLayout returnsLayout = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Setting up the activity layout
		setContentView(R.layout.activity_my_orders);
		ordersLayout = (LinearLayout) findViewById(R.id.layout_orders);
		returnsLayout = (LinearLayout) findViewById(R.id.layout_returns);
		
		// The orders tab starts selected. GONE, rather than INVISIBLE, keeps the hidden list from
		// taking any space.
		ordersLayout.setVisibility(View.VISIBLE);
		returnsLayout.setVisibility(View.GONE);
		
		ordersTextView = (TextView) findViewById(R.id.txtView_my_orders);
		// This must be read before the next line recolors the title; otherwise the highlight color
		// would be captured as the default and both titles would stay highlighted after a switch.
		defaultColor = ordersTextView.getTextColors().getDefaultColor();
		ordersTextView.setTextColor(getResources().getColor(R.color.title_background_color));
		returnsTextView = (TextView) findViewById(R.id.txtView_my_returns);
		
		ordersTextView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
			
				// Restores the initial state: orders shown, returns hidden, orders title
				// highlighted and the returns title back to its default color.
				ordersLayout.setVisibility(View.VISIBLE);
				returnsLayout.setVisibility(View.GONE);
				ordersTextView.setTextColor(getResources().getColor(R.color.title_background_color));
				returnsTextView.setTextColor(defaultColor);
				
			}});
		
		returnsTextView.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View arg0) {
			
				// Mirror of the orders handler: returns shown and highlighted, orders hidden and
				// its title reset to the default color.
				ordersLayout.setVisibility(View.GONE);
				returnsLayout.setVisibility(View.VISIBLE);
				returnsTextView.setTextColor(getResources().getColor(R.color.title_background_color));
				ordersTextView.setTextColor(defaultColor);
			
			}});
		
		// Fill the orders tab
		setupToolbar();
		
		// Fill the returns tab
		bindShopifyService();
	}

	@Override 
	public boolean onCreateOptionsMenu(Menu menu) {
	
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		
		return true;
	}

	@Override
	protected void onServiceBound(ComponentName componentName, IBinder iBinder) {}
	

	@Override
	public void onBackPressed() {

		// Go back with the reverse slide animation
		super.onBackPressed();
		// Called after super so it replaces the default exit transition with the reverse slide.
		overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
	}
	
	/**
	 * Fills the orders tab; it relies on ordersLayout having been assigned in onCreate before it
	 * is called.
	 */
	private void setupToolbar(){
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with a null parent, so the row gets its layout params only when addView
		// attaches it to ordersLayout below.
		RelativeLayout myordersTab = (RelativeLayout) inflater.inflate(R.layout.my_orders_tab, null);
		
		//Implement click listener for order image view
		ImageView orderImageView = (ImageView) myordersTab.findViewById(R.id.imgView_order_image);
		orderImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the order details
		        Intent intent = new Intent(v.getContext().getApplicationContext(), MyOrdersDetailsActivity.class);  
		        // Starting from the activity, rather than from the application context used to
		        // build the intent, keeps the new screen in this activity's task.
		        MyOrdersActivity.this.startActivity(intent);
		        overridePendingTransition(R.anim.shopify_left_in,R.anim.shopify_right_out);
			}
		});
		
		//Implement click listener to exchange the order
		TextView exchangeOption = (TextView) myordersTab.findViewById(R.id.txtView_exchange_option);
		exchangeOption.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the exchange screen
		        Intent intent = new Intent(v.getContext().getApplicationContext(), ExchangeOrderActivity.class);  
		        MyOrdersActivity.this.startActivity(intent);
		        overridePendingTransition(R.anim.shopify_left_in,R.anim.shopify_right_out);
			}
		});
		
		//Implement click listener for return order
		TextView returnOption = (TextView) myordersTab.findViewById(R.id.txtView_return_option);
		returnOption.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the return screen
		        Intent intent = new Intent(v.getContext().getApplicationContext(), ReturnOrderActivity.class);  
		        MyOrdersActivity.this.startActivity(intent);
		        overridePendingTransition(R.anim.shopify_left_in,R.anim.shopify_right_out);
			}
		});
				
		//Adding the first order to the layout
		ordersLayout.addView(myordersTab); 
		
		//Adding the order to the layout
		RelativeLayout myOrdersTab1 = (RelativeLayout) inflater.inflate(R.layout.my_orders_tab, null);
		ordersLayout.addView(myOrdersTab1);
		
	}
	
	
	/**
	 * bindShopifyService fills the returns tab
	 * 
	 */
	private void bindShopifyService() {
		
		LayoutInflater inflater = getLayoutInflater();
		// Fills the returns tab; returnsLayout must already be assigned by onCreate.
		RelativeLayout returnsTab = (RelativeLayout) inflater.inflate(R.layout.my_order_returns_tab, null);
		returnsLayout.addView(returnsTab);
		
		//Implement Details click listener
		ImageView imageView = (ImageView) returnsTab
				.findViewById(R.id.imgView_order_return_image);
		
		imageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Initializing the intent
		        Intent intent = new Intent(arg0.getContext().getApplicationContext(), ReturnOrderActivity.class);  
		        // Going to the Details view
		        MyOrdersActivity.this.startActivity(intent);  
			
		        // Same left-in slide used by every forward navigation on this screen.
		        overridePendingTransition(R.anim.shopify_left_in,R.anim.shopify_right_out);
			}
		});
		
		// Adding the second return to the list
		RelativeLayout returnsTab2 = (RelativeLayout) inflater.inflate(
				R.layout.my_order_returns_tab, null);
		// As on the orders tab, the second return row is added without a click listener.
		returnsLayout.addView(returnsTab2);

	}
}
