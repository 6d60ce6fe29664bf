package com.normevo.store823.activities;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;

import com.normevo.store823.R;

public class AboutUsActivity extends ServiceToolbarActivity {

	@Override
	protected void onResume() {
		super.onResume();
		// The screen is logged on every resume, not just the first time it opens.
		screenTracker.trackScreen(getString(R.string.about_us_screen));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
	}

	/**
	 * Need not perform any actions for this screen.
	 */
	@Override
	protected void onServiceBound(ComponentName arg0, IBinder arg1) {

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
