package com.normevo.store823.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.normevo.store823.R;

import privaza.android.baselib.utils.ErrorReportTask;

public class LoginOptionActivity extends ServiceToolbarActivity {

	private Button guestButton = null;
	private Button loginButton = null;
	private Button registerButton = null;
	private boolean fromPlaceOrder = false;
	private GuestClickListener guestListener = null;
	/**
	 * 10 is the success code that LoginActivity and LoginRegisterActivity put in their "login" and
	 * "register" result extras.
	 */
	private final int successCode = 10;
	private final int failureCode = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_option);

		Intent intent = getIntent();
		if (intent != null) {
			// Controls whether successes are passed back to the caller with a "login" result.
			fromPlaceOrder = getIntent().getBooleanExtra("isFromPlaceOrder",
					false);
		}

		guestButton = (Button) findViewById(R.id.btn_continue_as_a_guest);
		guestListener = new GuestClickListener();
		guestButton.setOnClickListener(guestListener);

		loginButton = (Button) findViewById(R.id.btn_login);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// show login screen
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				// Request code 201 is matched in onActivityResult. LoginActivity sets a result
				// only when it was given place-order context, so it is always given here; this
				// screen decides itself whether to pass the result on.
				intent.putExtra("isFromPlaceOrder", true);
				startActivityForResult(intent, 201);
			}
		});

		registerButton = (Button) findViewById(R.id.btn_register);
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// show register activity for result check
				Intent intent = new Intent(getApplicationContext(),
						LoginRegisterActivity.class);
				// Request code 202 is matched in onActivityResult against the "register" extra.
				startActivityForResult(intent, 202);
			}
		});
	}

	// Nothing to do once the service is bound.
	@Override
	protected void onServiceBound(ComponentName name, IBinder service) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {

		switch (requestCode) {
		case 201:
			// login activity result handling
			if (data != null && data.getIntExtra("login", 0) == successCode) {
				// login succeeded: report it back when coming from place order
				if (fromPlaceOrder) {
					Intent intent = new Intent();
					intent.putExtra("login", successCode);
					// Registration is reported upward as a login, so the caller only ever has to
					// check the "login" extra.
					setResult(RESULT_OK, intent);
				}
				// This screen closes on any success, whether or not a result was set.
				finish();
			}
			break;
		case 202:
			// login register activity result handling
			if (data != null && data.getIntExtra("register", 0) == successCode) {
				// registration succeeded: report it back when coming from place order
				if (fromPlaceOrder) {
					Intent intent = new Intent();
					intent.putExtra("login", successCode);
					setResult(RESULT_OK, intent);
				}
				finish();
			}
			break;
		}
	} catch (Exception e1) {
		  e1.printStackTrace();
		  new ErrorReportTask(this, e1, getResources().getString(R.string.app_id), getResources().getString(R.string.api_key), this.getClass()
                  .getSimpleName());
		 }
	}

	class GuestClickListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			// continue to order confirmation as a guest
			Intent intent = new Intent(getApplicationContext(),
					OrderConfirmationActivity.class);
			// Guest checkout opens order confirmation directly and removes this screen from the
			// back stack. No result is set for the caller.
			startActivity(intent);
			finish();
		}
	}
}
