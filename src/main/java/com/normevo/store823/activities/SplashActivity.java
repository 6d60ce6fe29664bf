/*
 * Runs the app's launch screen: it obtains the base URL, asks the base service for the app's init
 * data, applies the returned theme and e-commerce settings, and then hands off to
 * MainMenuTypeThree. Two triggers can start the session, the base-URL fetch callback and
 * onServiceBound. The sessionStarted flag lets only the first of them that sees a non-empty base
 * URL run loadSplashContent and requestDetails. Requests go out through sendRequest with event
 * codes 1 and 41, and MessageHandler passes init replies and failed analytics replies into
 * handleResponse. The last reply handleResponse parses is kept in SharedPreferences, so a launch
 * without a fresh reply can replay it.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.cache.AppConfigManager;

import java.io.IOException;

import org.json.JSONObject;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.core.BaseUrlFetchTask;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.listeners.TaskListener;
import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.network.HttpRequestClient;

public class SplashActivity extends ServiceToolbarActivity {

	/**
	 * Holds the theme's show_logo_on_splash value; only "1" shows the logo, and it stays "1" until
	 * a theme carrying that key is applied.
	 */
	private String showLogoFlag = "1";
	private ImageView logoView2;
	private View errorView;
	private Button retryButton;
	private TextView errorText;
	private ProgressBar progressBar;
	private View errorContainer;
    private TextView expireText;
	/**
	 * Set from appConfig3.hasEcomData(); when true the main menu opens without waiting for
	 * the init response.
	 */
	private boolean configReady = false;
	/**
	 * Set by whichever of onServiceBound or the base-URL callback first starts the session with a
	 * non-empty base URL; later triggers then do nothing, though the retry button does not check
	 * it.
	 */
	private boolean sessionStarted = false;
	private Messenger messenger;
	private AnalyticsTracker userStore;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private GoogleCloudMessaging gcmClient;
	/**
	 * Push registration id; GcmRegistrationTask writes it from a background thread, so a read
	 * right after setupToolbar may still see the empty value.
	 */
	private String registrationId;
	private AppConfigManager appConfig3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		MainMenuTypeThree.isInForeground = true;
		
		fetchAppConfig();
		appConfig3 = AppConfigManager.getInstance(this);

		preferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
		editor = preferences.edit();
		messenger = new Messenger(new MessageHandler());
		userStore = AnalyticsTracker.getInstance(this);
		AppInfo.instance.setCodeVersion(getResources().getString(R.string.code_version));

		registrationId = userStore.getRegistrationId();
		// This only starts push registration, and only when Play services are available and no id
		// is stored yet.
		bindShopifyService();

		logoView2 = ((ImageView) findViewById(R.id.imageView));

		errorView = findViewById(R.id.error_Splash);
		retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
		errorText = (TextView) findViewById(R.id.error_screen_description);
		progressBar = (ProgressBar) findViewById(R.id.splash_progressBar);

		errorContainer = findViewById(R.id.rlErrorView);
		expireText = (TextView)findViewById(R.id.ui_expire_textView);

		// Retry shows the progress bar again, since the offline path of loadSplashContent hid it,
		// and reruns both requests without checking sessionStarted.
		retryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				progressBar.setVisibility(View.VISIBLE);
				loadSplashContent();
				requestDetails();

			}
		});

		// Applies the theme from the last stored reply, if any, so the logo setting holds before
		// any network reply; an empty string makes applyTheme do nothing.
		String response = preferences.getString(
				getResources().getString(R.string.review_client_details), "");
		applyTheme(response);

	}
	
	private void bindShopifyService() {
		
		if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS && TextUtils.isEmpty(registrationId)) {
			registrationId = setupToolbar();
			Log.d("RegisterActivity", "GCM RegId: " +  registrationId);
		}
	}
	
	/**
	 * Returns the stored registration id; when none is stored it starts GcmRegistrationTask and
	 * returns at once, so the result is still empty and the new id lands later in the field and in
	 * userStore.
	 */
	public String setupToolbar(){
				
		registrationId = userStore.getRegistrationId();
		if (TextUtils.isEmpty(registrationId)) {
			new GcmRegistrationTask().execute();
		}
		return registrationId;
	}

   /**
    * Each call builds and runs a new fetch task, which is what lets the retry dialog call it
    * again; the callbacks below decide whether the session starts.
    */
   private void fetchAppConfig(){

       //Initialize AsyncTask with defined callback handler
       BaseUrlFetchTask task = new BaseUrlFetchTask(this,getResources().getString(R.string.app_id), getResources().getString(R.string.api_version), new TaskListener() {
           @Override
           public void onTaskStarted() {

               // No task to be done
           }

           @Override
           public void onTaskCompleted(Object result) {
               try {
                   // Starts the session only if no other trigger has; a completed fetch that still
                   // leaves no base URL is treated like a failure and offers a retry.
                   if (!sessionStarted){
                       AppConfigManager  appConfig = AppConfigManager.getInstance(SplashActivity.this);

                       if (!TextUtils.isEmpty(appConfig.getBaseUrl())) {
                           loadSplashContent();
                           requestDetails();
                           sessionStarted = true;
                       }else {
                           showRetryDialog();
                       }
                   }
               } catch (Exception e) {
                   new ErrorReportTask(SplashActivity.this,e,getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),getClass().getSimpleName()).execute();
               }
           }

           @Override
           public void onTaskFailed(Object result) {
               try {
                   AppConfigManager  appConfig = AppConfigManager.getInstance(SplashActivity.this);

                   // A failed fetch is tolerated when a base URL is already stored; the dialog
                   // appears only when none is usable and the session hasn't begun.
                   if (!sessionStarted && TextUtils.isEmpty(appConfig.getBaseUrl()))
                     showRetryDialog();

               } catch (Exception e) {
                   new ErrorReportTask(SplashActivity.this,e,getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),getClass().getSimpleName()).execute();
               }
           }
       });

       task.execute(new String[0]);

   }

	/**
	 * The dialog can't be cancelled, so the user must choose: Retry runs a fresh fetchAppConfig
	 * and Cancel finishes the splash.
	 */
	private void showRetryDialog(){

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Alert");
            builder.setCancelable( false );
            builder.setMessage(getString(R.string.base_url_failure));
            builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    fetchAppConfig();
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();

                }
            });

            AlertDialog alert = builder.create();
            alert.show();
        } catch (Exception e) {
            new ErrorReportTask(SplashActivity.this,e,getResources().getString(R.string.app_id), getResources().getString(R.string.api_key),getClass().getSimpleName()).execute();
        }


    }
	

	@Override
	protected void onStart() {

		super.onStart();
		// Hides the toolbar inherited from the base activity so the splash fills the screen.
		toolbar.setVisibility(View.GONE);
	}

	/**
	 * Sends the event code and bundle through the base class's sendMessage together with this
	 * screen's messenger; MessageHandler handles the codes 1 and 41 that loadSplashContent and
	 * requestDetails send.
	 */
	public void sendRequest(int event, Bundle b) {

		sendMessage(event, b, messenger);

	}

	/**
	 * Both outcomes end in handleResponse; if a failed reply's RESPONSE is empty or absent,
	 * handleResponse falls back to the stored copy.
	 */
	private void handleInitMessage(Message msg) {

		Bundle b = msg.getData();
		if (b.getBoolean("REQUEST_STATUS")) {

			try {
				String response = b.getString("RESPONSE");
				Log.d("Init",response);
				handleResponse(response);
			} catch (Exception e) {
				new ErrorReportTask(SplashActivity.this, e,
						getResources().getString(R.string.app_id),
						getResources().getString(R.string.api_key),
						getClass().getSimpleName()).execute();
			}

		} else {
			handleResponse(b.getString("RESPONSE"));
		}

	}

	/**
	 * Dispatches by msg.what: 1 is the init reply and 41 the analytics reply; any other code goes
	 * to Handler's default.
	 */
	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {

		public MessageHandler() {

		}

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case 1:
				handleInitMessage(msg);
				break;
			case 41:
				handleAnalyticsMessage(msg);
				break;

			default:
				super.handleMessage(msg);
			}
		}
	}

	/**
	 * A successful analytics reply is only logged; a failed one goes to handleResponse like an
	 * init reply, so an empty body replays the stored data.
	 */
	private void handleAnalyticsMessage(Message msg) {

		Bundle b = msg.getData();
		if (b.getBoolean("REQUEST_STATUS")) {
			try {
				String response = b.getString("RESPONSE");
				Log.d("Analytics",response);

			} catch (Exception e) {
				new ErrorReportTask(SplashActivity.this, e,
						getResources().getString(R.string.app_id),
						getResources().getString(R.string.api_key),
						getClass().getSimpleName()).execute();
			}

		} else {
			handleResponse(b.getString("RESPONSE"));
		}
	}

	/**
	 * Acts on the status and error pair: 200 with 0 applies the theme and opens the main menu, 404
	 * with 1 shows the expiry view, 426 with 1 offers an update, and any other pair, such as 500
	 * with 1, only toasts the message. Missing error, message or status keys throw and only
	 * produce an error report.
	 */
	private void handleResponse(String response) {

		try {

			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject responseJsonObj = new JSONObject(response);
					int error = responseJsonObj.getInt("error");
					String message = responseJsonObj.getString("message");
					int responsecode = responseJsonObj.getInt("status");

					String mac_Id = "";

					// mac_id is optional; without it the previously stored id is used for device
					// registration below.
					if (responseJsonObj.has("mac_id")) {
						mac_Id = responseJsonObj.getString("mac_id");
						userStore.setMacId(mac_Id);
					}
					String token = userStore.getRegistrationId();
					mac_Id = userStore.getMacId();
					// Registration runs only while the device is unregistered and both a push
					// token and a mac id exist; the flag is set only by a successful register
					// reply, so each later reply tries again until one succeeds.
					if (!userStore.isDeviceRegistered()
							&& !TextUtils.isEmpty(token)
							&& !TextUtils.isEmpty(mac_Id)) {
						DeviceRegistrationTask deviceRegTask = new DeviceRegistrationTask(token,
								mac_Id);
						deviceRegTask.execute();
					}

					// The reply is stored before its status is checked, so a 404 or 426 reply also
					// becomes the copy that is replayed and applied later.
					editor.putString(getResources().getString(
							R.string.review_client_details), response);
					editor.commit();
					if (responsecode == 200 && error == 0) {
						applyTheme(response);
						// If the config was ready, loadSplashContent has already opened the main
						// menu; this stops a second launch, as does a splash already finishing
						// because an earlier reply (init or a replayed stored copy) opened it.
						if (!configReady && !isFinishing()) {
							openMainActivity();
						}
					} else if (responsecode == 404 && error == 1) {

						// Clears the platform and swaps the progress bar for the expiry container
						// showing the server's message.
						AppInfo.instance.setPlatform("");
						errorContainer.setVisibility(View.VISIBLE);
						progressBar.setVisibility(View.GONE);
						expireText.setText(message);
					}
					else if (responsecode==426 && error==1){

						showUpdateDialog(message);
					}
					else {
						Toast.makeText(this, message, Toast.LENGTH_SHORT)
								.show();
					}
				} catch (Exception e) {

					new ErrorReportTask(SplashActivity.this, e,
							getResources().getString(R.string.app_id),
							getResources().getString(R.string.api_key),
							getClass().getSimpleName()).execute();

				}

			} else {
				// Empty reply: the stored copy is replayed, and the recursion goes only one level
				// deep because a non-empty stored string takes the parsing branch.
				String sharedPrefsResponse = preferences.getString(
						getResources().getString(
								R.string.review_client_details), "");
				if (!TextUtils.isEmpty(sharedPrefsResponse)) {
					handleResponse(sharedPrefsResponse);
				} else {
					// With neither a reply nor a stored copy the user sees only a toast and the
					// splash stays open.
					showToast(getString(R.string.base_url_failure));
				}
			}

		} catch (Exception e) {

			new ErrorReportTask(SplashActivity.this, e, getResources()
					.getString(R.string.app_id), getResources().getString(
					R.string.api_key), getClass().getSimpleName()).execute();

		}

	}

	/**
	 * Requires the app and app.theme_json objects; dependency_json is optional but, when present,
	 * must contain ecomm.platform. Steps run in order and an exception stops the rest, so a reply
	 * with dependency_json but no theme_json still sets the platform and stores the ecomm config
	 * before the error report.
	 */
	private void applyTheme(String response) {
		try {

			if (!TextUtils.isEmpty(response)) {
				// User details are cleared on every non-empty call, including the replay of the
				// stored reply in onCreate.
				userStore.clearUserDetails();
				JSONObject responseJson = new JSONObject(response);
				JSONObject appJson = responseJson.getJSONObject("app");

				if (appJson.has("dependency_json")) {
					JSONObject dependency_json = appJson
							.getJSONObject("dependency_json");
					JSONObject ecomm = dependency_json.getJSONObject("ecomm");
					String platform = ecomm.getString("platform");
					
					AppInfo.instance.setPlatform(platform);
					appConfig3.storeEcommConfig(ecomm);
				}

				JSONObject themejson = appJson.getJSONObject("theme_json");
				// A missing key leaves the logo as it is; any value other than "1", such as "0",
				// hides it.
				if(themejson.has("show_logo_on_splash")){
					showLogoFlag = themejson.getString("show_logo_on_splash");
	
					
					if(showLogoFlag.equals("1")){
						
						logoView2.setVisibility(View.VISIBLE);
						
					}else{
						
						logoView2.setVisibility(View.GONE);
					}
				}
				
				

			}

		} catch (Exception e) {
			e.printStackTrace();
			new ErrorReportTask(SplashActivity.this, e, getResources()
					.getString(R.string.app_id), getResources().getString(
					R.string.api_key), getClass().getSimpleName()).execute();
		}
	}

	/**
	 * Sends event 14 with no bundle, then starts the main menu with the feature JSON for the
	 * current platform and, when present, the launch intent's data URI, so a deep link is carried
	 * over.
	 */
	private void openMainActivity() {

		sendRequest(14, null);
		Intent splash = new Intent(SplashActivity.this, MainMenuTypeThree.class);
		// pass the feature details to the main menu to load it
		splash.putExtra("feature_json", userStore.getFeatureJson(AppInfo.instance.getPlatform()));

		Intent intent = getIntent();
		if (intent != null) {
			Uri dataURI = intent.getData();
			if (dataURI != null) {
				splash.setData(dataURI);
			}
		}

		// finish() comes first, so isFinishing() is true from here on and handleResponse won't
		// launch the menu a second time.
		finish();
		startActivity(splash);
		overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);

	}

	/**
	 * The second session trigger; with no base URL yet it does nothing and leaves the start to the
	 * fetch callback.
	 */
	@Override
	protected void onServiceBound(ComponentName name, IBinder service) {
 	    /*
		 * Service is bound, start the app
		 */
		AppConfigManager  appConfig = AppConfigManager.getInstance(this);
		if (!sessionStarted ) {

			if (!TextUtils.isEmpty(appConfig.getBaseUrl())) {

				loadSplashContent();
				requestDetails();
				sessionStarted = true;
			}

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Online it sends the init request and, if e-commerce data is already saved, opens the main
	 * menu without waiting. Offline it opens the menu from saved data or, with none, shows the
	 * no-internet error and hides the logo and progress bar until Retry.
	 */
	private void loadSplashContent() {

		configReady = appConfig3
				.hasEcomData();

		if (appConfig.isNetworkAvailable()) {
			Bundle b = new Bundle();
			b.putString("app_details", appConfig3.buildAppInfoJson()
					.toString());
			sendRequest(1, b);

			// The init request has already gone out, so its reply arrives while the splash is
			// finishing; handleResponse still stores it and applies the theme but skips a second
			// launch.
			if (configReady) {
				// directly open main activity
				openMainActivity();
			}

		} else {

			if (configReady) {
				// directly open main activity
				openMainActivity();
			}

			else {
				errorText.setText(getResources().getString(R.string.check_internet));
				errorView.setVisibility(View.VISIBLE);
				logoView2.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
			}

		}

	}

	/**
	 * The analytics request is sent only when online; offline it is skipped without any message.
	 */
	private void requestDetails() {

		if (appConfig.isNetworkAvailable()) {
			Bundle b = new Bundle();
			b.putString("app_details", appConfig3.buildAppInfoJson()
					.toString());
			sendRequest(41, b);
		}

	}
    
	/**
	 * Registers the push token and mac id with the backend in the background and sets the
	 * registered flag on success; a null result, from an empty base URL or an exception, leaves
	 * the flag unset.
	 */
	private class DeviceRegistrationTask extends
			android.os.AsyncTask<String, Void, ApiResponse> {
		private String deviceToken = "", macId = "";
		private ApiResponse response;

		public DeviceRegistrationTask(String token, String machineId) {
			deviceToken = token;
			macId = machineId;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected ApiResponse doInBackground(String... params) {
			try {
				SharedPreferences prefs = SplashActivity.this.getSharedPreferences("BaseUrlPreference", MODE_PRIVATE);
				String baseUrlString = prefs.getString("base_url", "");

				String url = "";
				// Without a stored base URL no request is made and null is returned.
				if (!TextUtils.isEmpty(baseUrlString)) {
					url += baseUrlString + "register-device";

					ContentValues defaultparams = new ContentValues();
					defaultparams.put("App-Id", appConfig3.getAppId().toString());
					defaultparams.put("Platform", "ANDROID");
					defaultparams.put("Code-Version", AppInfo.instance.getCodeVersion());
					defaultparams.put("Api-Key", appConfig3.getApiKey().toString());

					String installerPackageName = getApplicationContext().getPackageManager().getInstallerPackageName(
							getApplicationContext().getPackageName());

					// Source depends on whether the installer package matches the
					// installed_from_google string; a null installer, as for an adb install,
					// counts as testing.
					if (installerPackageName != null
							&& installerPackageName.equals(getApplicationContext().getResources()
							.getString(R.string.installed_from_google))) {

						defaultparams.put("Source", getApplicationContext().getResources().getString(R.string.source_store));

					} else {

						defaultparams.put("Source", getApplicationContext().getResources().getString(R.string.source_testing));
					}

					// Sends a form-encoded PUT whose body carries device_token and mac_id, passing
					// the values built above along with it.
					response = HttpRequestClient
							.getInstance(SplashActivity.this)
							.sendRequest(url,
									"application/x-www-form-urlencoded",
									"PUT", "",
									"device_token=" + deviceToken + "&mac_id="
											+ macId, defaultparams);

					return response;
				}

			} catch (Exception e) {
				new ErrorReportTask(SplashActivity.this, e,
						getResources().getString(R.string.app_id),
						getResources().getString(R.string.api_key), "")
						.execute();

				return null;

			}

			return null;
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			onRegisterResponse(result);
		}

		/**
		 * Sets the registered flag only when the HTTP status code is 200 and the body's error is
		 * 0; a body missing error, message or status throws and is reported.
		 */
		protected void onRegisterResponse(ApiResponse result) {

			super.onPostExecute(result);
			if (result != null) {
				try {
					if (!TextUtils.isEmpty(result.getBody())) {
						JSONObject responseJsonObj = new JSONObject(
								result.getBody());
						int error = responseJsonObj.getInt("error");
						String message = responseJsonObj.getString("message");
						int responsecode = responseJsonObj.getInt("status");

						if (result.getStatusCode() == 200 && error == 0) {

							userStore.setDeviceRegistered(true);
						}

					}
				} catch (Exception e) {
					new ErrorReportTask(SplashActivity.this, e,
							getResources().getString(R.string.app_id),
							getResources().getString(R.string.api_key), "")
							.execute();
				}

			}
		}

	}
	
	/**
	 * Registers with Google Cloud Messaging on a background thread and saves the id in both the
	 * field and userStore; the returned message is only logged.
	 */
	class GcmRegistrationTask extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		@Override
		protected String doInBackground(String... params) {
			String msg = "";
			
			try {
				// The client is created on first use and kept in the field for later runs.
				if (gcmClient == null) {
					gcmClient = GoogleCloudMessaging.getInstance(getApplicationContext());
				}

				registrationId = gcmClient.register(getResources()
						.getString(R.string.gcm_id));
				Log.d("RegisterActivity", "registerInBackground - regId: "
						+ registrationId);
				msg = "Device registered, registration ID=" + registrationId;
				userStore.setRegistrationId(registrationId);

			} catch (IOException ex) {
				msg = "Error :" + ex.getMessage();
				Log.d("RegisterActivity", "Error: " + msg);
				new ErrorReportTask(SplashActivity.this, ex,
						getResources().getString(R.string.app_id),
						getResources().getString(R.string.api_key), "")
						.execute();
			}

			Log.d("RegisterActivity", "AsyncTask completed: " + msg);
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			super.onPostExecute(msg);
			
		}
	}

	/**
	 * The buttons get null listeners here and their real ones in onShow, because listeners set
	 * directly on the shown buttons replace the dialog's dismiss-on-click; with
	 * setCancelable(false) the dialog stays until the user leaves.
	 */
	private void showUpdateDialog(String message){

		final AlertDialog alertDialog = new AlertDialog.Builder(SplashActivity.this)
				.setTitle("Update")
				.setCancelable(false)
				.setMessage(message)
				.setPositiveButton("Update", null)
				.setNegativeButton("Close", null)
				.create();

		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {

				Button btnPositive = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
				Button btnNegative = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);

				btnPositive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						//when update button is clicked
						final String appPackageName = getPackageName();
						try {
							// Tries the Play Store's market URI first and falls back to
							// play_store_base_url plus the package name when no activity can
							// handle it.
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_base_url) + appPackageName)));
						}

					}
				});

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //when close button is clicked
                        finish();
                        // Close ends this activity and then the whole process.
                        System.exit(0);
                    }
                });



			}
		});

		alertDialog.show();


	}

}
