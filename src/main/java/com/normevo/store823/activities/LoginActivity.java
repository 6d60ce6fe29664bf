/*
 * Runs the login screen: it checks the typed email and password, sends a login request to the
 * bound service and closes once the service replies. The request goes out through sendRequest with
 * a Messenger that wraps MessageHandler, which routes reply code 8 to handleLoginResponse and code
 * 9 to handleTaggedResponse. These two handlers share loginStatus and responseMessage: a login
 * reply records the outcome, and a later "list" reply reports it back as the "login" extra. The
 * register and guest screens are started for result, and a success from either one also closes
 * this screen with a login success.
 */
package com.normevo.store823.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.normevo.store823.R;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.ErrorReportTask;

public class LoginActivity extends ServiceToolbarActivity {
	private Messenger messenger;
	private EditText usernameField, passwordField;
	private ProgressDialog progressDialog = null;
	/**
	 * Compared with the "register" and "guest_login" extras that the register and guest screens
	 * send back.
	 */
	private final int successCode = 10;
	private final int failureCode = 2;
	/**
	 * Stays 0 until a login reply arrives, then becomes 10 or 2; handleTaggedResponse reads it to
	 * choose the "login" extra.
	 */
	private int loginStatus = 0;
	private final int loginSuccessCode = 10;
	private final int loginFailureCode = 2;
	/**
	 * Cleared before each request and then filled from the reply, so a toast never shows text left
	 * over from an earlier attempt.
	 */
	private String responseMessage = "";
	/**
	 * When true, a successful login sets a result for the caller; otherwise the screen just
	 * finishes.
	 */
	private boolean fromPlaceOrder = false;
	private TextInputLayout usernameLayout, passwordLayout;
	private AnalyticsTracker tracker;
	private TextView forgotPasswordView;

	@Override
	protected void onResume() {
		super.onResume();
		// The tracker is created in onCreate, which always runs before onResume, so it is never
		// null here.
		tracker.trackScreen(getString(R.string.login_screen));
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Must follow setContentView, because it looks up views in the inflated layout.
		bindShopifyService();
		messenger = new Messenger(new MessageHandler());
		progressDialog = new ProgressDialog(this);
		// Not cancelable, so the user cannot dismiss the wait while a request is in flight; only a
		// failed login or a "list" reply closes it.
		progressDialog.setCancelable(false);
		tracker = AnalyticsTracker.getInstance(this);

	}

	private void bindShopifyService() {

		Intent intent = getIntent();
		if (intent != null) {
			fromPlaceOrder = getIntent().getBooleanExtra("isFromPlaceOrder",
					false);
		}
		forgotPasswordView = (TextView) findViewById(R.id.txtView_forgot_password);
		usernameLayout = (TextInputLayout) findViewById(R.id.login_username_TextInputLayout);
		passwordLayout = (TextInputLayout) findViewById(R.id.login_password_TextInputLayout);

		// ORs in the underline flag, so the view's existing paint flags are kept.
		forgotPasswordView.setPaintFlags(forgotPasswordView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		usernameField = (EditText) findViewById(R.id.editTxt_edit_username);

		passwordField = (EditText) findViewById(R.id.editTxt_password);
		passwordField.setHintTextColor(getResources().getColor(R.color.hint_color));
		passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				// Only the Done key submits; any other action returns false and gets the default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					setupToolbar();
					handled = true;
				}
				return handled;
			}
		});
		TextView loginButton = (TextView) findViewById(R.id.btn_login);
		TextView registerButton = (TextView) findViewById(R.id.btnRegister_ActivityLogin);
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setupToolbar();

			}
		});
		registerButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent11 = new Intent(getApplicationContext(), LoginRegisterActivity.class);
				// Request code 202 is matched in onActivityResult.
				intent11.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent11, 202);
				overridePendingTransition(R.anim.shopify_right_in,R.anim.shopify_left_out);
			}
		});

        TextView btnGuestLogin = (TextView)findViewById(R.id.checkoutAsGuestButton);
        // Defaults to true, so the guest button shows unless the caller passes false.
        boolean isGuestLogin = getIntent().getBooleanExtra("is_guest_login", true);

        if(!isGuestLogin){
            btnGuestLogin.setVisibility(View.GONE);
        }

        btnGuestLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(getApplicationContext(),GuestLoginActivity.class);
                // Passes the place-order context on to the guest screen.
                if (fromPlaceOrder) {
                    intent.putExtra("isFromPlaceOrder", true);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, 203);
                overridePendingTransition(R.anim.shopify_right_in,R.anim.shopify_left_out);
            }
        });
    }

	// verify and proceed further
	void setupToolbar() {
		String username = usernameField.getText().toString().trim();
		String password = passwordField.getText().toString().trim();
		// Checks run in order and only the first failure shows an error; for example, an empty
		// email stops before the password is looked at.
		if (username.isEmpty()) {
			usernameLayout.setErrorEnabled(true);
			usernameLayout.setError(getString(R.string.please_enter_email));
		} else if (!tracker.isValidEmail(username.toString())) {
			usernameLayout.setErrorEnabled(true);
			usernameLayout.setError(getString(R.string.please_enter_valid_email));
		} else if (password.isEmpty()) {
			// Clears the email error that an earlier attempt may have set, since the email has now
			// passed.
			usernameLayout.setErrorEnabled(false);
			passwordLayout.setErrorEnabled(true);
			passwordLayout.setError(getString(R.string.please_enter_password));
		} else {
			progressDialog.setTitle(getResources().getString(R.string.verify_login));
			progressDialog.setMessage(getResources().getString(R.string.please_wait_msg));
			progressDialog.show();
			responseMessage = "";
			Bundle params_bundle = new Bundle();
			// The bundle keys come from string resources, not literal strings.
			params_bundle.putString(getResources().getString(R.string.email),username);
			params_bundle.putString(getResources().getString(R.string.password),password);
			// 8 is the login request
			sendRequest(8,params_bundle);

			// Errors are cleared only after the request has been sent.
			usernameLayout.setErrorEnabled(false);
			passwordLayout.setErrorEnabled(false);
		}
	}

	// Results from the register and guest login screens
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			switch (requestCode) {
				case 202:
					// data is null when the child finishes without setting a result, and the
					// default of 0 never matches 10, so that case leaves this screen open.
					if (data != null && data.getIntExtra("register", 0) == successCode) {
						Intent intent = new Intent();
						intent.putExtra("login", successCode);
						// The result is set here whether or not the screen came from place order.
						setResult(RESULT_OK, intent);
						finish();
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
					}
					break;

                case 203:
                    if (data != null && data.getIntExtra("guest_login", 0) == successCode) {
                        Intent intent = new Intent();
                        intent.putExtra("login", successCode);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(R.anim.shopify_right_in,R.anim.shopify_left_out);
                    }
                    break;
            }
		} catch (Exception e) {
			// Any failure is sent off as an error report, using the app id and API key from
			// resources.
			new ErrorReportTask(LoginActivity.this, e,getResources().getString(R.string.app_id),getResources().getString(R.string.api_key),this.getClass()
                    .getSimpleName()).execute();
		}
	}

	/**
	 * Handles the login response
	 * 
	 * @param msg_obj
	 *            the object of the type Message
	 */
	private void handleLoginResponse(Message msg_obj) {
		try {
			Bundle response_bundle = msg_obj.getData();
			// getBoolean returns false when the key is missing, so a reply without a status counts
			// as a failure.
			boolean success = response_bundle.getBoolean("REQUEST_STATUS");
			responseMessage = response_bundle.getString(getString(R.string.message));
			if (success) {
				loginStatus = loginSuccessCode;
				// Without the place-order context no result is set, so the caller receives
				// RESULT_CANCELED and null data.
				if (fromPlaceOrder) {
					Intent intent = new Intent();
					intent.putExtra("login", loginSuccessCode);
					setResult(RESULT_OK, intent);
				}
				// The dialog is left showing here because the activity is finishing.
				finish();
				overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
			} else {
				if (progressDialog != null) {
					progressDialog.dismiss();
				}
				// Shows the service's message and keeps the screen open for another attempt.
				Toast.makeText(getApplicationContext(), responseMessage,Toast.LENGTH_SHORT).show();
				loginStatus = loginFailureCode;
			}
		} catch (Exception e) {
			new ErrorReportTask(LoginActivity.this, e,getResources().getString(R.string.app_id),getResources().getString(R.string.api_key),this.getClass()
                    .getSimpleName()).execute();
		}
	}

	/**
	 * Handles tagged responses; a list response closes the screen with the
	 * login result.
	 * 
	 * @param msg_obj
	 *            The object of the type Message
	 */
	private void handleTaggedResponse(Message msg_obj) {
		try {
			Bundle response_bundle = msg_obj.getData();
			response_bundle.getBoolean("REQUEST_STATUS");
			// A reply without a TAG is ignored.
			if (response_bundle.containsKey("TAG")) {
				String tag = response_bundle.getString("TAG");
				// Tags are compared without regard to case, against string resources.
				if (tag.equalsIgnoreCase(getString(R.string.merge))) {
					// merge responses need no action here
				} else if (tag.equalsIgnoreCase(getString(R.string.list))) {
					if (progressDialog != null) {
						progressDialog.cancel();
					}
					Intent intent = new Intent();
					// If no login reply has arrived yet, loginStatus is still 0, so failure code 2
					// is reported.
					if (loginStatus == loginSuccessCode) {
						intent.putExtra("login", loginSuccessCode);
					} else {
						intent.putExtra("login", loginFailureCode);
					}
					// The result is always RESULT_OK, so callers must read the "login" extra to
					// tell success (10) from failure (2).
					setResult(RESULT_OK, intent);
					Toast.makeText(getApplicationContext(), responseMessage,Toast.LENGTH_SHORT).show();
					finish();
					overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
				}
			}
		} catch (Exception e) {
			new ErrorReportTask(LoginActivity.this, e,getResources().getString(R.string.app_id),getResources().getString(R.string.api_key),this.getClass()
                    .getSimpleName()).execute();
		}
	}

	/**
	 * Creates an instance of the Message and sends it to the service
	 */
	public void sendRequest(int what_field, Bundle params_bundle) {
		// Hands the messenger along with the request so that the service's replies can reach
		// MessageHandler.
		sendMessage(what_field, params_bundle, messenger);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Handles the messages sent by the service
	 */
	@SuppressLint("HandlerLeak")
	private class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Any other "what" code is ignored.
			switch (msg.what) {
			// login response
			case 8:
				handleLoginResponse(msg);
				break;

				// tagged response
				case 9:
					handleTaggedResponse(msg);
					break;
			}
		}
	}

	// Nothing to do once the service is bound.
	@Override
	protected void onServiceBound(ComponentName name, IBinder service) {
	}
}
