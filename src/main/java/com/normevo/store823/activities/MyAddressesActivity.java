/*
 * Lists the user's delivery addresses, lets one be picked, and drives a two-step checkout handoff
 * over the inherited service messaging. After binding, onServiceBound sends a config request and a
 * list request, both with code 22; replies reach IncomingHandler, and handleResponse fills canEdit
 * and canRemove and the adapter. Confirm sends the chosen address with code 22 and tag add. If
 * that succeeds, handleResponse sends a validate request with code 31, and handleValidateResponse
 * either opens order confirmation or returns the updated cart and address to the caller. Replies
 * are routed by the string in the bundle's "TAG" key.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normevo.store823.R;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.DeliveryAddress;
import privaza.android.baselib.network.NetworkChecker;

public class MyAddressesActivity extends ServiceToolbarActivity
{
	
	private MyAddressesActivity.AddressAdapter adapter;	
	/**
	 * Set in onServiceBound so that onResume refetches the list only after binding; an onResume
	 * that runs before binding sends nothing.
	 */
	private boolean configLoaded = false;
	private ProgressBar progressBar;
	private TextView emptyView;
	private ListView listView;
	private RelativeLayout addAddressView;
	/**
	 * Not cancelable by the user; it is shown during the add and validate requests, and each
	 * response handler cancels it first.
	 */
	private  ProgressDialog loadingDialog=null;
	private Messenger messenger;	
	private NetworkChecker networkChecker;	
	
	/**
	 * Both stay false until a config reply arrives, and both become true if that reply fails;
	 * getView reads them each time it binds a row.
	 */
	private boolean canEdit;
	private boolean canRemove;
	private Button confirmButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_addresses);
		messenger = new Messenger(new IncomingHandler());		
		networkChecker = NetworkChecker.getInstance(getApplicationContext());
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setCancelable(false);
		
		progressBar = (ProgressBar)findViewById(R.id.myaddresses_progressbar);
		
		confirmButton = (Button)findViewById(R.id.my_addresses_confirm_button);
		
		emptyView = (TextView)findViewById(R.id.listview_no_data_available_textview);
		listView = (ListView)findViewById(R.id.myaddresses_listview);
		
		ArrayList<DeliveryAddress> deliveryAddresses = new ArrayList<DeliveryAddress>();
		adapter = new MyAddressesActivity.AddressAdapter(MyAddressesActivity.this, deliveryAddresses);
		listView.setAdapter(adapter);
		// The selection lives on the adapter; notifyDataSetChanged redraws every row so only the
		// tapped row shows the selected icon.
		listView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {

				try
				{
					adapter.selectedPosition = position;
					adapter.notifyDataSetChanged();
				}catch(Exception e)
				{
					new ErrorReportTask(MyAddressesActivity.this, e,getResources().getString(R.string.app_id), getResources()
							.getString(R.string.api_key), getClass().getSimpleName()).execute();
				}
			}
		});
		
		addAddressView = (RelativeLayout) findViewById(R.id.my_addresses_add_address_view);
		
		
		addAddressView.setOnClickListener(addAddressListener);
		
		confirmButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Guards against no selection (-1) and a selection beyond a list that shrank on
				// reload; for example, selectedPosition 3 with two addresses shows the toast.
				if(adapter.selectedPosition != -1 && adapter.selectedPosition < adapter.addresses.size()){
					
					loadingDialog.setTitle(getResources().getString(R.string.check_pincode));
					loadingDialog.setMessage(getResources().getString(R.string.please_wait_msg));
					loadingDialog.show();
					Bundle bundle = new Bundle();
					// The TAG value and the key holding the address are both the add string, so
					// the reply is routed to the add branch of handleResponse.
					bundle.putString("TAG", getString(R.string.add));
					bundle.putSerializable(getString(R.string.add), adapter.addresses.get(adapter.selectedPosition));
					sendRequest(22,bundle);
				}else{
					showToast("Please add address for delivery.");
				}
			}
		});
	}
	
	@SuppressLint("HandlerLeak")
	private class IncomingHandler extends Handler 
	{		
		
		// 22: address list, config and add requests; 31: cart validation
		@Override
		public void handleMessage(Message msg) 
		{			
			switch (msg.what) 
			{
				case 22:
					handleResponse(msg);
					break;
				case 31: 			
					handleValidateResponse(msg);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * selectedPosition -1 means nothing is chosen; setAddresses swaps the list and redraws but
	 * does not reset the selection.
	 */
	class AddressAdapter extends BaseAdapter{
		
		MyAddressesActivity activity;
		ArrayList<DeliveryAddress> addresses;
		int selectedPosition = -1;
		
		public AddressAdapter(MyAddressesActivity activity, ArrayList<DeliveryAddress> addresses) {
			this.activity = activity;
			this.addresses = addresses;
		}

		@Override
		public int getCount() {
			return addresses.size();
		}
		
		public void setAddresses(ArrayList<DeliveryAddress> deliveryAddresses)
		{
			this.addresses = deliveryAddresses;
			this.notifyDataSetChanged();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			
			View rowView = convertView;
			ViewHolder holder = null;

			try
			{
				LayoutInflater inflater = activity.getLayoutInflater();

				// A new row is inflated only when there is no recycled view; its child lookups are
				// cached in a ViewHolder stored as the tag and reused on later binds.
				if (rowView == null) {
					rowView = inflater.inflate(R.layout.activity_myaddresses_item, null);
					holder = new ViewHolder();
					
					holder.bottomView = (TextView) rowView.findViewById(R.id.myaddresses_item_row_bottom_view);
					
					holder.borderView = rowView.findViewById(R.id.myaddresses_border_view);
					holder.editView = (LinearLayout) rowView.findViewById(R.id.myaddresses_item_row_edit_view);
					holder.removeView = (LinearLayout) rowView.findViewById(R.id.myaddresses_item_row_remove_view);
					
					holder.name = (TextView) rowView.findViewById(R.id.myaddresses_item_row_name);
					holder.mobile = (TextView) rowView.findViewById(R.id.myaddresses_item_row_mobile);
					holder.address = (TextView) rowView.findViewById(R.id.myaddresses_item_row_address);
					
					holder.city = (TextView) rowView.findViewById(R.id.myaddresses_item_row_city);
					holder.state = (TextView) rowView.findViewById(R.id.myaddresses_item_row_state);
					holder.country = (TextView) rowView.findViewById(R.id.myaddresses_item_row_country);
					holder.selectedIcon = (ImageView) rowView.findViewById(R.id.myaddresses_item_row_address_selected);
					

					rowView.setTag(holder);
				} else {
					holder = (ViewHolder) rowView.getTag();
				}
				
				// The teal check icon marks only the row whose position matches selectedPosition;
				// every other row gets the empty circle.
				if(selectedPosition != -1 && selectedPosition == position){
					holder.selectedIcon.setImageResource(R.drawable.icon_address_selected);
					holder.selectedIcon.setColorFilter(Color.parseColor("#27ddce"));
				}else{
					holder.selectedIcon.setImageResource(R.drawable.circle_with_border_drawable);
					holder.selectedIcon.setColorFilter(R.color.divider_gray_color);
				}

				DeliveryAddress address = addresses.get(position);
				
				
				holder.name.setText(address.getName());
				// The resource string is used as a format pattern with the mobile number inserted.
				holder.mobile.setText(String.format(getString(R.string.myaddresses_item_mobile_number), address.getMobile()));
				holder.address.setText(address.getAddress());
				holder.city.setText(String.format("%s - %s", address.getCity(), address.getPincode()));
				holder.state.setText(address.getState());
				holder.country.setText(address.getCountry());
				

				
				if(canEdit)
				{
					holder.bottomView.setVisibility(View.VISIBLE);
					holder.editView.setVisibility(View.VISIBLE);
				}else
				{
					holder.bottomView.setVisibility(View.GONE);
					holder.editView.setVisibility(View.GONE);
				}
				
				if(canRemove)
				{
					holder.bottomView.setVisibility(View.VISIBLE);
					holder.removeView.setVisibility(View.VISIBLE);
				}else
				{
					holder.bottomView.setVisibility(View.GONE);
					holder.removeView.setVisibility(View.GONE);
				}
				
				// The border is shown when either action is allowed and hidden along with the
				// bottom view when neither is.
				if(!canEdit && !canRemove)
				{
					holder.bottomView.setVisibility(View.GONE);
					holder.borderView.setVisibility(View.GONE);
				}else
				{
					holder.borderView.setVisibility(View.VISIBLE);
				}

				// Listeners are attached again on every bind, so a recycled row acts on its
				// current position; edit opens EditAddressActivity with that address under "TAG".
				holder.editView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(MyAddressesActivity.this,EditAddressActivity.class);
						intent.putExtra("TAG", addresses.get(position));
						startActivity(intent);
						overridePendingTransition(R.anim.shopify_right_in,R.anim.shopify_left_out);
					}
				});

				holder.removeView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						showToast("API is not available!!");
					}
				});
				
			}catch(Exception e)
			{
				new ErrorReportTask(MyAddressesActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
			}
			
			return rowView;
		}
		
		private class ViewHolder {
			TextView name, mobile, address, bottomView, city, state, country;
			View borderView;
			LinearLayout editView;
			LinearLayout removeView;
			ImageView selectedIcon;
		}
	}
	
	/**
	 * Opens EditAddressActivity with no address extra, unlike the row edit action.
	 */
	OnClickListener addAddressListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			Intent intent = new Intent(MyAddressesActivity.this,EditAddressActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.shopify_right_in,R.anim.shopify_left_out);
		}
	};
	
	/**
	 * Hides all three views, then shows one: 1 the progress bar, 2 the list, 3 the empty text; any
	 * other value leaves all three hidden.
	 */
	public void setViewState(int state)
	{
		try
		{
			progressBar.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			emptyView.setVisibility(View.GONE);
			
			if(state == 1)
				progressBar.setVisibility(View.VISIBLE);
			else if(state == 2)
				listView.setVisibility(View.VISIBLE);
			else if(state == 3)
				emptyView.setVisibility(View.VISIBLE);
			
		}catch(Exception e)
		{
			new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	protected void onServiceBound(ComponentName arg0, IBinder arg1) 
	{		
    	// Set before the connectivity check, so even when offline here, later onResume calls still
    	// retry the list.
    	configLoaded = true;
    	if(networkChecker.isConnected())
		{
    		
    		// Both requests use code 22 and are told apart only by TAG. The config reply just sets
    		// the flags, so rows bound before it arrives keep the action visibility they were
    		// drawn with until they are bound again.
    		Bundle bundleCfg = new Bundle();
    		bundleCfg.putSerializable("TAG",getResources().getString(R.string.config));
    		sendRequest(22, bundleCfg);
    		
    		Bundle bundle = new Bundle();
    		bundle.putSerializable("TAG",getResources().getString(R.string.list));
    		sendRequest(22, bundle);
		}
		else
		{
			setViewState(3);
			showToast("Please Check Your Internet Connection.");
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		try
		{
			if(configLoaded)
			{
				if(networkChecker.isConnected())
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("TAG",getResources().getString(R.string.list));
					sendRequest(22, bundle);
				}
				else
				{
					showToast("Please Check Your Internet Connection.");
				}				
			}
		}catch(Exception e)
		{
			new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
		
		// Tracks the screen on every resume, whatever happened in the request block above.
		screenTracker.trackScreen(getString(R.string.my_address_screen));	
	}
		
	
	
	@Override
	public void onBackPressed() {
	super.onBackPressed();
	overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);		
	}
	
	/**
	 * Hands the code, bundle and this activity's messenger, which wraps IncomingHandler, to the
	 * inherited sendMessage.
	 */
	public void sendRequest(int TAG,Bundle data)
	{
		sendMessage(TAG, data, messenger);
	}
	
	/**
	 * Acts only on a validate TAG with a true status; a failed status just dismisses the dialog
	 * and leaves the screen as it is.
	 */
	private void handleValidateResponse(Message msg)
	{
		try
		{
			if(loadingDialog!=null)
				loadingDialog.cancel();
			
			Bundle data = msg.getData();
			boolean status = data.getBoolean("REQUEST_STATUS");
			
			if(data.getString("TAG").equalsIgnoreCase(getString(R.string.validate)) )
			{
				
				if(status)
				{
					String valid = data.getString(getString(R.string.cartValid));
					// The flag is compared to the text "true", so null or any other value takes
					// the else branch. A valid cart opens OrderConfirmationActivity with the
					// selected address and closes this screen.
					if("true".equals(valid))
					{
						Intent intent = new Intent(MyAddressesActivity.this, OrderConfirmationActivity.class);			
						intent.putExtra(getString(R.string.add), adapter.addresses.get(adapter.selectedPosition));
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
					}else
					{
						// For an invalid cart, the returned product list is put into the result
						// intent and into CartManager, and the selected address is stored.
						// RESULT_OK then hands the flag, list and address back to the activity
						// that started this one.
						Intent result = new Intent();
						ArrayList cartProducts = (ArrayList) data.getSerializable(getResources().getString(R.string.list));
						result.putExtra(getResources().getString(R.string.validate_list),cartProducts);
						CartManager cartManager = CartManager.getInstance(MyAddressesActivity.this);
						cartManager.setCartItems(cartProducts);
						
						
						DeliveryAddress deliveryAddress = adapter.addresses.get(adapter.selectedPosition);
						CartManager.setDeliveryAddress(deliveryAddress);
						result.putExtra(getString(R.string.cartValid), valid);
						result.putExtra(getResources().getString(R.string.add), deliveryAddress);
						setResult(Activity.RESULT_OK, result);
						finish();
						overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
					}
				}
			}
		} catch (Exception e) {
			new ErrorReportTask(this, e,
					getResources().getString(R.string.app_id), getResources()
							.getString(R.string.api_key), getClass()
							.getSimpleName()).execute();
			// Any exception here, including a null TAG, replaces the list with the empty view.
			setViewState(3);
		}
	}
	
	private void handleResponse(Message msg)
	{
		try
		{
			if(loadingDialog!=null)
				loadingDialog.cancel();
			
			Bundle data = msg.getData();
			boolean status = data.getBoolean("REQUEST_STATUS");
			// A null tag throws on equalsIgnoreCase and ends in the catch, which shows the empty
			// view.
			String tag = data.getString("TAG");
			
			if(tag.equalsIgnoreCase(getString(R.string.list)))
			{
				if(status)
				{
					// A null or empty list, or a failed status, shows the empty view; the adapter
					// keeps its previous addresses, hidden.
					ArrayList<DeliveryAddress> deliveryAddresses = (ArrayList<DeliveryAddress>) data.getSerializable(getResources().getString(R.string.list));
					if(deliveryAddresses != null && deliveryAddresses.size() > 0)
					{
						adapter.setAddresses(deliveryAddresses);
						setViewState(2);
					}
					else
						setViewState(3);
				}
				else
					setViewState(3);
			}
			else if(tag.equalsIgnoreCase(getString(R.string.config)))
			{
				if(status)
				{
					String configString = data.getString(getString(R.string.config));
					JSONObject config = new JSONObject(configString);
					// getBoolean throws if either key is missing, which sends control to the catch
					// and switches the screen to the empty view even if a list is showing.
					canEdit = config.getBoolean(getString(R.string.my_address_edit_avail));
					canRemove = config.getBoolean(getString(R.string.my_address_remove_avail));
				}
				else
				{
					canEdit = true;
					canRemove = true;
				}
			}else if(tag.equalsIgnoreCase(getString(R.string.add)))
			{
				// On success, a validate request is sent with what 31 to start validation.
				// On failure, the server's response text is shown as a toast.
				String response = data.getString(getString(R.string.add));
				if(status)
				{
					loadingDialog.setTitle("Loading..");
					loadingDialog.setMessage(getResources().getString(R.string.please_wait_msg));
					loadingDialog.show();
					Bundle bundle = new Bundle();
					bundle.putString("TAG", getString(R.string.validate));
					bundle.putBoolean("send_order_details", true);
					sendRequest(31,bundle);
				}else
				{
					showToast(response);
				}
			}
			
		} catch (Exception e) {
			new ErrorReportTask(this, e,
					getResources().getString(R.string.app_id), getResources()
							.getString(R.string.api_key), getClass()
							.getSimpleName()).execute();
			setViewState(3);
			
		}
	}
}
