package com.normevo.store823.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.normevo.store823.R;

/**
 * The notification switches: whether push messages are shown at all ("notification") and whether
 * they sound ("notificationSound"). Both are kept in the package preferences, which
 * GCMIntentService reads, and both default to on.
 */
public class SettingsActivity extends ServiceToolbarActivity {

	private SharedPreferences preferences;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Mode 0 is MODE_PRIVATE. This is the package-named file that GCMIntentService reads, so
		// the file name must match there.
		preferences = getSharedPreferences(getPackageName(), 0);
		bindSwitch((Switch) findViewById(R.id.switch_notification), "notification");
		bindSwitch((Switch) findViewById(R.id.switch_notification_sound), "notificationSound");
	}

	/** Shows the stored value of the key and stores each change of the switch under it. */
	private void bindSwitch(Switch settingSwitch, final String key) {
		// The default of true is what makes both switches start on before anything is stored.
		settingSwitch.setChecked(preferences.getBoolean(key, true));
		settingSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// commit writes the change synchronously, so the stored value is current when this
				// returns.
				preferences.edit().putBoolean(key, isChecked).commit();
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
	}
}
