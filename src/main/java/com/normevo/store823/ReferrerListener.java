/*
 * Receives a broadcast carrying a "referrer" string extra and stores deep_link_host + "/" +
 * referrer under deeplink_referrer_url, in the package-named preferences. The main screen's
 * handleDeepLink reads that URL when an intent has no data URI.
 */
package com.normevo.store823;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class ReferrerListener extends BroadcastReceiver {

	private SharedPreferences preferences;

	@Override
	public void onReceive(Context context, Intent intent) {

		preferences = context.getSharedPreferences(context.getPackageName(), 0);

		if (intent != null) {

			String rawReferrerString = intent.getStringExtra("referrer");

			if (rawReferrerString != null) {
				Log.i("Deeplinking", "Received the following intent "
						+ rawReferrerString);
				// For example, the referrer "products/123" becomes the host followed by
				// "/products/123", whose path segments the main screen parses.
				String referrerUrl = context.getString(R.string.deep_link_host)
						+ "/" + rawReferrerString;
				SharedPreferences.Editor preferencesEditor = preferences.edit();
				preferencesEditor.putString(
						context.getString(R.string.deeplink_referrer_url), referrerUrl);
				// commit writes synchronously before the receiver returns.
				preferencesEditor.commit();
				Log.i("Deeplinking", "deeplink_referrer_url stored in shared pref "
						+ referrerUrl);
			} else {
				Log.i("Deeplinking", "rawReferrerString == null ");
			}

		}

	}

}
