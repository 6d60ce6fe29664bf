/*
 * Lets the user enter a code, sends it with the app details to the bound service, and on an
 * accepted reply stores that reply, downloads logo and background images and then opens
 * MainMenuTypeThree. submitCode builds the request and requestReview shows a spinner and calls the
 * inherited sendMessage with replyMessenger. The service answers on ReplyHandler, which passes
 * what 1 to handleResponse and then parseResponse. If a reply was stored earlier, onCreate skips
 * code entry and parses that stored reply again. The two image tasks share logoBitmap and
 * backgroundBitmap, and ReviewLoadTask's completion shows the final screen and schedules the
 * redirect.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.cache.AppConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.core.AppConfigTask;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.AnalyticsTracker;

public class ReviewActivity extends ServiceToolbarActivity {

	private Button submitButton;
	private EditText codeEditText;
	private ProgressDialog progressDialog;
	private Messenger replyMessenger;
	private AppConfigManager appDetailsProvider;
	private AnalyticsTracker appSettings3;
	private RelativeLayout mainBackground, topBackground;
	private ImageView reviewImage;
	private Bitmap logoBitmap, backgroundBitmap;
	/**
	 * Only "1" lets showReviewUi show the logo, and nothing in this class assigns it.
	 */
	private String imageVisibleFlag = "1";
	private ProgressBar loadingBar;
	private Map<String, String> extraParams = new HashMap<String, String>();
	private String statusFlag = "1";
	private boolean pendingFlag = false;
	/**
	 * Guards scheduleRedirect so the main menu is opened at most once, even if more than one
	 * delayed runnable is posted.
	 */
	private boolean redirected = false;
	private SharedPreferences appPrefs, reviewPrefs;
	private SharedPreferences.Editor appPrefsEditor, reviewPrefsEditor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.review_main);
		submitButton = (Button) findViewById(R.id.review_main_button);
		codeEditText = (EditText) findViewById(R.id.review_main_editText);
		// The keyboard's Done action submits like the button does; returning false for other
		// actions leaves them to the default handling.
		codeEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean handled = false;
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							submitCode();
							handled = true;
						}
						return handled;
					}
				});
		reviewImage = (ImageView) findViewById(R.id.review_main_imageView);
		loadingBar = (ProgressBar) findViewById(R.id.progressBarReview);
		mainBackground = (RelativeLayout) findViewById(R.id.review_main_background);
		topBackground = (RelativeLayout) findViewById(R.id.review_top_background);
		appSettings3 = AnalyticsTracker.getInstance(this);
		// Passed as replyTo on every request, so the service's answers are handled by ReplyHandler
		// on the thread that ran onCreate, the main thread.
		replyMessenger = new Messenger(new ReplyHandler());
		appDetailsProvider = AppConfigManager.getInstance(this);
		new AppConfigTask(this,
				getResources().getString(R.string.app_id), getResources()
						.getString(R.string.api_version), null)
				.execute();

		// Both preference handles open the same file named after the package, so both editors
		// write to one store.
		appPrefs = this.getSharedPreferences(this.getPackageName(),
				Context.MODE_PRIVATE);
		appPrefsEditor = appPrefs.edit();

		reviewPrefs = this.getSharedPreferences(this.getPackageName(),
				Context.MODE_PRIVATE);
		reviewPrefsEditor = reviewPrefs.edit();

		// A non-empty stored reply means a code was accepted before: it is parsed again, the entry
		// views are hidden, and a spinner that cannot be cancelled stays up until showReviewUi or
		// an error path dismisses it.
		if (!TextUtils.isEmpty(reviewPrefs.getString(
				getResources().getString(R.string.review_client_details), ""))) {
			parseResponse(reviewPrefs.getString(
					getResources().getString(R.string.review_client_details),
					""));
			codeEditText.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
			topBackground.setVisibility(View.GONE);
			// parseResponse has usually created and shown the dialog already through
			// requestReview, so the null check reuses that instance.
			if (progressDialog == null)
				progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(
					R.string.please_wait_msg));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCancelable(false);
			progressDialog.show();
		}

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitCode();
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// toolbar is assigned by setupToolbar inside super.onStart, so it can only be hidden after
		// that call.
		toolbar.setVisibility(View.GONE);
	}

	/**
	 * Hides the keyboard first. Empty input only shows a toast; text of only spaces is not empty
	 * and is sent untrimmed. The request uses code 1, with the entered text under "ID" and the
	 * AppConfigManager JSON under "app_details".
	 */
	private void submitCode() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(codeEditText.getWindowToken(), 0);
		if (!TextUtils.isEmpty(codeEditText.getText().toString())) {
			Bundle params = new Bundle();
			params.putString("app_details", appDetailsProvider.buildAppInfoJson().toString());
			params.putString("ID", codeEditText.getText().toString());
			requestReview(1, params);
		} else {
			Toast.makeText(this, "Please Enter Code", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Shows the spinner before sending, so the screen is blocked until a reply path dismisses it.
	 * It is called with code 1 from submitCode and with code 14 and a null bundle from
	 * parseResponse.
	 */
	public void requestReview(int RequestCode, Bundle params) {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(
				R.string.please_wait_msg));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		progressDialog.show();
		sendMessage(RequestCode, params, replyMessenger);
	}

	@SuppressLint("HandlerLeak")
	private class ReplyHandler extends Handler {
		@Override
		public void handleMessage(Message myMessage) {
			// Only replies with what 1 are handled; any other value goes to Handler's default
			// handleMessage, which does nothing.
			switch (myMessage.what) {
			case 1:
				handleResponse(myMessage);
				break;
			default:
				super.handleMessage(myMessage);
			}
		}
	}

	/**
	 * When REQUEST_STATUS is false, the spinner is dismissed and a toast is shown. When it is
	 * true, the RESPONSE string goes to parseResponse, and any exception is reported and shows
	 * "App not found!".
	 */
	private void handleResponse(Message myMessage) {
		String responseString;
		Bundle result = myMessage.getData();
		if (result.getBoolean("REQUEST_STATUS")) {
			try {
				responseString = result.getString("RESPONSE");
				parseResponse(responseString);
			} catch (Exception e) {
				new ErrorReportTask(this, e,  getResources().getString(R.string.app_id),
						getResources().getString(R.string.api_key) , getClass()
								.getSimpleName());
				if (progressDialog != null && (progressDialog.isShowing()))
					progressDialog.dismiss();
				Toast.makeText(this, "App not found!", Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			Toast.makeText(this, "Failed to contact server!!!",
					Toast.LENGTH_SHORT).show();
			if (progressDialog != null && (progressDialog.isShowing()))
				progressDialog.dismiss();
		}
	}

	/**
	 * Expects a JSON object with an int "error". For example, {"error":0,"app":{...}} is accepted,
	 * while {"error":1,"message":"X"} dismisses the spinner and shows the toast X. A missing
	 * "error", "app" or "message", or text that is not JSON, ends in the catch block with "App not
	 * found!".
	 */
	private void parseResponse(String response) {
		JSONObject appDetails, ecommDetails;
		try {
			appDetails = new JSONObject(response);
			int errorStatus = appDetails.getInt("error");
			if (errorStatus == 0) {
				// The whole reply is saved with a synchronous commit before "app" is read, so a
				// reply with error 0 but no "app" is still stored and will be replayed on the next
				// launch.
				reviewPrefsEditor
						.putString(
								getResources().getString(
										R.string.review_client_details),
								response);
				reviewPrefsEditor.commit();
				appDetails = appDetails.getJSONObject("app");

				requestReview(14, null);

				appSettings3.refreshData();

				// The redirect happens only through ReviewLoadTask. A reply without
				// "ecomm_details" skips the logo download but still loads the background.
				if (appDetails.has("ecomm_details")) {
					ecommDetails = appDetails.getJSONObject("ecomm_details");
					// Both URLs come from AppInfo.current, not from this reply. AsyncTask.execute
					// runs tasks one after another by default, so the logo task usually finishes
					// first and showReviewUi then finds logoBitmap set.
					new LogoLoadTask().execute(AppInfo.current.getLogoUrl());
					new ReviewLoadTask().execute(AppInfo.current.getBackgroundUrl());
				} else {
					new ReviewLoadTask().execute(AppInfo.current.getBackgroundUrl());
				}
			} else {
				if (progressDialog != null && (progressDialog.isShowing()))
					progressDialog.dismiss();
				String errorMsg = appDetails.getString("message");
				Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			new ErrorReportTask(this, e,  getResources().getString(R.string.app_id),
					getResources().getString(R.string.api_key) , getClass()
							.getSimpleName());
			if (progressDialog != null && (progressDialog.isShowing()))
				progressDialog.dismiss();
			Toast.makeText(this, "App not found!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	@Override
	protected void onServiceBound(ComponentName arg0, IBinder service) {
	}

	/**
	 * Downloads the background on a worker thread through AnalyticsTracker.downloadBitmap, then
	 * builds the final screen on the main thread.
	 */
	private class ReviewLoadTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return loadBitmap(params);
		}

		protected Bitmap loadBitmap(String... param) {
			return appSettings3.downloadBitmap(param[0]);
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(Bitmap bitmap) {
			showReviewUi(bitmap);
		}

		@SuppressLint("NewApi")
		protected void showReviewUi(Bitmap bmp) {
			if (bmp != null)
				backgroundBitmap = bmp;
			codeEditText.setVisibility(View.GONE);
			submitButton.setVisibility(View.GONE);
			loadingBar.setVisibility(View.VISIBLE);
			if (logoBitmap != null) {
				AppInfo.current.setLogoBitmap(logoBitmap);
				if (imageVisibleFlag.equals("1")) {
					reviewImage.setVisibility(View.VISIBLE);
					reviewImage.setImageBitmap(logoBitmap);
				} else {
					reviewImage.setVisibility(View.GONE);
				}
			}

			if (backgroundBitmap != null) {
				Drawable d = new BitmapDrawable(backgroundBitmap);
				mainBackground.setBackground(d);
			}

			topBackground.setVisibility(View.GONE);

			// isDestroyed needs API 17, which is why the method suppresses NewApi. The dialog is
			// not touched once the activity is gone.
			if (!isDestroyed()) {
				if (progressDialog != null && (progressDialog.isShowing()))
					progressDialog.dismiss();
			}
			scheduleRedirect();
		}
	}

	/**
	 * A null download is ignored, so a failed logo leaves logoBitmap unset and showReviewUi skips
	 * the logo.
	 */
	private class LogoLoadTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return loadBitmap(params);
		}

		protected Bitmap loadBitmap(String... param) {
			return appSettings3.downloadBitmap(param[0]);
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			setLogoBitmap(bitmap);
		}

		protected void setLogoBitmap(Bitmap bmp) {
			if (bmp != null)
				logoBitmap = bmp;
		}
	}

	// Opens the main menu once after a short delay
	private void scheduleRedirect() {
		// new Handler() attaches to the calling thread's looper, which is the main thread because
		// this runs from onPostExecute. The delay is 5000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!redirected) {
					redirected = true;
					Intent intent = new Intent(ReviewActivity.this, MainMenuTypeThree.class);
					finish();
					startActivity(intent);
					overridePendingTransition(R.anim.shopify_fade_in,R.anim.shopify_fade_out);
				}

			}
		}, 5000);
	}

	/**
	 * Sends the user to the home screen instead of calling super, so this activity is not finished
	 * and stays in its task.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ReviewActivity.this.startActivity(intent);
	}
}
