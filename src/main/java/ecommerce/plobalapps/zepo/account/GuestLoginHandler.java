/*
 * Logs a user in as a guest by email and reports the result through a Messenger. startGuestLogin
 * runs an AsyncTask whose doInBackground POSTs a JSON body to the native-login endpoint. The body
 * holds userType "1" and the email taken from the first item's value, and the authorization is
 * computed over the relative path. onPostExecute runs on the UI thread. It sends a status of 400
 * or more, a thrown exception or a null response to handleLoginFailure, and anything else to
 * handleLoginSuccess. On success the returned user fields are stored through Utility, and if both
 * an anonymous user id and a result code are stored, a cart merge is started.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.FeatureField;
import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.network.HttpRequestClient;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;

public class GuestLoginHandler {


	private Messenger replyMessenger = null;
	private Context context = null;
	private int what;
	private Utility utility;
	/**
	 * Only index 0 of items is read, and its value is used as the email. An empty list makes
	 * get(0) throw; the inner catch reports it and the request goes out with an empty body.
	 */
	ArrayList<FeatureField> items;

	public GuestLoginHandler(int what, Messenger replyMessenger, Context context,ArrayList<FeatureField> items) {
		this.what = what;
		this.replyMessenger = replyMessenger;
		this.context = context;
		this.items = items;
		utility = Utility.getInstance(this.context);
	}

	public void startGuestLogin() {
        new GuestLoginAsyncHandler().execute();
	}


	private class GuestLoginAsyncHandler extends AsyncTask<String, Void, ApiResponse> {
		@Override
		protected ApiResponse doInBackground(String... params) {

			try {
				String url = utility.getURLNativeLogin();
				String json = "";
				try {
					String email = items.get(0).getValue();
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("userType", "1");
					jsonObject.put("email", email);
					json = jsonObject.toString();
				}
				catch (Exception e){
					new ErrorReportTask(context, e, AppInfo.current.getAppName(), "", getClass().getSimpleName());
				}
				// The authorization covers the relative path, and url is swapped for the absolute
				// address only after it has been computed.
				String auth = utility.getAuthorization("POST", url);
				url = utility.getBaseUrl()+url;
				HttpRequestClient httpClient = HttpRequestClient.getInstance(context);
                Log.d("appdebug","Guest Login Request");
				ApiResponse response = httpClient.request(url, "application/json", "POST",auth,json);


				return response;

			}
			catch (Exception e){
				new ErrorReportTask(context, e, AppInfo.current.getAppName(), "", getClass().getSimpleName());
				// Returning null makes onPostExecute send a failure reply with no body to parse.
				return null;
			}

		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			super.onPostExecute(result);
			// A null result, when the request itself threw, gets the failure reply.
			if(result != null){
				try{
                    Log.d("appdebug","Guest Login response status "+result.getStatusCode());
					if(result.getStatusCode() >= 400)
					{
						// An error response may still carry a JSON body with a messages array, and
						// handleLoginFailure shows the first entry of that array.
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
		Log.i("zepo", "Failed to login");
		Message msg = Message.obtain(null, what);
		Bundle outBundle = new Bundle();
		outBundle.putBoolean("REQUEST_STATUS", false);
		outBundle.putString("TAG", context.getString(R2.Strings.register));
		String msgStr = "";
		try {
			try {
				// The first entry of the messages array becomes the message. If the response is
				// null, is not JSON, or has no messages array or an empty one, the
				// zepo_register_fail string is used instead. For example, {"messages":["Invalid
				// email"]} yields Invalid email.
				JSONObject jsonObject = new JSONObject(response);
				JSONArray msgArray = jsonObject.getJSONArray("messages");
				msgStr = msgArray.getString(0);
			}
			catch (Exception e){
				msgStr = context.getResources().getString(R2.Strings.zepo_register_fail);
			}
			outBundle.putString(context.getString(R2.Strings.message), msgStr);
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
			JSONObject jsonObject = new JSONObject(response);
			String message, status ;
			// success is read as a string and compared with "true" ignoring case, so both a JSON
			// boolean true and the text "True" count as success. A missing success or messages key
			// throws, the outer catch reports it, and no reply is sent.
			status = jsonObject.getString("success");
			JSONArray msgArray = jsonObject.getJSONArray("messages");
			message = msgArray.getString(0);

			outBundle.putString("TAG", context.getString(R2.Strings.register));
			outBundle.putString(context.getString(R2.Strings.message), message);
			if( status.equalsIgnoreCase("true")){
				String id = jsonObject.optString("id");
				String createdAt = jsonObject.optString("createdAt");
				String email = jsonObject.optString("email");
				String status_ = jsonObject.optString("status");
				String storeId = jsonObject.optString("storeId");
				String userType = jsonObject.optString("userType");
				String createdAtAsString = jsonObject.optString("createdAtAsString");

				// The user details are stored before the reply is sent, so a receiver that handles
				// REQUEST_STATUS true can already read them from Utility.
				utility.storeUserDetails(id,createdAt,email,status_,storeId,userType,createdAtAsString);
				outBundle.putBoolean("REQUEST_STATUS", true);
				// A cart built before login is merged into the user's cart
				if(!TextUtils.isEmpty(utility.getAnonymousUserId()) && !TextUtils.isEmpty(utility.getResultCode())){
					// The merge handler shares replyMessenger, so the caller may receive a further
					// message from the merge after this login reply.
					MergeAnonymousCartHandler handler = new MergeAnonymousCartHandler(9,replyMessenger,context);
					handler.mergeAnonymousCart();
				}
			}
			else{
				outBundle.putBoolean("REQUEST_STATUS", false);
			}
			msg.setData(outBundle);
			replyMessenger.send(msg);
		}catch (Exception e){
			new ErrorReportTask(context, e, AppInfo.current.getAppName(), "", getClass().getSimpleName());
		}

	}
}
