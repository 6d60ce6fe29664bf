/*
 * Submits a product enquiry as a JSON POST and reports the outcome to a TaskListener. Creating the
 * object is enough: the constructor starts EnquiryOrderTask at once, which builds the body from
 * the caller's Bundle on a worker thread and delivers the result on the main thread. Responses
 * with status 400 or above, and any case where no response came back, go to onTaskFailed; all
 * others go to onTaskCompleted with the response body.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import ecommerce.plobalapps.zepo.common.Utility;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.listeners.TaskListener;
import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.network.HttpRequestClient;

public class EnquiryOrderRequest {
	private Context context = null;
	private Utility utility = null;
	/**
	 * Caller values, read by the keys name, email, mobile, message, product_id, option_id and
	 * quantity.
	 */
	private Bundle myBundle ;
	private TaskListener callback;
	public EnquiryOrderRequest(Context context, Bundle sendQueryResultBundle, TaskListener callback) {
		this.context = context;
		this.myBundle = sendQueryResultBundle;
		this.utility = Utility.getInstance(context);
		this.callback = callback;
		// The request starts before the constructor returns, so every field must be assigned above
		// this line because the worker reads them.
		new EnquiryOrderTask().execute();
		
	}

	private class EnquiryOrderTask extends AsyncTask<String, Void, ApiResponse> {

		@Override
		protected ApiResponse doInBackground(String... params) {

			return submitEnquiry(params);
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			handleResponse(result);
		}

		protected ApiResponse submitEnquiry(String... params) {

			ApiResponse response = null;
			try {
				String url = utility
						.getURLEnquireOrder();				
				JSONObject top = new JSONObject();

				// A missing bundle key yields null, and org.json drops a key put with a null
				// value, so absent fields are left out of the body.
				top.put("enquiryName", myBundle.getString("name"));
				top.put("enquiryEmail", myBundle.getString("email"));
				top.put("enquiryContact", myBundle.getString("mobile"));
				top.put("enquiryMessage", myBundle.getString("message"));
				top.put("productId", myBundle.getString("product_id"));
				top.put("productOptionId", myBundle.getString("option_id"));
				top.put("quantity", myBundle.getString("quantity"));
				// Always sent as the fixed string "1", whatever the bundle holds.
				top.put("currencyId", "1");

				// Authorization is built from POST and the relative path, before the base URL is
				// prefixed.
				String Authorization = utility.getAuthorization("POST", url);
				url = utility.getBaseUrl() + url;

				HttpRequestClient mHttpClient = HttpRequestClient.getInstance(context);
				response = mHttpClient.sendRequest(url, "application/json", "POST",
						Authorization, top.toString());

			} catch (Exception e) {

			}
			// Any exception while building or sending leaves this null, which handleResponse
			// reports through onTaskFailed with an empty string.
			return response;
		}

		/**
		 * Runs on the main thread; for example, a 422 passes its body to onTaskFailed and a 201 to
		 * onTaskCompleted, and exceptions thrown by the callback are reported here.
		 */
		protected void handleResponse(ApiResponse response) {
			super.onPostExecute(response);
			try {
				if(response != null){
					if(response.getStatusCode() >= 400){						
						callback.onTaskFailed(response.getBody());
					}else{						
						callback.onTaskCompleted(response.getBody());
					}									
				}else{					
					callback.onTaskFailed("");
				}
			} catch (Exception e) {
				new ErrorReportTask(context, e, AppInfo.current.getReportTag(), "",
						this.getClass().getSimpleName()).execute();
			}
		} 
	}
}
