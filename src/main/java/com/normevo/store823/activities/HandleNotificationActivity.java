/*
 * Routes a tapped notification. It parses the JSON passed in the "json" extra, loads user session
 * and app info if they are missing, then resolves the main menu activity for the app's menu type.
 * If a stored feature JSON exists for app_feature_id, that activity opens with it, plus any
 * trigger_id. Otherwise this activity just closes when MainMenuTypeThree is in the foreground, or
 * else starts SplashActivity carrying the notification text.
 */
package com.normevo.store823.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.normevo.store823.MainMenuTypeThree;
import com.normevo.store823.R;
import com.normevo.store823.cache.AppConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.BaseActivity;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.session.UserSession;

public class HandleNotificationActivity extends BaseActivity {

	/**
	 * Each value starts empty, so keys absent from the payload leave it empty.
	 */
	String appFeatureId = "";
	String title = "";
	String message = "";
	String triggerId = "";
	String featureId = "";
	/**
	 * Maps menu type strings from resources to main menu class names; registerMenuTypes fills it
	 * before the lookup.
	 */
	private Map<String, String> menuTypeClasses = new HashMap<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String rawData = intent.getStringExtra("json");
		try {
			JSONObject notifData = new JSONObject(rawData);

			if(notifData.has("app_feature_id"))
				appFeatureId = notifData.getString("app_feature_id");

			if(notifData.has("message"))
				message = notifData.getString("message");

			if (notifData.has("trigger_id")) {
				triggerId = notifData.getString("trigger_id");
			}

			if(notifData.has("title"))
				title = notifData.getString("title");

			if(notifData.has("feature_id"))
				featureId = notifData.getString("feature_id");


		} catch (Exception e) {
			// A payload that fails to parse keeps the values read so far, and the flow still
			// continues.
			new ErrorReportTask(getApplicationContext(), e, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
		}

		if(!TextUtils.isEmpty(title))
		{
			// For example, title "Sale" and message "50% off" give "Sale\n50% off", the text
			// handed to SplashActivity.
			message = title + "\n" + message;
		}

		AppConfigManager.getInstance(getApplicationContext()).loadClientDetails();
		

		// map menu types to their main menu activities
		registerMenuTypes();

		try {

			analyticsTracker = AnalyticsTracker.getInstance(HandleNotificationActivity.this);
			// Session and app info are reloaded only when one of the listed values is empty.
			if (TextUtils.isEmpty(UserSession.getUserId()) || TextUtils.isEmpty(UserSession.getEmail())) {

				analyticsTracker.loadUserSession();
			}

			if (TextUtils.isEmpty(AppInfo.instance.getMenuType()) || TextUtils.isEmpty(AppInfo.instance.getAppId()) || TextUtils.isEmpty(AppInfo.instance.getClientId())) {

				analyticsTracker.loadAppInfo();
			}

			// A menu type with no entry gives null here, and Class.forName then throws. The outer
			// catch reports it, and this activity is not finished.
			Class<?> clientActivity = Class.forName(menuTypeClasses.get(AppInfo.instance.getMenuType()));
			String featureJson = analyticsTracker.getFeatureJson(appFeatureId);
			if (!TextUtils.isEmpty(featureJson))
			{

				Intent menuIntent = new Intent(HandleNotificationActivity.this, clientActivity);
				// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the menu activity and
				// clears anything above it, instead of stacking a new one.
				menuIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				menuIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				JSONObject featureObject = new JSONObject(featureJson);
				if(!TextUtils.isEmpty(triggerId)) {
					// trigger_id is merged into the feature object so the menu activity receives
					// it inside feature_json.
					featureObject.put("trigger_id", triggerId);
				}
				menuIntent.putExtra("feature_json", featureObject.toString());
				startActivity(menuIntent);
				finish();
				overridePendingTransition(0, 0);
			} else {

				try
				{
					// A static flag on MainMenuTypeThree. When that screen is showing, closing
					// this activity simply returns to it.
					if(MainMenuTypeThree.isInForeground){
						finish();
						overridePendingTransition(0, 0);
					}else {
						Intent serviceIntent = new Intent(HandleNotificationActivity.this, SplashActivity.class);
						serviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
						serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						serviceIntent.putExtra("message", message);
						startActivity(serviceIntent);
						finish();
						overridePendingTransition(0, 0);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
					new ErrorReportTask(getApplicationContext(), e, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			new ErrorReportTask(getApplicationContext(), e, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
		}
	}

	public void registerMenuTypes() {

		menuTypeClasses.put(getResources().getString(R.string.menu_type_1), "com.normevo.store823.MainMenuTypeOne");
		menuTypeClasses.put(getResources().getString(R.string.menu_type_2), "com.normevo.store823.MainMenuTypeTwo");
		menuTypeClasses.put(getResources().getString(R.string.menu_type_3), "com.normevo.store823.MainMenuTypeThree");
		menuTypeClasses.put(getResources().getString(R.string.menu_type_4), "com.normevo.store823.MainMenuTypeFour");
		menuTypeClasses.put(getResources().getString(R.string.menu_type_5), "com.normevo.store823.MainMenuTypeFive");
		menuTypeClasses.put(getResources().getString(R.string.menu_type_6), "com.normevo.store823.MainMenuTypeSix");
		menuTypeClasses.put(getResources().getString(R.string.menu_type_7), "com.normevo.store823.MainMenuTypeSeven");
		// menu_type_9 also opens MainMenuTypeThree, and no menu_type_8 entry is registered.
		menuTypeClasses.put(getResources().getString(R.string.menu_type_9), "com.normevo.store823.MainMenuTypeThree");
	}

	@Override
	public void onBackPressed() {

		// Clears the foreground flag that decides whether SplashActivity is started.
		MainMenuTypeThree.isInForeground = false;
		super.onBackPressed();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}
}
