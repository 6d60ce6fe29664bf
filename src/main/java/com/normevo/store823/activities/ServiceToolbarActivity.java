/*
 * Sets up crash reporting through Fabric, caches the tracker and the network checker, and starts
 * and binds the service in onCreate. The toolbar is themed again on every onStart. Subclasses send
 * requests through sendMessage, which uses the messenger set once the connection comes up.
 * onDestroy unbinds, and if that throws it retries through the application context.
 */
package com.normevo.store823.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.services.ShopifyService;

import io.fabric.sdk.android.Fabric;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.network.NetworkChecker;

/**
 * Base activity that starts and binds ShopifyService, themes the toolbar from AnalyticsTracker and
 * opens search from the toolbar menu. Subclasses must have views with the ids R.id.toolbar,
 * R.id.textview_title, R.id.imageView_app_logo and R.id.linearlayout_custom_toolbar in their
 * layout. It is a baselib BaseActivity, so the feature fragments shown in MainMenuTypeThree's tabs
 * find the host calls they make on their activity.
 */
public class ServiceToolbarActivity extends privaza.android.baselib.BaseActivity {

	protected NetworkChecker appConfig;
	private Messenger serviceMessenger = null;
	private ServiceConnection serviceConnection = null;

	protected TextView titleView;
	protected ImageView logoView;
	protected LinearLayout customToolbarLayout;
	protected Toolbar toolbar = null;
	protected AnalyticsTracker appSettings;
	protected AnalyticsTracker screenTracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());
		appSettings = AnalyticsTracker.getInstance(this);
		// screenTracker and appSettings refer to the same AnalyticsTracker instance.
		screenTracker = appSettings;
		appConfig = NetworkChecker.getInstance(this);
		bindShopifyService();
	}

	@Override
	protected void onStart() {
		super.onStart();
		setupToolbar();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// If unbinding from the activity throws, the same connection is unbound through the
			// application context instead.
			unbindService(serviceConnection);
		} catch (Exception e) {
			getApplicationContext().unbindService(serviceConnection);
		}
	}

	/**
	 * Runs on every onStart, so the view fields are looked up again each time. The status bar
	 * colour is only set on API 21 and above, where setStatusBarColor exists. Every activity
	 * except MainMenuTypeThree gets a back arrow and a hidden logo. Navigation clicks go to
	 * onBackPressed, so subclass overrides such as ReviewActivity's apply.
	 */
	private void setupToolbar() {
		int toolbarBackgroundColor = appSettings.getThemeColor();
		if (Build.VERSION.SDK_INT >= 21) {
			Window window = getWindow();
			window.setStatusBarColor(toolbarBackgroundColor);
		}
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		titleView = (TextView) findViewById(R.id.textview_title);
		logoView = (ImageView) findViewById(R.id.imageView_app_logo);
		customToolbarLayout = (LinearLayout) findViewById(R.id.linearlayout_custom_toolbar);

		if (toolbar != null) {

			// Opaque white in ARGB.
			toolbar.setTitleTextColor(0xFFFFFFFF);
			// Set the background
			toolbar.setBackgroundColor(toolbarBackgroundColor);
			setSupportActionBar(toolbar);

		}
		if (!MainMenuTypeThree.class.isInstance(this)) {
			toolbar.setNavigationIcon(R.drawable.back_arrow);
			logoView.setVisibility(View.GONE);
		}

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	/**
	 * Hides the grid/list toggle whenever the menu contains it; returning true keeps the menu
	 * shown.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		MenuItem menuItem = menu.findItem(R.id.action_product_grid_list_view);

		if (menuItem != null)
			menuItem.setVisible(false);

		return true;
	}

	/**
	 * MainMenuTypeThree shows the title in the custom TextView and blanks the toolbar's own title,
	 * while other activities do the reverse. The fields are set in setupToolbar, so this must be
	 * called after onStart.
	 */
	public void setToolbarTitle(final String title) {
		if (!MainMenuTypeThree.class.isInstance(this)) {
			customToolbarLayout.setVisibility(View.GONE);
			toolbar.setTitle(title);
		} else {
			toolbar.setTitle("");
			customToolbarLayout.setVisibility(View.VISIBLE);
			titleView.setText(title);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.toolbar_menu, menu);
		menu.findItem(R.id.action_search);
		return true;
	}

	/**
	 * Search opens SearchProductActivity with a slide transition. Super is still called for every
	 * item, and its result is returned.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_search) {
			startActivity(new Intent(this, SearchProductActivity.class));
			overridePendingTransition(R.anim.shopify_right_in,
					R.anim.shopify_left_out);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns silently if binding was never set up. Send failures, including a messenger that is
	 * still null, are only printed and not reported.
	 */
	public void sendMessage(int what, Bundle data, Messenger replyTo) {
		if (null == serviceConnection) {
			return;
		}
		Message message = new Message();
		message.what = what;
		message.setData(data);
		message.replyTo = replyTo;

		try {
			serviceMessenger.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The service is started before binding so it outlives the binding. Flag 0 does not
	 * auto-create the service, and the connection is made only once per instance.
	 */
	private void bindShopifyService() {
		if (serviceConnection == null) {
			startService(new Intent(this, ShopifyService.class));

			serviceConnection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName className,
						IBinder service) {
					serviceMessenger = new Messenger(service);
					onServiceBound(className, service);
				}

				@Override
				public void onServiceDisconnected(ComponentName arg0) {
					serviceMessenger = null;
					unbindService(serviceConnection);
					onServiceUnbound(arg0);
				}
			};
			bindService(new Intent(this, ShopifyService.class),
					serviceConnection, 0);
		}
	}

	protected void onServiceBound(ComponentName arg0, IBinder service) {
	}

	protected void onServiceUnbound(ComponentName arg0) {
	}
}
