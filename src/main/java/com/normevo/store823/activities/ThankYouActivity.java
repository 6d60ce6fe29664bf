/*
 * Shows the outcome of a placed order once the base service is bound: onServiceBound sends event
 * 28 with the optional url extra, and ThankYouMessageHandler hands the reply to
 * handleOrderResponse. That method sets the title and message, clears the list unless the title
 * lacks the thank-you text, and logs a payment success or failure event. The track button sends
 * event 17, whose reply handleTrackOrderResponse turns into a Track Order web-view feature for
 * MainActivityContainer. The OK button clears the task and returns to the main menu.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;

import java.net.URLDecoder;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;

public class ThankYouActivity extends ServiceToolbarActivity implements
		View.OnClickListener {

	private ImageView bannerView;
	private TextView orderNumberText;
	private Button trackButton;
	private TextView placedText;
	private Button okButton;
	private String orderId;
	/**
	 * Amount from the payment_amount extra, 0 when absent; analytics receives it truncated to a
	 * long, so 49.99 is sent as 49.
	 */
	private float amount;
	private Messenger messenger;
	private ProgressDialog progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.thank_you);
		setupToolbar();
		messenger = new Messenger(new ThankYouMessageHandler());
		setTitle(getString(R.string.thank_you));

		screenTracker.trackScreen(getString(R.string.thank_you_screen));
	}

	/**
	 * Reads the intent extras and wires the buttons rather than a toolbar; it must run after
	 * setContentView because it looks up views.
	 */
	private void setupToolbar() {
		amount = getIntent().getFloatExtra("payment_amount", 0);

		orderId = getIntent().getStringExtra("orderId");
		bannerView = (ImageView) findViewById(R.id.thank_you_banner_imageview);
		placedText = (TextView) findViewById(R.id.thank_you_order_placed_textview);
		orderNumberText = (TextView) findViewById(R.id.thank_you_order_number_textview);
		trackButton = (Button) findViewById(R.id.thank_you_order_trackorder_button);
		okButton = (Button) findViewById(R.id.ok_button);
		trackButton.setOnClickListener(this);

		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// finishAffinity closes this activity and those below it in the task with the same
				// affinity before a fresh main menu is started.
				finishAffinity();
				Intent mainszreen = new Intent(getApplicationContext(),
						MainMenuTypeThree.class);
				startActivity(mainszreen);

				overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

			}
		});
	}

	/**
	 * super isn't called, so Back does not close this screen; only the OK button leaves it.
	 */
	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
	}

	@Override
	protected void onServiceBound(ComponentName name, IBinder service) {

		Intent intent = getIntent();
		String url = "";
		// The url extra is optional; without it event 28 is sent with an empty bundle.
		if (intent != null && intent.hasExtra("url")) {
			url = intent.getStringExtra("url");

		}
		Bundle b = new Bundle();

		if (!TextUtils.isEmpty(url)) {
			b.putString("ID", url);
		}
		sendRequest(28, b);

	}

	public void sendRequest(int event, Bundle b) {
		sendMessage(event, b, messenger);
	}

	@Override
	protected void onStart() {

		super.onStart();
		// Removes the navigation icon; any failure is ignored.
		try {
			toolbar.setNavigationIcon(null);
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.toolbar_menu, menu);
		menu.removeItem(R.id.action_search); 

		return true;
	}

	/**
	 * Only a successful reply is handled. Its JSON sits under the key named by R.string.config and
	 * must carry track_order_status and message, or the whole update is skipped with an error
	 * report.
	 */
	private void handleOrderResponse(Message msg) {
		try {
			Bundle b = msg.getData();
			if (b.getBoolean("REQUEST_STATUS")) {

				String jsonResponse = b.getString(getString(R.string.config));
				JSONObject responseJsonObject = new JSONObject(jsonResponse);
				boolean trackorderstatus = responseJsonObject
						.getBoolean(getString(R.string.track_order_status));
				String message = responseJsonObject
						.getString(getString(R.string.message));

				// The list is cleared by default; a title replaces that choice, clearing only when
				// it contains the thank-you text.
				boolean clearcart = true;
				String title = "";

				if (responseJsonObject.has(getString(R.string.title))) {
					title = responseJsonObject.getString(getString(R.string.title));
					setTitle(title);
					clearcart = title.contains(getString(R.string.thank_you));

				}

				if (clearcart) {
					Bundle clear = new Bundle();
					clear.putString("TAG", getString(R.string.clear_list));
					sendRequest(9, clear);				
				}
				
				try {
					
				// A title of exactly "Payment Failure", ignoring case, is a failure; otherwise the
				// thank-you text in the title or message, case-insensitively, means success, and
				// anything else is also logged as a failure.
				if (title.equalsIgnoreCase("Payment Failure")) {

					screenTracker.trackEvent(getString(R.string.platform_payment),
							getString(R.string.action_payment_fail), AppInfo.instance.getAppName()+"_"+screenTracker.getUserId(),
							(long) amount, "conversions_failed_pageview");

				} else if (title.toLowerCase().contains(
						getString(R.string.thank_you).toLowerCase())
						|| message.toLowerCase().contains(
								getString(R.string.thank_you).toLowerCase())) {

					String utmNo =  orderId+"_"+screenTracker.formatPrice(""+amount);
					
					
					try {
						screenTracker.trackEvent(getString(R.string.platform_payment),
								getString(R.string.action_payment_success),
								AppInfo.instance.getAppName() + "_"+ screenTracker.getUserId(), (long) amount,
								"conversions_successful_pageview");
					} catch (Exception e) {
						new ErrorReportTask(ThankYouActivity.this,e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),getClass().getSimpleName()).execute();
					}

				} else {

					String utmNo = orderId+"_"+screenTracker.formatPrice(""+amount);
					try {
						screenTracker.trackEvent(getString(R.string.platform_payment),
								getString(R.string.action_payment_fail), AppInfo.instance.getAppName()
										+ "_"+screenTracker.getUserId(), (long) amount,
								"conversions_failed_pageview");
					} catch (Exception e) {
						new ErrorReportTask(ThankYouActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),getClass().getSimpleName()).execute();
					}
				}

				}catch(Exception e){
					new ErrorReportTask(ThankYouActivity.this,e,getResources().getString(R.string.app_id),getResources().getString(R.string.api_key),getClass().getSimpleName()).execute();
				}
				
				// The message is URL-decoded before display, so "Order+placed%21" shows as "Order
				// placed!".
				String serverResponse = URLDecoder.decode(message, "UTF-8");
				placedText.setText(serverResponse);

				trackButton.setVisibility(View.GONE);
				// The track button is shown only when track_order_status is false and hidden when
				// it is true.
				if (!trackorderstatus) {

					trackButton.setVisibility(View.VISIBLE);
				} else{
					trackButton.setVisibility(View.GONE);
				}

			}
		} catch (Exception e) {

			new ErrorReportTask(ThankYouActivity.this, e, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),getClass().getSimpleName()).execute();

		}
	}

	/**
	 * Opens tracking only when the reply's ID equals get_view_type and its TAG is true, wrapping
	 * the returned URL in a Track Order feature with container_id 4; a missing ID throws and is
	 * reported.
	 */
	private void handleTrackOrderResponse(Message msg) {
		try {
			Bundle b = msg.getData();

			if (b.getBoolean("REQUEST_STATUS")) {
				String opentype = b.getString("ID");
				if (opentype.equalsIgnoreCase(getString(R.string.get_view_type))) {

					if (b.getBoolean("TAG")) {
						String url = b.getString(getString(R.string.get_url), "");

						JSONObject featureObject = new JSONObject();
						featureObject.put("feature_name", "Track Order");
						featureObject.put("container_id", "4");
						JSONObject webviewObject = new JSONObject();
						webviewObject.put("webview_url", url);
						featureObject.put("elements_json", webviewObject);
						Intent intent = new Intent(ThankYouActivity.this,
								MainActivityContainer.class);
						intent.putExtra("feature_details",
								featureObject.toString());
						startActivity(intent);

						overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

					}

				}

			}

		} catch (Exception e) {

			new ErrorReportTask(ThankYouActivity.this, e,
					getResources().getString(R.string.app_id),
					getResources().getString(R.string.api_key),
					getClass().getSimpleName()).execute();

		}

	}

	@Override
	public void onClick(View v) {

		if (v == trackButton) {

			try {

				// This ID is the same get_view_type value handleTrackOrderResponse checks in the
				// reply.
				Bundle b = new Bundle();
				b.putString("ID", getString(R.string.get_view_type));
				sendRequest(17, b);

			} catch (Exception e) {

				new ErrorReportTask(ThankYouActivity.this, e,
						getResources().getString(R.string.app_id),
						getResources().getString(R.string.api_key),
						getClass().getSimpleName()).execute();

			}

		}
	}

	/**
	 * Routes reply 28 to the order handler and 17 to the track handler; other codes are ignored.
	 */
	@SuppressLint("HandlerLeak")
	private class ThankYouMessageHandler extends Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 28:

				handleOrderResponse(msg);

				break;
			case 17:

				handleTrackOrderResponse(msg);
				break;

			default:

			}
		}
	}
}
