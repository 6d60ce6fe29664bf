/*
 * Confirms an order before payment: it shows the delivery address passed in the intent, lists the
 * order's line items with a computed total, and shows the summed quantity of the cart items. In
 * onServiceBound the address is displayed and a request of type 27 tagged with the list string is
 * sent. IncomingHandler routes the reply to handleResponse, which stores the items, renders them
 * through setupToolbar and saves them with CartManager. The continue button forwards the intent's
 * address and the current items to PaymentOptionsActivity. Back and the toolbar navigation button
 * both go through bindShopifyService, which returns the address as the result, makes it the
 * default address and finishes.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.normevo.store823.R;
import com.normevo.store823.cache.AppConfigManager;

import java.util.ArrayList;

import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ExceptionReportTask;
import privaza.android.baselib.model.Address;
import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.model.LineItem;

public class OrderConfirmationActivity extends ServiceToolbarActivity {
	
	
	private CartManager cartManager;
	/**
	 * Used only to format the item values and the total as currency strings.
	 */
	private AppConfigManager priceFormatter;
	/**
	 * Wraps IncomingHandler and is handed to every request sent through sendMessage.
	 */
	private Messenger messenger;

	/**
	 * Starts empty and is replaced by the list from a successful response; the continue button
	 * sends whatever it holds at click time.
	 */
	private ArrayList<LineItem> items;
	private LinearLayout itemsLayout;
	/**
	 * Set by showAddress from the intent, and returned unchanged by bindShopifyService.
	 */
	private Address address;
	
	TextView addressLine1;
	TextView addressLine2;
	TextView addressLine3;
	TextView addressLine4;
	TextView addressLine5;
	
	TextView mobileNumberView;
	TextView editAddressView;
	TextView addAddressView;

	private Button continueButton = null;
	private ArrayList<CartItem2> cartItems = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every return to the foreground, not only on creation.
		screenTracker.trackScreen(getString(R.string.order_confirmation_screen));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Setting up the activity layout
		setContentView(R.layout.activity_order_confirmation);
		
		cartManager = CartManager.getInstance(this);
		priceFormatter	= AppConfigManager.getInstance(this);
		
		// Getting the Messenger
		messenger = new Messenger(new IncomingHandler());

		itemsLayout = (LinearLayout)findViewById(R.id.order_confirmation_order_details_items_LinearLayout);
		
		// Non-null from the start, so the continue button can put it in the intent before any
		// response arrives.
		this.items = new ArrayList<LineItem>();
		
		addressLine1 = (TextView) findViewById(R.id.txtView_Address_line_1);
        addressLine2 = (TextView) findViewById(R.id.txtView_Address_line_2);
        addressLine3 = (TextView) findViewById(R.id.txtView_Address_line_3);
        addressLine4 = (TextView) findViewById(R.id.txtView_Address_line_4);
        addressLine5 = (TextView) findViewById(R.id.txtView_Address_line_5);
        mobileNumberView = (TextView) findViewById(R.id.txtView_mobile_number_value);
        
        editAddressView = (TextView) findViewById(R.id.txtView_edit_change_address);
        editAddressView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(OrderConfirmationActivity.this, MyAddressesActivity.class);
				OrderConfirmationActivity.this.startActivity(i);
				// Changing the address closes this screen, whereas the add-address handler below
				// leaves it on the back stack.
				OrderConfirmationActivity.this.finish();
				
				OrderConfirmationActivity.this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			}
		});
        
        addAddressView = (TextView) findViewById(R.id.txtView_add_address);
        addAddressView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent i = new Intent(OrderConfirmationActivity.this, EditAddressActivity.class);
				OrderConfirmationActivity.this.startActivity(i);
				OrderConfirmationActivity.this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			}
		});
        
        
        continueButton = (Button) findViewById(R.id.btn_continue_to_payment);
        continueButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Reads the address again from the launching intent, not from the field, using the
				// same key string that showAddress uses.
				Address address = (Address)OrderConfirmationActivity.this.getIntent().getSerializableExtra(OrderConfirmationActivity.this.getString(R.string.add));
				
				Intent i = new Intent(OrderConfirmationActivity.this.getApplicationContext(), PaymentOptionsActivity.class);
				i.putExtra(OrderConfirmationActivity.this.getString(R.string.add), address);
				
				// The list is sent as a serializable extra under the list key string.
				i.putExtra(OrderConfirmationActivity.this.getString(R.string.list), OrderConfirmationActivity.this.items);
				
				OrderConfirmationActivity.this.startActivity(i);
				
				OrderConfirmationActivity.this.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			}
		});
        
        
        
        
        
        TextView itemCountView = (TextView) findViewById(R.id.txt_item_count);
		cartItems = cartManager.getCartItems();
        if(cartItems != null && cartItems.size() > 0)
		{
        	// Sums quantities rather than counting entries; for example, cart items with
        	// quantities 2 and 3 give 5.
        	int temp = 0;
        	for(int i = 0; i < cartItems.size(); i++){
        		try {
        			temp = temp + cartItems.get(i).getQuantity();
				} catch (Exception e) {
					// A failing item is reported and skipped, so the remaining quantities are
					// still added.
					new ExceptionReportTask(OrderConfirmationActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();        					
				}
        	}
		            		
        	// temp+"" turns the sum into a string for the format placeholder.
        	itemCountView.setText(String.format(getString(R.string.msg_items_count_normal), temp+""));
		}
		else{
			// The count is hidden when the cart is null or empty.
			itemCountView.setVisibility(View.GONE);
		}
        
	}
	
	/**
	 * sendMessage - This method is used for sending Message object.
	 * 
	 * @param type - type of the request
	 * @param data - Bundle which need to send
	 */
	private void sendMessage(final int type, Bundle data) {
		
		// Passes the messenger built on IncomingHandler along with the request.
		sendMessage(type, data, messenger);	
		
	}
	
	
	/**
	 * handleResponse - This method is used for parsing the response
	 * 
	 * @param response - total response
	 */
	private void handleResponse(Message response) {
		
		try{
			Bundle data = response.getData();
		    		    	
			// Responses without a true REQUEST_STATUS are dropped without any visible change.
			if(data.getBoolean("REQUEST_STATUS")){
				String tag = data.getString("TAG");
				// A missing TAG makes equalsIgnoreCase throw, and the catch below reports it.
				if(tag.equalsIgnoreCase(getString(R.string.list))){
					
					this.items  = (ArrayList<LineItem>) data.getSerializable(getResources().getString(R.string.list));
					
					// A null or empty list leaves the rendered rows and the saved line items as
					// they were.
					if(items != null && items.size() > 0){
						
						// Showing the line items and the total
						setupToolbar();
						
						// The items are saved only after they have been rendered.
						cartManager.saveLineItems(this.items);
					}
				}
			}
		}catch (Exception e) {
			new ExceptionReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();        					
		}
	}
	
	@SuppressLint("HandlerLeak")
	private class IncomingHandler extends Handler{
		
		@Override
		public void handleMessage(Message response) {
			
			// Only responses with what equal to 27 are handled; any other message is ignored.
			switch (response.what) {
			
				// Line items request
				case 27:
					
					// Handling line items request response
					handleResponse(response);
					break;
			}
		}
	}
	
	
	/**
	 * setupToolbar - This method is used for setting up the layout.
	 */
	private void setupToolbar(){
		
		// Clearing items list to avoid duplication
		itemsLayout.removeAllViews();
		
		// Initializing the layout
		LayoutInflater inflater = (LayoutInflater) getSystemService( Context.LAYOUT_INFLATER_SERVICE );
				
		// Running signed sum; for example, a 100.00 charge and a 10.00 non-charge item give 90.00.
		float total = 0;
		
		for(int i = 0; i < items.size(); i++){
			
			
			// Initializing current item
			LineItem item = items.get(i);
			
			// Inflating view
			View itemView = inflater.inflate(R.layout.order_details_item, null);
    		
    		TextView itemNameTextview = (TextView) itemView.findViewById(R.id.order_details_item_name_textview);
    		TextView itemValueTextview = (TextView) itemView.findViewById(R.id.order_details_item_value_textview);
    		
    		itemNameTextview.setText(item.getName());
    		// "%.02f" rounds to two decimals before currency formatting; for example, 12.5 becomes
    		// "12.50".
    		itemValueTextview.setText(priceFormatter.formatCurrency(String.format("%.02f", item.getAmount())));
    		
    		
    		// Charges are added, the other items are subtracted
    		if (item.isCharge()) {
    			total += item.getAmount();
			}
    		else
    		{
    			total -= item.getAmount();
    		}
    			    		    		
    		itemsLayout.addView(itemView);
		}
		
		//Adding calculated price in total textview
		((TextView)findViewById(R.id.txt_order_final_total_value)).setText(priceFormatter.formatCurrency(String.format("%.02f", total)));
	}
	
	@Override
	protected void onServiceBound(ComponentName componentName, IBinder iBinder) {
		
		try 
		{
			// Displays the customers address
			showAddress(getIntent());
			
			Bundle bundle = new Bundle();
			
			// handleResponse matches this same tag when the reply arrives.
			bundle.putString("TAG", getResources().getString(R.string.list));
			sendMessage(27, bundle);
		} 
		catch (Exception e) {
			new ExceptionReportTask(OrderConfirmationActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
	}
		
	/**
	 * showAddress - This method is used for displaying the customers address
	 * 
	 * @param intent - Consists of the customers address
	 */
private void showAddress(Intent intent)
{
	    	 try
	    	 {
	    		// Initializing the address
	        	 this.address = (Address) intent.getSerializableExtra(getString(R.string.add));
	        	 
	        	 // Address line 1
	        	 this.addressLine1.setText(this.address.getLine1());
	 				
	        	 // Address line 2
	        	 this.addressLine2.setText(this.address.getLine2());
	        	
	        	 // Address line 3
	        	 this.addressLine3.setText(this.address.getLine3());
	
	        	// Address line 4
	        	 this.addressLine4.setText(this.address.getLine4());
	
	        	// Address line 5
	        	 this.addressLine5.setText(String.format(getString(R.string.order_confirmination_pincode), this.address.getPincode()));
	        		
	        	// Phone number fetched from the address
	        	this.mobileNumberView.setText(this.address.getPhone());
	    	 }
	    	 catch (Exception e) {
	    		 new ExceptionReportTask(OrderConfirmationActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
	    	 }
		}
		
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	        // Inflate the menu; this adds items to the action bar if it is present. 
	        getMenuInflater().inflate(R.menu.main, menu);
	        return true;
	    }
    
    /**
     * Makes the toolbar navigation button go back like the back button.
     */
   
    @Override
    protected void onStart() 
    {
    	super.onStart();
    	// Set in onStart so the listener is in place each time the screen starts; it ends the
    	// screen the same way back does.
    	toolbar.setNavigationOnClickListener(new View.OnClickListener() {
 		    @Override
 		    public void onClick(View v) {
 		    	bindShopifyService();
 		    }
 		});
    	
    }
    
    @Override
    public void onBackPressed() 
    {
    	// Going back with the address as the result
    	bindShopifyService();
    }
    
    /**
	 * bindShopifyService - This method is used for sending back the address as the result
	 */
    private void bindShopifyService() {
		try 
    	{
    		// Returning the address to the calling screen
    		Intent intent = new Intent();
    		// The address may be null if showAddress never set it, and it is put into the result
    		// as is.
    		intent.putExtra(this.getString(R.string.add), address);
    		
    		// Setting the selected address as the default one
    		CartManager.setDefaultAddress(address);
    		
    		// The result is set before finish so that the calling screen receives it.
    		setResult(RESULT_OK, intent);
    		finish();
    
    		// Go back with the reverse slide animation
    		overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    	} 
    	catch (Exception e) {
    		new ExceptionReportTask(OrderConfirmationActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
    		
    	}
		
	}
}
