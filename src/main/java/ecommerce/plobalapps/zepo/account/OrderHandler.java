/*
 * Places an order for the chosen payment option and reports the outcome to a Messenger. placeOrder
 * starts a background task that posts the payment mode plus each additional field as JSON, then
 * onPostExecute routes any status below 400 to sendSuccess and everything else, including a
 * request that threw, to sendFailure. sendSuccess picks the next view from the payment option type
 * and the returned orderCode, and both senders put REQUEST_STATUS and TAG into a Message whose
 * what comes from the constructor. The label map in fieldLabels is filled only on the bank deposit
 * path, just before it is read.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import ecommerce.plobalapps.zepo.R;
import ecommerce.plobalapps.zepo.common.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.logging.info.ReportInfo;
import privaza.android.baselib.model.AdditionalField;
import privaza.android.baselib.model.PaymentOption;
import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.network.HttpRequestClient;

public class OrderHandler {
	
	  /**
	   * Receiver of every result Message; send is called on it from onPostExecute, which AsyncTask
	   * runs on the main thread.
	   */
	  private Messenger replyTo = null ; 
	  /**
	   * Message code for every reply from this handler; the follow-up tasks started in sendSuccess
	   * use code 9 instead.
	   */
	  private int what;
	  private Context context = null ;
	  private Utility utility;
	  private PaymentOption orderDetails;
	  /**
	   * Maps raw bank-detail keys to display labels; it stays null until buildBankLabels runs on
	   * the bank deposit path.
	   */
	  private HashMap<String,String> fieldLabels;
	  
	  
	  public OrderHandler(int what , Messenger messenger, Context context,
	  PaymentOption orderDetails) { 
	  this.what = what; 
	  this.replyTo =	  messenger; 
	  this.context = context; 
	  this.orderDetails = orderDetails;
	  utility = Utility.getInstance(this.context); 
	  }
	  
	  /**
	   * Each call starts a separate task, so each call sends its own order request.
	   */
	  public void placeOrder(){
		  new PlaceOrderTask().execute();
	  }
	  
	  
	  private class PlaceOrderTask
				extends
				AsyncTask<String, Integer, ApiResponse> {
			@Override
			protected ApiResponse doInBackground(String... params) {
				ApiResponse response = null;
				try {

					// returnMessage=true is part of the relative URL before the authorization is
					// computed, so the signed path and the requested path carry the same query.
					String url = utility
							.getURLPlaceOrder()
							+
							"?returnMessage=true";

					String request = "";
					JSONObject jb = new JSONObject();
					// The body starts with paymentMode and each additional field adds its key with
					// its amount, e.g. a cash on delivery option gives
					// {"paymentMode":"...","codCharge":12.5}; JSONObject.put replaces an existing
					// key, so a repeated key keeps the last amount.
					jb.put("paymentMode",orderDetails.getPaymentOptionType());

					ArrayList<AdditionalField> additionlaFieldsList = orderDetails.getAdditionalFields();
					for (int i = 0; i < additionlaFieldsList.size(); i++) {
						AdditionalField itemField = additionlaFieldsList
								.get(i);
						jb.put(itemField.getKey(),
								itemField.getAmount());
					}

					

					request = jb.toString();
					

					// The signature is computed over the method and the relative URL, and the base
					// URL is prepended only afterwards.
					String authorization = utility.getAuthorization(
							"POST", url);
					String url1 = utility.getBaseUrl()
							+ url;

					HttpRequestClient client = HttpRequestClient.getInstance(context);
					Log.d("appdebug", "Order Request");
					// Runs synchronously on the background thread; any exception leaves response
					// null.
					response = client.request(
							url1, "application/json",
							"POST", authorization, request);

				} catch (Exception e) {
					// a null response is reported as a failure in onPostExecute
				}
				return response;
			}

			@Override
			protected void onPostExecute(
					ApiResponse response) {
				super.onPostExecute(response);

				try {
					if (response != null) {
						Log.d("appdebug",
								"Order response \n" + response.getBody());

						// Any status under 400 counts as success, e.g. 200 or 201 go to
						// sendSuccess while 400 or 500 go to sendFailure with the body.
						if (response.getStatusCode() < 400) {
							sendSuccess(response.getBody());
						} else {
							sendFailure(response.getBody());
						}

					} else {
						sendFailure("");

					}
				} catch (Exception e) {
					// Exceptions thrown while dispatching are only passed to ErrorReportTask.
					new ErrorReportTask(context,
							e,
							ReportInfo
									.getDetails(), "",
							this.getClass()
									.getSimpleName()).execute(new String[0]);
				}
			}

		}
	
	  /**
	   * The reply text is the first entry of the body's "messages" array; a body that does not
	   * parse that way, such as an empty string, falls back to the generic order-failed string.
	   */
	  public void sendFailure(String response){
		  
		try {
			Log.d("appdebug", ("OrderHandler response " + response));
			Log.i("shopify", "Failed to get the custom collection");
			Message message = Message.obtain(null, this.what);
			Bundle bundle = new Bundle();
			bundle.putBoolean("REQUEST_STATUS", false);
			// TAG carries the get_view_type string itself, the same string sendSuccess uses as the
			// bundle key for the view type.
			bundle.putString("TAG", this.context.getString(R.string.get_view_type));
			String text;
			try {
				text = new JSONObject(response).getJSONArray("messages").getString(0);
			} catch (Exception e) {
				text = this.context.getResources().getString(R.string.zepo_order_handler_failed);
			}
			bundle.putString(this.context.getResources().getString(R.string.message), text);
			message.setData(bundle);
			this.replyTo.send(message);
		} catch (Exception e) {
			new ErrorReportTask(this.context, e, ReportInfo.getDetails(), "", "Order Handler")
					.execute(new String[0]);
		}
	  }
  

/**
 * Reads orderId and orderCode from the body; only when orderCode is present does it choose a view
 * type and parameters by matching the payment option type, ignoring case, against the cash on
 * delivery, PayPal and bank deposit strings, with any other type using the generic gateway
 * redirect. Without orderCode the reply carries just TAG and REQUEST_STATUS true. A body that is
 * not JSON lands in the catch, which reports the error and sends no reply.
 */
public void sendSuccess(String response){
	try {
		Message message = Message.obtain(null, this.what);
		Bundle bundle = new Bundle();
		JSONObject jb = new JSONObject(response);
		String orderId;
		// A missing orderId becomes an empty string so every branch can put it into the bundle.
		if (jb.has("orderId")) {
			orderId = jb.getString("orderId");
		} else {
			orderId = "";
		}
		if (jb.has("orderCode")) {
			String orderCode = jb.getString("orderCode");
			if (orderDetails.getPaymentOptionType().equalsIgnoreCase(this.context.getString(R.string.cash_on_delivery))) {
				bundle.putString(this.context.getString(R.string.get_view_type),
						this.context.getString(R.string.thank_you));
				bundle.putString("orderId", orderId);
				// Cash on delivery goes straight to the thank-you view and also starts a
				// PaymentSuccessTask with code 9 on the same messenger.
				new PaymentSuccessTask(9, this.replyTo, this.context).start();

			} else if (orderDetails.getPaymentOptionType().equalsIgnoreCase(this.context.getString(R.string.paypal))) {
				bundle.putString(this.context.getString(R.string.get_view_type),
						this.context.getString(R.string.get_url));
				// PayPal loads the store's payment-gateway-redirect page, with storeId, orderCode
				// and paypalPayment=true passed as a JSON string under the param key.
				bundle.putString(this.context.getString(R.string.get_url),
						this.utility.getStoreUrl() + "/payment-gateway-redirect.html");
				JSONObject params = new JSONObject();
				params.put("storeId", this.utility.getStore_id());
				params.put("orderCode", orderCode);
				params.put("paypalPayment", "true");
				bundle.putString("orderId", orderId);
				bundle.putString(this.context.getString(R.string.param), params.toString());

			} else if (orderDetails.getPaymentOptionType().equalsIgnoreCase(this.context.getString(R.string.bank_deposit))) {
				// Labels must be built before the loop below reads fieldLabels.
				this.buildBankLabels();
				bundle.putString(this.context.getString(R.string.get_view_type),
						this.context.getString(R.string.bank_deposit));
				JSONObject bankDetails = new JSONObject();
				// Going through the string form gives a separate JSONObject to iterate.
				String optionJson = this.orderDetails.getRawJson().toString();
				JSONObject option = new JSONObject(optionJson);
				Iterator<String> keys = option.keys();
				// known keys are replaced by their display labels
				while (keys.hasNext()) {
					String key = keys.next();
					// Values are turned into strings, so a number or nested object is stored as
					// its text form.
					String value = option.get(key).toString();
					// Example: {"bankName":"X","ifscCode":"Y","note":"Z"} becomes {"Bank
					// Name":"X","IFSC Code":"Y","note":"Z"}.
					if (this.fieldLabels.containsKey(key)) {
						bankDetails.put(this.fieldLabels.get(key), value);
						continue;
					}
					bankDetails.put(key, value);
				}

				bundle.putString(this.context.getString(R.string.param), bankDetails.toString());
				bundle.putString("orderId", orderId);
				new PaymentSuccessTask(9, this.replyTo, this.context).start();

			} else {
				// Any other payment type uses the same redirect page as PayPal but without the
				// paypalPayment flag.
				bundle.putString(this.context.getString(R.string.get_view_type),
						this.context.getString(R.string.get_url));
				bundle.putString(this.context.getString(R.string.get_url),
						this.utility.getStoreUrl() + "/payment-gateway-redirect.html");
				JSONObject params = new JSONObject();
				params.put("storeId", this.utility.getStore_id());
				params.put("orderCode", orderCode);
				bundle.putString(this.context.getString(R.string.param), params.toString());
				bundle.putString("orderId", orderId);
			}

		}

		// A server "message" is kept in the zepo_basic_details preferences under the message key;
		// commit writes it synchronously before the reply is sent.
		if (jb.has("message")) {
			String text = jb.getString("message");
			SharedPreferences.Editor editor = this.context.getSharedPreferences("zepo_basic_details", 0).edit();
			editor.putString(this.context.getResources().getString(R.string.message), text);
			editor.commit();

		}

		bundle.putString("TAG", this.context.getString(R.string.get_view_type));
		bundle.putBoolean("REQUEST_STATUS", true);
		message.setData(bundle);
		this.replyTo.send(message);
	} catch (Exception e) {
		new ErrorReportTask(this.context, e, ReportInfo.getDetails(), "", "Order Handler")
				.execute(new String[0]);

	}
}
/**
 * Twelve fixed pairs; a new map is created on each call, so the labels are rebuilt every time the
 * bank deposit path runs.
 */
private void buildBankLabels(){
	this.fieldLabels = new HashMap<>();
	this.fieldLabels.put("bankName", "Bank Name");
	this.fieldLabels.put("label", "Label");
	this.fieldLabels.put("paymentOptionType", "Payment Option Type");
	this.fieldLabels.put("bankBranch", "Bank Branch");
	this.fieldLabels.put("bankAddress", "Bank Address");
	this.fieldLabels.put("bankCity", "Bank City");
	this.fieldLabels.put("bankState", "Bank State");
	this.fieldLabels.put("accountName", "Account Name");
	this.fieldLabels.put("accountType", "Account Type");
	this.fieldLabels.put("accountNo", "Account No");
	this.fieldLabels.put("ifscCode", "IFSC Code");
	this.fieldLabels.put("payableAmount", "Payable Amount");
}

}
