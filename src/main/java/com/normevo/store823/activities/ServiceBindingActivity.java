/*
 * A base activity that starts ShopifyService and binds to it in onCreate, then passes Messages to
 * it through sendMessage. Once connected, the binder is wrapped in serviceMessenger and the
 * onServiceBound hook runs. A disconnect clears the messenger, unbinds and runs onServiceUnbound.
 * onDestroy unbinds the same connection.
 */
package com.normevo.store823.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.widget.Toast;

import com.normevo.store823.R;
import com.normevo.store823.services.ShopifyService;

import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.network.NetworkChecker;

public class ServiceBindingActivity extends android.support.v7.app.AppCompatActivity {

	protected NetworkChecker appConfig;
	private Messenger serviceMessenger = null;
	private ServiceConnection serviceConnection = null;
	protected AnalyticsTracker appSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appSettings = AnalyticsTracker.getInstance(this);
		appConfig = NetworkChecker.getInstance(this);
		bindShopifyService();
	}

	@Override
	protected void onStart() {
		super.onStart();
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
		unbindService(serviceConnection);
	}

	/**
	 * Returns silently if binding was never set up. Until onServiceConnected runs,
	 * serviceMessenger is null, and the exception that follows is caught and reported, so that
	 * message is dropped.
	 */
	public void sendMessage(int what, Bundle data, Messenger replyTo) {

		if (null == serviceConnection)
			return;
		try {

			Message message = new Message();
			message.what = what;
			message.setData(data);
			message.replyTo = replyTo;
			serviceMessenger.send(message);
		} catch (Exception e) {
			new ErrorReportTask(this, e, getResources().getString(R.string.app_id),
					getResources().getString(R.string.api_key), getClass()
							.getSimpleName());
		}
	}

	void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The service is started before it is bound, so it keeps running apart from the binding. Flag
	 * 0 means no BIND_AUTO_CREATE, so the binding only attaches to the service that was started.
	 * The null check creates the connection only once per instance.
	 */
	private void bindShopifyService() {
		try {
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
		} catch (Exception e) {
			new ErrorReportTask(this, e,  getResources().getString(R.string.app_id),
					getResources().getString(R.string.api_key) , getClass()
							.getSimpleName());
		}
	}

	/**
	 * Empty hooks that subclasses override to react once the messenger is ready or lost.
	 */
	protected void onServiceBound(ComponentName arg0, IBinder service) {
	}

	protected void onServiceUnbound(ComponentName arg0) {
	}
}
