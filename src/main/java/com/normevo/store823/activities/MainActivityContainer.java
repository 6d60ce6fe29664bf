/*
 * Hosts one feature screen chosen at run time from the launching intent. When the inherited
 * service binding completes, onServiceBound reads the "feature_details" JSON and passes its
 * container_id to createFragment, which picks the fragment. showFeature then attaches that
 * fragment, gives it app info, the feature JSON, payment amount and order id as arguments, and
 * sets the toolbar title. The containerId kept by createFragment later decides which menu items
 * onPrepareOptionsMenu shows, and currentFragment lets onResume reload cart items while a cart is
 * on screen. Exceptions are sent through ErrorReportTask instead of being thrown.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;

import com.normevo.store823.R;
import com.normevo.store823.cache.AppConfigManager;
import com.normevo.store823.cache.StatusCallback;
import com.normevo.store823.cart.ProfilePageFragment;
import com.normevo.store823.cart.ShoppingCartFragment;
import com.normevo.store823.cart.MorePageFragment;
import com.normevo.store823.cart.CheckoutWebViewFragment;

import org.json.JSONObject;

import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.fragments.StoreFeatureFragment;

public class MainActivityContainer extends ServiceToolbarActivity implements OnClickListener, StatusCallback{
	
	/**
	 * orderId and paymentAmount are read once in onCreate and copied into every fragment's
	 * arguments in showFeature; paymentAmount is 0 when the launching intent has no
	 * "payment_amount" extra.
	 */
	private String orderId;
	protected FragmentManager fragmentManager;
	private Fragment currentFragment;
	private float paymentAmount;
	private String title = "";
	private String subtitle = "";
	private String description = "";
	/**
	 * Starts empty, so onPrepareOptionsMenu matches none of its branches until createFragment
	 * stores a real id.
	 */
	private String containerId = "";
	private AppConfigManager appSettings2;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_container);
		appSettings2 = AppConfigManager.getInstance(this);
		paymentAmount = getIntent().getFloatExtra("payment_amount", 0);
		orderId = getIntent().getStringExtra("orderId");
	}

	@Override
	public void onClick(View v) {

	}
	
	@Override
	public void bindShopifyService() {       
	}
	
	/**
	 * A null fragment is only logged, so an unknown container id leaves the frame empty and the
	 * title unchanged.
	 */
	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void showFeature(Fragment fragmentParam, JSONObject currentFeature)
	{
		try
		{
			Fragment fragment = fragmentParam;
			if(fragment!= null)
			{
				Bundle args = new Bundle();
				args.putString("app_details", appSettings2.buildAppInfoJson().toString());
				args.putString("feature_details", currentFeature.toString());
				args.putFloat("payment_amount", paymentAmount);
				args.putString("orderId", orderId);

				fragmentManager = getSupportFragmentManager();
				fragment.setArguments(args);
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				// add, not replace, so each call stacks another fragment in main_frame_container
				// on top of any already there, under an empty tag.
				transaction.add(R.id.main_frame_container, fragment, "");
				transaction.commit();
				// getString throws if feature_name is missing; the catch then runs after the
				// transaction is already committed, so the fragment shows but the title and
				// currentFragment are not updated.
				String toolbarName =  currentFeature.getString("feature_name");

				// An empty name, or a JSON null that comes back as the text "null", clears the
				// title; any other name goes through Html.fromHtml so it may carry markup.
				if(!TextUtils.isEmpty(toolbarName) && !toolbarName.toString().equals("null"))
				{
					this.setTitle(Html.fromHtml(toolbarName));	
				}else{
					this.setTitle("");
				}
				this.currentFragment = fragment;
			}
			else
				Log.e("MainMenuTypeThree", "Error in creating fragment");
		}catch(Exception e)
		{
			new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}		
	}

	@Override
	public void onStatus(String method, String status) {
		
	}

	@Override
	protected void onServiceBound(ComponentName className, IBinder service) {
		try
		{
			Intent intent = getIntent();
			if(intent!=null)
			{
				// Missing extras, a missing "feature_details" string or malformed JSON all end in
				// the catch below, and no fragment is shown.
				String jsonObjStr = intent.getExtras().getString("feature_details");
				JSONObject featureObj = new JSONObject(jsonObjStr);	
				String containerId = featureObj.getString("container_id");
				Fragment fragment = createFragment(containerId);
				showFeature(fragment, featureObj);	
			}		
		}catch(Exception e)
		{
			new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}	
	}
	
	/**
	 * Maps container ids to fragments: "1" checkout web view, "2" shopping cart, "3" more page,
	 * "4" store feature, "5" profile; any other value returns null. containerId is stored before
	 * the checks, so even an unknown id is kept for onPrepareOptionsMenu.
	 */
	private Fragment createFragment(String containerId)
	{
		Fragment fragment = null;
		Log.d("appdebug", "container_id "+ containerId);
		this.containerId = containerId;
		if(this.containerId.equals("1")){
			fragment = new CheckoutWebViewFragment();
		}else if(this.containerId.equals("2")){
			fragment = new ShoppingCartFragment();
		}else if(this.containerId.equals("3")){
			fragment = new MorePageFragment();
		}else if(this.containerId.equals("4")){
			// containerId is already "4" here, so the rebuilt menu takes the cart-button branch in
			// onPrepareOptionsMenu.
			invalidateOptionsMenu();
			fragment = new StoreFeatureFragment();
		}else if(this.containerId.equals("5")){
			fragment = new ProfilePageFragment();
		}
		
		return fragment;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returns true in every case, so the menu is always shown; for ids other than "2", "4" and
		// "5" it is left as inflated.
		if(containerId.equals("2"))
		{
			menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
		}else if(containerId.equals("4"))
		{
			try
			{
				menu.findItem(R.id.action_cart).setVisible(true);
				menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
				// Tapping the cart action opens a new instance of this activity whose feature JSON
				// has container_id "2", which createFragment turns into the shopping cart screen.
				menu.findItem(R.id.action_cart).getActionView().setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View arg0) {
						try
						{
							JSONObject featureObj = new JSONObject();
							featureObj.put("feature_name", getString(R.string.title_shopping_cart));
							featureObj.put("container_id", "2");
							Intent shoppingCartIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
							shoppingCartIntent.putExtra("feature_details", featureObj.toString());
							startActivity(shoppingCartIntent);
						}catch(Exception e)
						{
							
						}
					}
				});	
			}catch(Exception e)
			{
				e.printStackTrace();
			}				
		}else if(containerId.equals("5"))
		{
			menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
		}
		return true;
	}
	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Only a ShoppingCartFragment is reloaded; any other fragment is ignored, and exceptions here
	 * are swallowed without a report.
	 */
	public void refreshFragment(Fragment currentFrag)
	{
		try
		{
			if(currentFrag instanceof ShoppingCartFragment)
			{
				((ShoppingCartFragment)currentFrag).requestCartItems();
				overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			}	
		}catch(Exception e){}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try
		{
			// Reloads the cart each time the activity returns to the foreground, so changes made
			// on screens opened from here show up.
			if(currentFragment != null && currentFragment instanceof ShoppingCartFragment)
			{
				((ShoppingCartFragment)currentFragment).requestCartItems();
			}
		}catch(Exception e)
		{
			new ErrorReportTask(this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), getClass().getSimpleName()).execute();
		}
	}
}
