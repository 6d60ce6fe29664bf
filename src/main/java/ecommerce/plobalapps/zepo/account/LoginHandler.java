/*
 * Logs a user in with an email and password and reports the result through a Messenger. startLogin
 * runs an AsyncTask that POSTs both values as JSON to the native-login endpoint, with the
 * authorization computed over the relative path. onPostExecute sends a status of 400 or more, a
 * thrown exception or a null response to handleLoginFailure, and anything else to
 * handleLoginSuccess. A body with an id counts as a login: the user details are stored, then
 * either a stored anonymous cart is merged or the user's cart is requested. Replies from this
 * class carry REQUEST_STATUS and a message, but no TAG.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import ecommerce.plobalapps.zepo.R2;
import ecommerce.plobalapps.zepo.common.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.network.HttpRequestClient;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;

public class LoginHandler {


	private Messenger replyMessenger = null;
	private Context context = null;
	private int what;
	private Utility utility;
	/**
	 * The credentials are kept exactly as given and are only put into the JSON body when the
	 * background task runs.
	 */
	String email, password;

	public LoginHandler(int what, Messenger replyMessenger, Context context, String email, String password) {
		this.what = what;
		this.replyMessenger = replyMessenger;
		this.context = context;
		this.email = email;
		this.password = password;
		utility = Utility.getInstance(context);
	}

	public void startLogin() {
        new LoginAsyncHandler().execute();
	}


	class LoginAsyncHandler extends AsyncTask<String, Void, ApiResponse> {
		@Override
		protected ApiResponse doInBackground(String... params) {

			ApiResponse response =  null;
			try{
				String url = utility.getURLNativeLogin();
				String json = "";
				try {

					JSONObject jsonObject = new JSONObject();
					jsonObject.put("email", email);
					jsonObject.put("password", password);
					json = jsonObject.toString();
				}
				catch (Exception e){
					new ErrorReportTask(context, e, AppInfo.current.getAppName(), "", getClass().getSimpleName());
				}
				// The authorization is computed over the relative path before url is replaced by
				// the absolute address.
				String auth = utility.getAuthorization("POST", url);
				url = utility.getBaseUrl()+url;


				HttpRequestClient httpClient = HttpRequestClient.getInstance(context);
                Log.d("appdebug","Login Request");
				// Any exception leaves response null, and then a failure reply is sent.
				response = httpClient.request(url, "application/json", "POST",auth,json);


			}
			catch (Exception e){
			}

			return response;		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			super.onPostExecute(result);

			// Only the HTTP status decides the branch here; a body from a status below 400 can
			// still turn out to be a failed login inside handleLoginSuccess.
			if(result != null){
				try{
                    Log.d("appdebug","Login response status "+result.getStatusCode());
					if(result.getStatusCode() >= 400)
					{
						handleLoginFailure(result.getBody());
					}
					else {
						handleLoginSuccess(result.getBody());
					}
				}catch (Exception e){
					handleLoginFailure(result.getBody());
				}

			}
			else {
				handleLoginFailure(null);
			}
		}
	}
	public void handleLoginFailure(String response){
        try {
            Log.d("appdebug", "Failed to login");
            Message msg = Message.obtain(null, what);
            Bundle outBundle = new Bundle();
            String message = "";
            try {
                // The first entry of messages is used as the message. If the response is null or
                // not JSON, or has no messages array or an empty one, the zepo_login_fail string
                // is used instead.
                JSONObject jsonObject = new JSONObject(response);
                JSONArray msgArray = jsonObject.getJSONArray("messages");
                message = msgArray.getString(0);
            } catch (Exception e) {
                message = context.getResources().getString(R2.Strings.zepo_login_fail);

            }
            outBundle.putString(context.getResources().getString(R2.Strings.message), message);
            outBundle.putBoolean("REQUEST_STATUS", false);
            msg.setData(outBundle);
            replyMessenger.send(msg);
        }catch (Exception e){
            new ErrorReportTask(context, e, AppInfo.current.getAppName(), "", getClass().getSimpleName());
        }

	}
	public void handleLoginSuccess(String response){
		try {
			Message msg = Message.obtain(null, what);
			Bundle outBundle = new Bundle();

			Log.d("appdebug", "Login response received");
			JSONObject jsonObject = new JSONObject(response);
			String id, message = "",status,code;
			// Success is detected by the presence of an id key, not by a success flag. A body
			// without id is treated as a failed login, and its messages value is passed on as
			// text. For example, {"messages":["Wrong password"]} sends the string ["Wrong
			// password"].
			if(jsonObject.has("id")) {
				id = jsonObject.optString("id");
				String createdAt = jsonObject.optString("createdAt");
				String email = jsonObject.optString("email");
				String status_ = jsonObject.optString("status");
				String storeId = jsonObject.optString("storeId");
				String userType = jsonObject.optString("userType");
				String createdAtAsString = jsonObject.optString("createdAtAsString");

				Utility utility = Utility.getInstance(context);
				utility.storeUserDetails(id,createdAt,email,status_,storeId,userType,createdAtAsString);

				outBundle.putString(context.getResources().getString(R2.Strings.message),"Login successful!");
				outBundle.putBoolean("REQUEST_STATUS", true);

				// Merge a cart built before login, otherwise start from the user's own cart
				if(!TextUtils.isEmpty(utility.getAnonymousUserId()) && !TextUtils.isEmpty(utility.getResultCode())){
					MergeAnonymousCartHandler handler = new MergeAnonymousCartHandler(9,replyMessenger,context);
					handler.mergeAnonymousCart();
				}
				else {
					// Both values are cleared before the cart is requested, so the merge condition
					// above stays false until both are stored again.
					utility.storeResultCode("");
					utility.storeAnonymousUserId("");
					// The cart request is started before the login reply below is sent, and its
					// result arrives as a separate message on the same replyMessenger.
					CartRequest req = new CartRequest(9,replyMessenger,context,false);
					req.requestCart();
				}

			}
			else {
				status = jsonObject.optString("success");
				code = jsonObject.optString("code");
				message = jsonObject.optString("messages");
				outBundle.putString(context.getResources().getString(R2.Strings.message),message);
				outBundle.putBoolean("REQUEST_STATUS", false);
			}
			msg.setData(outBundle);
			replyMessenger.send(msg);
		}
		catch (Exception e){
			new ErrorReportTask(context, e, AppInfo.current.getAppName(), "", getClass().getSimpleName());
		}

	}
}
