/*
 * Registers a new account by email and password and reports the result to a Messenger. register
 * starts a background task that posts the first two form fields as JSON to the sign-up URL;
 * onPostExecute sends statuses under 400 to sendSuccess and anything else, including a null
 * response, to sendFailure. On a successful sign-up sendSuccess stores the returned user details
 * and, when an anonymous cart exists, starts merging it into the new account. Every reply carries
 * the register string as TAG and uses the what code from the constructor.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import ecommerce.plobalapps.zepo.R;
import ecommerce.plobalapps.zepo.common.Utility;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.logging.info.ReportInfo;
import privaza.android.baselib.model.FormField;
import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.network.HttpRequestClient;

public class RegisterHandler {
	
	  private Messenger replyTo = null ; 
	  private int what;
	  private Context context = null ;
	  private Utility utility;
	  /**
	   * Order matters: index 0 must hold the email and index 1 the password.
	   */
	  ArrayList<FormField> formFields;

	  
	  public RegisterHandler(int what , Messenger messenger, Context context,
	  ArrayList<FormField> formFields ) { 
	  this.what = what; 
	  this.replyTo =	  messenger; 
	  this.context = context; 
	  this.formFields = formFields;
	  utility = Utility.getInstance(this.context); 
	  }
	 
	  public void register(){
		  new RegisterTask().execute();
	  }
	
  private class RegisterTask
		extends
		AsyncTask<String, Integer, ApiResponse> {
	@Override
	protected ApiResponse doInBackground(String... params) {
		ApiResponse response = null;
		try {

			String url = utility
					.getURLNativeSignUp();
			String request = "";
			try {
				// With fewer than two fields get throws, the exception is caught below and request
				// stays an empty string, so the POST still goes out with an empty body.
				String email = formFields.get(0).getValue();
				String password = formFields.get(1).getValue();

				JSONObject jb = new JSONObject();
				// userType is sent as the string "0", and the single password fills both password
				// and confirmPassword.
				jb.put("userType", "0");
				jb.put("email", email);
				jb.put("password", password);
				jb.put("confirmPassword", password);

				request = jb.toString();

				
			} catch (Exception e) {
				new ErrorReportTask(context, e,
						ReportInfo.getDetails(), "",
						this.getClass().getSimpleName());
			}

			// The signature covers the relative sign-up URL; the base URL is prepended only for
			// the request itself.
			String authorization = utility
					.getAuthorization(
							"POST", url);
			String url1 = utility.getBaseUrl()
					+ url;
			
			HttpRequestClient client = HttpRequestClient.getInstance(context);
			Log.d("appdebug", "Register Request");
			response = client.request(url1,
					"application/json",	"POST", authorization,request);

		} catch (Exception e) {
			new ErrorReportTask(context,
					e,
					ReportInfo
							.getDetails(), "",
					this.getClass()
							.getSimpleName());

		}
		return response;
	}

	@Override
	protected void onPostExecute(
			ApiResponse response) {
		super.onPostExecute(response);

		// A null response, when the request itself threw, is reported to the receiver as a failure.
		if (response == null) {
			sendFailure(null);
		}
		if (response != null) {
			try {
				Log.d("appdebug",
						"Register response \n" + response.getBody());

				// For example 200 goes to sendSuccess, while 409 or 500 go to sendFailure with the
				// body.
				if (response.getStatusCode() < 400) {

					sendSuccess(response.getBody());
				} else {
					sendFailure(response.getBody());
				}

			} catch (Exception e) {
				// If logging or dispatch throws, the receiver still gets a failure built from the
				// same body.
				sendFailure(response.getBody());
				
			}
		}
	}

  }

  /**
   * A null or non-JSON body, or one without a "messages" array, falls back to the generic sign-up
   * failure string; otherwise the first server message is shown.
   */
  public void sendFailure(String response){
	Log.i("zepo", "Failed to register");

	// The Message and Bundle are built outside the try; only building the text and sending are
	// guarded.
	Message message = Message.obtain(null, this.what);
	Bundle bundle = new Bundle();
	bundle.putBoolean("REQUEST_STATUS", false);
	bundle.putString("TAG", this.context.getString(R.string.register));
	try {
		String text;
		try {
			text = new JSONObject(response).getJSONArray("messages").getString(0);
		} catch (Exception e) {
			text = this.context.getResources().getString(R.string.zepo_register_fail);
		}

		bundle.putString(this.context.getString(R.string.message), text);
		message.setData(bundle);
		this.replyTo.send(message);
	} catch (Exception e) {
		new ErrorReportTask(this.context, e, ReportInfo.getDetails(), "",
				this.getClass().getSimpleName());
	}
  }
 

  /**
   * Every success response must carry "success" and a non-empty "messages" array; without either,
   * the parse throws and a failure is reported instead.
   */
  public void sendSuccess(String response){
	try {
		Message message = Message.obtain(null, this.what);
		Bundle bundle = new Bundle();
		JSONObject jb = new JSONObject(response);
		// getString turns a boolean true into "true", so the check below matches both the boolean
		// and the string form.
		String success = jb.getString("success");
		String text = jb.getJSONArray("messages").getString(0);
		bundle.putString("TAG", this.context.getString(R.string.register));
		bundle.putString(this.context.getString(R.string.message), text);
		// When success is not "true", the reply still carries the server's message but with
		// REQUEST_STATUS false.
		if (success.equalsIgnoreCase("true")) {
			// optString yields an empty string for any missing field, so storeUserDetails gets
			// seven non-null strings.
			String id = jb.optString("id");
			String createdAt = jb.optString("createdAt");
			String email = jb.optString("email");
			String status = jb.optString("status");
			String storeId = jb.optString("storeId");
			String userType = jb.optString("userType");
			String createdAtAsString = jb.optString("createdAtAsString");
			this.utility.storeUserDetails(id, createdAt, email, status,
					storeId, userType, createdAtAsString);
			bundle.putBoolean("REQUEST_STATUS", true);
			// a cart built before signing up is merged into the new account
			if (!TextUtils.isEmpty(this.utility.getAnonymousUserId())
					&& !TextUtils.isEmpty(this.utility.getResultCode())) {
				// The merge starts only when both an anonymous user ID and a result code are
				// stored, and it replies with code 9.
				new MergeAnonymousCartHandler(9, this.replyTo, this.context).mergeAnonymousCart();
			}

		} else {
			bundle.putBoolean("REQUEST_STATUS", false);
		}

		message.setData(bundle);
		this.replyTo.send(message);
	} catch (Exception e) {
		new ErrorReportTask(this.context, e, ReportInfo.getDetails(), "",
				this.getClass().getSimpleName());
		// A body that cannot be read as a success is turned into a failure reply, so the receiver
		// is told either way.
		sendFailure(response);
	}
	
  }
}
