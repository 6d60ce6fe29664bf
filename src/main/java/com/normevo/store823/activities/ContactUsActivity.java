/*
 * Shows the store's address and phone number, fetched through the bound service, and lets the user
 * call that number. Requests go out with what code 21 together with this activity's messenger.
 * MessageHandler receives replies on the same code and hands them to handleContactInfo, which
 * either asks again, fills in the views, or shows the error view with its retry button. The first
 * request is sent three seconds after the service binds. Tapping the number strips dashes into
 * dialNumber, then either asks for CALL_PHONE (request code 1) or calls setupToolbar, which starts
 * an ACTION_CALL intent. onRequestPermissionsResult finishes the same path once permission is
 * granted.
 */
package com.normevo.store823.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.normevo.store823.R;

import org.json.JSONObject;

import privaza.android.baselib.utils.ErrorReportTask;

public class ContactUsActivity extends ServiceToolbarActivity {

	/**
	 * Wraps MessageHandler; it is passed with each request so that replies reach this activity.
	 */
	private Messenger messenger;
	private SharedPreferences preferences;
	private TextView contactNumberView, addressView;
	private LinearLayout reachUsHeadingLayout, callUsHeadingLayout,
			reachUsAddressLayout;
	private RelativeLayout contactNumberLayout;
	private ProgressBar progressBar;
	private View errorView;
	private Button retryButton;
	private TextView errorDescription;
	/**
	 * Shown when a contact field is present but empty or the literal text "null".
	 */
	private String defaultText = "";
	/**
	 * Taken from the displayed number text after HTML is parsed and the result trimmed. It stays
	 * empty until a reply with a contact number arrives.
	 */
	private String phoneNumber = "";
	/**
	 * phoneNumber with every dash removed, for example "12-34-56" becomes "123456".
	 */
	private String dialNumber = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		
		progressBar = (ProgressBar) findViewById(R.id.contact_us_progressbar);
		contactNumberView = (TextView) findViewById(R.id.txtView_contact_number);
		addressView = (TextView) findViewById(R.id.txtView_reach_us_at_address);
		callUsHeadingLayout = (LinearLayout) findViewById(R.id.callus_heading_linearlayout);
		reachUsHeadingLayout = (LinearLayout) findViewById(R.id.layout_reach_us_heading);
		reachUsAddressLayout = (LinearLayout) findViewById(R.id.layout_reach_us_at);

		errorView = findViewById(R.id.error_CategoriesPage);
		retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
		errorDescription = (TextView) findViewById(R.id.error_screen_description);

		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Shows progress and hides the error before resending. MessageHandler hides the
				// progress bar again when the code-21 reply arrives.
				progressBar.setVisibility(View.VISIBLE);
				errorView.setVisibility(View.GONE);
				// 21: contact info request
				sendRequest(21, null);
			}
		});

		preferences = this.getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);
		messenger = new Messenger(new MessageHandler());
		contactNumberLayout = (RelativeLayout) findViewById(R.id.layout_contact_number);
		contactNumberLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialNumber = phoneNumber.replaceAll("-", "");
				// Request code 1 must match the case in onRequestPermissionsResult, which places
				// the call once the permission is granted.
				if (android.support.v4.content.ContextCompat.checkSelfPermission(ContactUsActivity.this,
						Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
					android.support.v4.app.ActivityCompat.requestPermissions(
							ContactUsActivity.this,
							new String[] { Manifest.permission.CALL_PHONE },
							1);
				} else {
					// The permission is already held, so the call is placed at once.
					setupToolbar();
				}
			}
		});
	}

	private void setupToolbar() {
		// ACTION_CALL dials directly instead of opening the dialer, which is why CALL_PHONE is
		// checked first.
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setData(Uri.parse("tel:" + dialNumber));
		startActivity(callIntent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		screenTracker.trackScreen(getString(R.string.contact_us_screen));
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) { 
		switch (requestCode) 
		{
		case 1: 
		{
			// grantResults is empty when the permission request is interrupted. On denial nothing
			// happens and no call is made.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) 
			{
				setupToolbar();
			}
			break;
		}
		}
	}

	@Override
	protected void onServiceBound(ComponentName arg0, IBinder arg1) {
		/*
		 * Fetch contact info from server
		 */
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				sendRequest(21, null);
			}
		}, 3000);
	}
	
	/**
	 * Plays the exit animation.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super.onBackPressed so the closing transition uses these animations.
		overridePendingTransition(
				R.anim.shopify_left_in,
				R.anim.shopify_right_out);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	private void handleContactInfo(Message message) {
		try {
			Bundle bundle = message.getData();

			if (bundle != null) {
				String requestStatus = "REQUEST_STATUS";
				// A missing REQUEST_STATUS key reads as false and leads to the error branch.
				boolean status = bundle.getBoolean(requestStatus);
				if (status && !bundle.containsKey("TAG")) {
					// A first visit's reply only says the store's details are now kept: ask for them.
					sendRequest(21, null);
				} else if (status) {
					JSONObject contactJSONObject = null;
					String contactInfo = "TAG";
					errorView.setVisibility(View.GONE);
					// TAG holds JSON text. A parse failure throws and is reported in the catch
					// below.
					contactJSONObject = new JSONObject(
							bundle.getString(contactInfo));

					// The keys come from string resources. An absent key hides the whole section,
					// while a present but empty or "null" value keeps the section visible with
					// defaultText.
					if (contactJSONObject.has(getResources().getString(
							R.string.contact_address))) {
						if (!TextUtils.isEmpty(contactJSONObject.get(
								getResources().getString(
										R.string.contact_address)).toString())
								&& !contactJSONObject.get(
										getResources().getString(
												R.string.contact_address))
										.toString().equals("null")) {
							// Html.fromHtml renders markup in the value instead of showing tags.
							addressView.setText(Html.fromHtml(contactJSONObject
									.get(getResources().getString(
											R.string.contact_address))
									.toString()));
						} else {
							addressView.setText(defaultText);
						}
						reachUsHeadingLayout.setVisibility(View.VISIBLE);
						reachUsAddressLayout.setVisibility(View.VISIBLE);
					} else {
						reachUsHeadingLayout.setVisibility(View.GONE);
						reachUsAddressLayout.setVisibility(View.GONE);
					}
					if (contactJSONObject.has(getResources().getString(
							R.string.contact_number))) {
						if (!TextUtils.isEmpty(contactJSONObject.get(
								getResources().getString(
										R.string.contact_number)).toString())
								&& !contactJSONObject.get(
										getResources().getString(
												R.string.contact_number))
										.toString().equals("null")) {
							contactNumberView.setText(Html.fromHtml(contactJSONObject
									.get(getResources().getString(
											R.string.contact_number))
									.toString()));
						} else {
							contactNumberView.setText(defaultText);
						}
						// Read back from the view, so markup is already stripped: for example
						// "<b>12-34</b>" gives "12-34".
						phoneNumber = contactNumberView.getText().toString().trim();						
						callUsHeadingLayout.setVisibility(View.VISIBLE);
						contactNumberLayout.setVisibility(View.VISIBLE);
					} else {
						callUsHeadingLayout.setVisibility(View.GONE);
						contactNumberLayout.setVisibility(View.GONE);
					}
				} else {
					// A failed status hides every contact section and shows the error view with
					// its retry button.
					reachUsHeadingLayout.setVisibility(View.GONE);
					reachUsAddressLayout.setVisibility(View.GONE);
					callUsHeadingLayout.setVisibility(View.GONE);
					contactNumberLayout.setVisibility(View.GONE);
					errorView.setVisibility(View.VISIBLE);
					errorDescription.setText(getResources().getString(
							R.string.check_internet));
					progressBar.setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			// Report the exception to the server
			new ErrorReportTask(this, e, getResources()
					.getString(R.string.app_id), getResources().getString(
					R.string.api_key), this.getClass().getSimpleName())
					.execute();
		}
	}

	/**
	 * Created in onCreate on the main thread, so handleMessage runs on the UI thread and can touch
	 * the views.
	 */
	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {

		@Override
		public void handleMessage(Message message) {
			// Only replies with code 21 are handled here; every other code goes to the default
			// Handler behaviour.
			switch (message.what) {
			case 21:
				handleContactInfo(message);
				// Hidden after each code-21 reply, whichever branch handleContactInfo took.
				progressBar.setVisibility(View.GONE);
				break;
			default:
				super.handleMessage(message);
				break;
			}
		}
	}

	/**
	 * Sends with this activity's messenger so the reply comes back to MessageHandler. Every call
	 * shown passes a null bundle.
	 */
	public void sendRequest(int what, Bundle bundle) {
		sendMessage(what, bundle, messenger);
	}
}
