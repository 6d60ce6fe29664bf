/*
 * Asks the server to sync the cart with a PUT on a background thread and forwards the returned
 * cart to the caller's Messenger as a list of CartItem2. startSync runs CartSyncTask: runSync
 * sends the request off the main thread, and handleResponse, called from onPostExecute, routes
 * null responses and status codes of 400 or more to sendFailure and all others to sendCart.
 * sendCart passes the coupon status to the parser, sends order details in a message with what code
 * 27 when requested, and ends with the item list under the key list. It does not write the local
 * database or the CartManager singleton.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import ecommerce.plobalapps.zepo.R;
import ecommerce.plobalapps.zepo.common.Utility;
import ecommerce.plobalapps.zepo.parser.ProductJsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductVariant;
import privaza.android.baselib.network.HttpRequestClient;

public class CartSyncRequest {

	/**
	 * Receives every reply this request sends; supplied by the caller.
	 */
	private Messenger replyMessenger;
	private Context context;
	private int messageWhat;
	private Utility utility;
	/**
	 * When true, order details are parsed from the reply and sent in their own message before the
	 * item list.
	 */
	private boolean withOrderDetails;

	public CartSyncRequest(int messsageWhat, Messenger sourceMessenger,
			Context context, boolean withOrderDetails) {
		super();
		this.replyMessenger = null;
		this.context = null;
		this.messageWhat = messsageWhat;
		this.replyMessenger = sourceMessenger;
		this.context = context;
		this.utility = Utility.getInstance(context);
		this.withOrderDetails = withOrderDetails;
	}

	/**
	 * Each call starts a new task and so a new PUT; results arrive later through the messenger.
	 */
	public void startSync() {
		new CartSyncTask().execute();
	}

	/**
	 * Puts the given text, which may be the server's error body, under key message with
	 * REQUEST_STATUS false; unlike the success reply it sets no TAG.
	 */
	public void sendFailure(String msg) {
		try {
			Message msg1 = Message.obtain(null, messageWhat);
			Bundle b = new Bundle();
			b.putString("message", msg);
			b.putBoolean("REQUEST_STATUS", false);
			msg1.setData(b);
			replyMessenger.send(msg1);
		} catch (Exception e) {
			
			new ErrorReportTask(context, e, AppInfo.current.getReportTag(), "",
					this.getClass().getSimpleName());
			
		}
	}

	/**
	 * The argument is parsed as a JSON object, not an array; its productJson array supplies the
	 * items.
	 */
	public void sendCart(String jsonArray) {

		try {

			Message msg1 = Message.obtain(null, messageWhat);
			Bundle b = new Bundle();
			JSONObject jsonObject = new JSONObject(jsonArray);

			// A missing productJson throws here, before any message is sent, and the catch answers
			// with a failure.
			JSONArray cart = jsonObject.getJSONArray("productJson");
			int size = cart.length();
			ProductJsonParser productParser = new ProductJsonParser(context);
			productParser.sendCouponStatus(jsonObject,
					context, replyMessenger, false);
			if (withOrderDetails) {
				Bundle orderDetailBundle = productParser
						.buildOrderDetails(context, jsonObject);
				if (orderDetailBundle != null
						&& orderDetailBundle.containsKey("order_details_list")) {
					ArrayList orderDetailList = (ArrayList) orderDetailBundle
							.getSerializable("order_details_list");
					String shippingType = orderDetailBundle
							.getString("shipping_type");
					if (orderDetailList != null) {
						CartManager cartManager = new CartManager();
						cartManager.setOrderDetails(orderDetailList);
						Message orderDetailMessage = Message.obtain(null, 27);
						Bundle orderDetailExtra = new Bundle();

						orderDetailExtra.putSerializable(
								context.getString(R.string.list),
								orderDetailList);
						orderDetailExtra.putString(
								"TAG",
								context.getString(R.string.list));
						orderDetailExtra.putBoolean("REQUEST_STATUS",
								true);
						orderDetailMessage
								.setData(orderDetailExtra);

						replyMessenger.send(orderDetailMessage);

						if (shippingType.equalsIgnoreCase("free_shipping")) {
						} else if (shippingType
								.equalsIgnoreCase("shipping_charge_per_order")) {

						}
					}
				}

			}
			ArrayList<CartItem2> prodList = new ArrayList<CartItem2>();
			for (int index = 0; index < size; index++) {

				JSONObject jsonCart = cart.getJSONObject(index);

				Product prod = productParser.parseProduct(jsonCart, false);
				CartItem2 cartItem = new CartItem2();
				// optString gives an empty string for a missing quantity and parseInt then throws,
				// so the whole sync is reported as failed.
				cartItem.setQuantity(Integer.parseInt(jsonCart
						.optString("quantity")));
				// Starts at 0 so items whose product has no variants carry variant id 0; otherwise
				// the first variant's id replaces it.
				cartItem.setVariantId(0);
				cartItem.setProduct(prod);
				if (prod.getVariants() != null
						&& prod.getVariants().size() > 0) {
					ProductVariant variant = prod.getVariants().get(
							0);
					cartItem.setVariantId(variant.getId());
				}
				prodList.add(cartItem);

			}

			// The list travels inside the bundle, and TAG is the literal string list rather than a
			// string resource.
			b.putSerializable("list", prodList);

			b.putBoolean("REQUEST_STATUS", true);
			b.putString("TAG", "list");
			msg1.setData(b);
			replyMessenger.send(msg1);
		} catch (Exception e) {
			new ErrorReportTask(this.context, e, AppInfo.current.getReportTag(), "", this
					.getClass().getSimpleName());
			sendFailure("");
		}

	}

	class CartSyncTask extends AsyncTask<String, Void, ApiResponse> {

		@Override
		protected ApiResponse doInBackground(String... params) {
			return runSync(params);
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			handleResponse(result);
		}

		/**
		 * Exceptions are reported and swallowed, leaving a null response that handleResponse turns
		 * into sendFailure with an empty message.
		 */
		protected ApiResponse runSync(String... params) {
			ApiResponse response = null;
			try {
				String url = utility.getURLProductSync();
				String fullUrl = utility.getBaseUrl() + url;
				// Authorization is built from PUT and the relative path, not the full URL.
				String Authorization = utility.getAuthorization("PUT", url);

				HttpRequestClient mHttpClient = HttpRequestClient.getInstance(context);
				response = mHttpClient.sendRequest(fullUrl, "application/json", "PUT",
						Authorization, "");

			} catch (Exception e) {

				new ErrorReportTask(context, e, AppInfo.current.getReportTag(), "",
						this.getClass().getSimpleName());
			}
			return response;
		}

		/**
		 * Runs on the main thread; for example, a 404 passes its body to sendFailure while a 200
		 * or 302 goes to sendCart for parsing.
		 */
		protected void handleResponse(ApiResponse response) {
			super.onPostExecute(response);
			try {
				if (response != null) {
					Log.d("appdebug", "GetCartSync response \n"
							+ response.getBody());
					if (response.getStatusCode() >= 400) {

						sendFailure(response.getBody());
					} else {

						sendCart(response.getBody());
					}
				} else {
					sendFailure("");
				}
			} catch (Exception e) {

				new ErrorReportTask(context, e, AppInfo.current.getReportTag(), "",
						this.getClass().getSimpleName());
			}
		}

	}

}
