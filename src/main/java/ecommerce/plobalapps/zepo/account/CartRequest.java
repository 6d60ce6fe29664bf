/*
 * Fetches the cart from the server with an authorized GET, rebuilds the local cart database and
 * the shared CartManager from the reply, and reports back through the caller's Messenger.
 * requestCart starts the call, and the async client then calls onSuccess or onFailure on this same
 * object. On success, order details (when requested) go out first in their own message with what
 * code 27, and the coupon status is handed to the parser with the messenger. A final message with
 * the caller's what code and REQUEST_STATUS true follows. Errors end in a message with
 * REQUEST_STATUS false under the same TAG.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import ecommerce.plobalapps.zepo.R;
import ecommerce.plobalapps.zepo.common.Utility;
import ecommerce.plobalapps.zepo.database.WishCartDatabase;
import ecommerce.plobalapps.zepo.parser.ProductJsonParser;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductVariant;
import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;

public class CartRequest extends ResponseHandler {

	/**
	 * Receives every reply this request sends; supplied by the caller.
	 */
	private Messenger replyMessenger;
	private Context context;
	/**
	 * What code for the final success or failure message; the order-detail message uses 27
	 * instead.
	 */
	private int messageWhat;
	private Utility utility;
	/**
	 * When true, order details are parsed and sent, and their shipping type can zero the shipping
	 * value of every cart item.
	 */
	private boolean withOrderDetails;

	/**
	 * Only stores the reply target and flags; nothing is sent until requestCart is called.
	 */
	public CartRequest(int messsageWhat, Messenger sourceMessenger,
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

	public void requestCart() {
		AsyncRequestClient client = new AsyncRequestClient(this);
		String url = utility.getCartProducts();
		// Authorization is built from the method and the relative path, before the base URL is
		// prefixed on the next lines.
		String Authorization = utility.getAuthorization("GET", url);
		client.setAuthorization(Authorization);
		url = utility.getBaseUrl() + url;
		Log.d("appdebug", "GetCart " + url);
		client.get(url);

	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
		try {

			if (errorResponse != null) {
				String response = new String(errorResponse);
				sendFailure(response);
			} else {
				sendFailure("");
			}
		} catch (Exception ex) {
			new ErrorReportTask(context, ex, AppInfo.current.getReportTag(),
					"",
					this.getClass().getSimpleName()).execute();
			sendFailure("");
		}
	}

	/**
	 * Sends one message with the configured what code, the list string resource as TAG and
	 * REQUEST_STATUS false; send errors are caught here, so callers need no handling.
	 */
	private void sendFailure(String msg) {
		try {
			Log.i("zepo", "Failed to get cart");
			Message msg1 = Message.obtain(null, messageWhat);
			Bundle b = new Bundle();
			b.putString("TAG", context.getResources().getString(
					R.string.list));
			b.putBoolean("REQUEST_STATUS", false);
			msg1.setData(b);
			replyMessenger.send(msg1);
		} catch (Exception e) {
			new ErrorReportTask(this.context, e, AppInfo.current.getReportTag(), "", this
					.getClass().getSimpleName());
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		try {

			Message msg = Message.obtain(null, messageWhat);

			Bundle b = new Bundle();

			String str = new String(responseBody);
			Log.i("appdebug", "GetCart Response \n" + str);
			boolean freeshipping = false;
			JSONObject jsonObject = new JSONObject(str);
			// getJSONArray throws when productJson is missing; the catch then sends a failure
			// before any local data has been cleared.
			JSONArray cart = jsonObject.getJSONArray("productJson");
			ProductJsonParser productParser = new ProductJsonParser(context);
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

						// both shipping types zero the per-item shipping value below
						if (shippingType.equalsIgnoreCase("free_shipping")) {
							freeshipping = true;
						} else if (shippingType
								.equalsIgnoreCase("shipping_charge_per_order")) {
							freeshipping = true;
						}
					}
				}

			}
			productParser.sendCouponStatus(jsonObject,
					context, replyMessenger, true);
			int size = cart.length();
			ArrayList<CartItem2> prodList = new ArrayList<CartItem2>();
			WishCartDatabase wishCartDb = new WishCartDatabase(context);
			// The database and the in-memory manager are both emptied before the loop so the
			// server reply replaces the cart outright; if an item fails to parse midway, they keep
			// only the items added before it.
			wishCartDb.clearCart();
			CartManager manager = CartManager.getInstance(context);
			manager.clearItems();
			for (int index = 0; index < size; index++) {

				JSONObject jsonCart = cart.getJSONObject(index);
				// For example, with free_shipping each item's plobal_shipping_value is overwritten
				// with "0" before parsing, so the parser sees zero shipping.
				if (freeshipping) {
					jsonCart.put("plobal_shipping_value",
							"0");
				}

				Product prod = productParser.parseProduct(jsonCart,
						false);
				CartItem2 cartItem = new CartItem2();
				// optString gives an empty string for a missing quantity and parseInt then throws,
				// which aborts the loop and ends in sendFailure.
				cartItem.setQuantity(Integer.parseInt(jsonCart
						.optString("quantity")));
				cartItem.setProduct(prod);
				// Only the first variant's id is recorded; with no variants the item keeps
				// CartItem2's default variant id.
				if (prod.getVariants() != null
						&& prod.getVariants().size() > 0) {
					ProductVariant variant = prod.getVariants().get(
							0);
					cartItem.setVariantId(variant.getId());
				}
				prodList.add(cartItem);
				wishCartDb.addToCart(cartItem,
						Integer.parseInt(jsonCart
								.optString("quantity")));

				manager.addItem(cartItem);
			}

			// Set only after every item was added, so a failed parse leaves the manager not marked
			// as loaded by this call.
			manager.setLoaded(true);

			// The items are not put in this bundle; they live in the database and CartManager
			// filled above.
			b.putString("TAG", context.getResources().getString(
					R.string.list));

			b.putBoolean("REQUEST_STATUS", true);
			msg.setData(b);
			replyMessenger.send(msg);
		} catch (Exception e) {
			new ErrorReportTask(this.context, e, AppInfo.current.getReportTag(), "",
					this.getClass().getSimpleName());
			sendFailure("");
		}

	}
}
