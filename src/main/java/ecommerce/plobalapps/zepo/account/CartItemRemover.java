/*
 * Removes one cart line on the server and reports the outcome to a caller through a Messenger.
 * removeFromCart starts RemoveFromCartTask, which signs and sends a DELETE off the main thread. On
 * the main thread, a missing response or a status of 400 or more goes to handleRemoveResult. Any
 * other status goes to handleOrderResponse after an analytics event. The CartItem2 passed to the
 * constructor is used both to build the URL and to restore the item locally when removal fails.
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
import ecommerce.plobalapps.zepo.database.WishCartDatabase;
import ecommerce.plobalapps.zepo.parser.ProductJsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.ProductVariant;
import privaza.android.baselib.network.HttpRequestClient;

public class CartItemRemover {

	/**
	 * Message 'what' value for the failure reply built in handleRemoveResult.
	 */
	private int replyCode;
	private Messenger messenger = null;
	private CartItem2 cartLine;
	private Context context = null;
	private Utility utility;
	/**
	 * When true, a successful removal also sends the order details list; when false only the
	 * coupon status is sent.
	 */
	private boolean fetchDetails;

	public CartItemRemover(int replyCode, Messenger messenger, Context context,
			CartItem2 cartLine, boolean fetchDetails) {

		this.replyCode = replyCode;
		this.messenger = messenger;
		this.context = context;
		this.utility = Utility.getInstance(this.context);
		this.cartLine = cartLine;
		this.fetchDetails = fetchDetails;
	}

	public void removeFromCart() {

		new RemoveFromCartTask().execute();
	}

	/**
	 * The DELETE runs in doInBackground and the reply is handled in onPostExecute, so local cart
	 * changes and Messenger sends happen only after the network call ends.
	 */
	class RemoveFromCartTask extends AsyncTask<String, Void, ApiResponse> {

		/**
		 * Set in the background and read again in handleResult. If reading the product throws
		 * before it is assigned, it stays null; the analytics step then fails inside its own
		 * catch, and the order response is still handled.
		 */
		Product line;

		@Override
		protected ApiResponse doInBackground(String... params) {
			ApiResponse result = null;
			try {
				String urlPath = "";

				try {

					line = cartLine.getProduct();
					// The variant is chosen by the position stored on the cart line. An
					// out-of-range position throws into the catch below and leaves urlPath empty.
					ProductVariant wishlistVariant = line.getVariants().get(cartLine.getVariantPosition());

					// The product's variant id is the default. When the chosen variant has options
					// and the first is not named Title (case ignored), the last option's value is
					// used instead: options Size=M then Color=Red send Red, while a lone Title
					// option keeps getVariantId().
					String variantId = line.getVariantId();
					if (wishlistVariant.getOptions() != null
							&& wishlistVariant.getOptions().size() != 0
							&& !wishlistVariant
									.getOptions()
									.get(0)
									.getName()
									.equalsIgnoreCase(
											"Title"))
						variantId = wishlistVariant
								.getOptions()
								.get(wishlistVariant.getOptions().size() - 1)
								.getValue();

					urlPath = utility.getRemoveFromCartSubUrl()
							+ line.getId()
							+ "/" + variantId;

				} catch (Exception e) {
					new ErrorReportTask(context, e,
							"shopapp", "", this.getClass()
									.getSimpleName()).execute();
				}

				String url = utility.getBaseUrl() + urlPath;
				// The signature covers the method and the same relative path that is appended to
				// the base URL, so the two must stay in step.
				String auth = utility.getAuthorization("DELETE", urlPath);

				HttpRequestClient client = HttpRequestClient.getInstance(context);
				// Any exception here is swallowed and result stays null, which handleResult treats
				// as a failure with an empty body.
				result = client.request(url, "application/json",
						"DELETE", auth, "");
			} catch (Exception e) {

			}
			return result;
		}

		@Override
		protected void onPostExecute(ApiResponse result) {
			handleResult(result);
		}

		protected void handleResult(ApiResponse result) {
			super.onPostExecute(result);
			try {

				if (result != null) {
					Log.d("appdebug",
						"RemoveFromCart response \n" + result.getBody());
					// Codes of 400 and up are failures. Lower codes count as success, and the body
					// is then read as the updated order JSON.
					if (result.getStatusCode() >= 400) {
						handleRemoveResult(result.getBody());
					} else {
						try {
							AnalyticsTracker tracker = AnalyticsTracker
									.getInstance(context);

							ProductVariant mwishListProductVariant = line
									.getVariants().get(cartLine.getVariantPosition());
							// The sale price is used when positive, otherwise the regular price.
							// The event value is cast to long, so 19.99 is tracked as 19.
							float price = mwishListProductVariant.getSalePrice();
							if(price <=0.0){
								price = mwishListProductVariant.getPrice();
							}
							String label = line.getId() + "_"
									+ tracker.formatPrice("" + price) + "_"
									+ mwishListProductVariant.getId();
							try {
								tracker.trackEvent(
										"Place Orders",
										context.getString(R.string.action_remove_from_cart),
										AppInfo.config.getShopId() + "_"
												+ tracker.getUserId(),
										(long) price,
										"product_removed_from_cart_click");
							} catch (Exception e) {
								new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
										this.getClass().getSimpleName()).execute();

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs whatever happened in the analytics block, since each analytics
						// failure is caught inside it.
						handleOrderResponse(result.getBody());
					}

				} else {
					// An empty body makes the JSON parse in handleRemoveResult fail, so the
					// generic remove-failure text is sent.
					handleRemoveResult("");
				}
			} catch (Exception e) {
				new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
						this.getClass().getSimpleName()).execute();

			}
		}

	}

	/**
	 * The warning is the first entry of the body's messages array. The generic remove-failure
	 * string is used when the body is empty, not JSON, or lacks that array.
	 */
	public void handleRemoveResult(String response) {

		try {

			String warning = "";
			try {

				JSONObject obJP = new JSONObject(response);

				JSONArray orderListJP = obJP.getJSONArray("messages");
				warning = orderListJP.getString(0);

			} catch (Exception ex) {
				warning = context.getResources().getString(
						R.string.zepo_remove_cart_product_fail);
			}

			CartManager cartManager = CartManager.getInstance(context);
			WishCartDatabase wishCartDb = new WishCartDatabase(context);

			// The item goes back into both the database and CartManager only when indexOf returns
			// -1. If it is still found, nothing is added, so no second copy appears.
			int position = cartManager.indexOf(cartLine);

			// the item is no longer held locally, so put it back
			if (position == -1) {
				wishCartDb.addToCart(cartLine, cartLine.getQuantity());
				cartManager.addCartItem(cartLine);
			}

			Message msg = Message.obtain(null, replyCode);
			Bundle bundle = new Bundle();
			bundle.putBoolean("REQUEST_STATUS", false);
			// TAG holds the key under which the warning is stored, so a receiver reads TAG first
			// to find the text.
			bundle.putString("TAG", context.getResources()
					.getString(R.string.delete));
			bundle.putString(context.getResources().getString(R.string.delete),
					warning);
			bundle.putBoolean("REQUEST_STATUS", false);
			msg.setData(bundle);

			messenger.send(msg);

		} catch (Exception e) {
			new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
					this.getClass().getSimpleName()).execute();

		}
	}

	/**
	 * Once the body parses as JSON, the coupon status is sent first, then, if fetchDetails is set,
	 * the order details. A body that is not JSON ends in the catch with no reply.
	 */
	public void handleOrderResponse(String response) {

		try {

			JSONObject results = new JSONObject(response);
			ProductJsonParser orderParser = new ProductJsonParser(
					context);

			orderParser.sendCouponStatus(results, context, messenger,
					true);

			if (fetchDetails) {
				Bundle details = orderParser.buildOrderDetails(context,
						results);

				// The list is sent only when the bundle exists and holds a non-null
				// order_details_list. This reply uses the fixed 'what' value 27 rather than
				// replyCode.
				if (details != null && details.containsKey("order_details_list")) {
					ArrayList list = (ArrayList) details
							.getSerializable("order_details_list");
					if (list != null) {
						CartManager cartManager = new CartManager();
						cartManager.setOrderDetails(list);

						Message msg = Message
								.obtain(null, 27);
						Bundle bundle = new Bundle();
						bundle.putSerializable(
								context.getString(R.string.list), list);
						bundle.putString("TAG",
								context.getString(R.string.list));
						bundle.putBoolean("REQUEST_STATUS", true);
						msg.setData(bundle);

						messenger.send(msg);
					}
				}
			}
		} catch (Exception e) {
			new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
					this.getClass().getSimpleName()).execute();
		}
	}
}
