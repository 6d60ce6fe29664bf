/*
 * Asks the server to validate the current cart and reports the outcome through a Messenger, using
 * the what code with TAG set to the validate string. requestValidation starts the GET. onSuccess
 * reads the cart-valid flag and, through ProductJsonParser, forwards the coupon status and the
 * order details (code 27). If the flag is "true" it stores payment details; otherwise it builds a
 * list of CartItem2 carrying validation messages. The main message is sent last. Any exception in
 * onSuccess is reported and routed to onFailure, so the caller then receives REQUEST_STATUS false.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import ecommerce.plobalapps.zepo.R;
import ecommerce.plobalapps.zepo.common.Utility;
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
import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;

public class CartValidateHandler extends ResponseHandler {
	private Messenger messenger = null;
	private int what;
	private Context context = null;
	private Utility utility = null;
	private boolean checkoutFlag ;

	public CartValidateHandler(int what, Messenger messenger, Context context,
			boolean checkoutFlag) {
		this.what = what;
		this.messenger = messenger;
		this.context = context;
		this.utility = Utility.getInstance(this.context);
		this.checkoutFlag = checkoutFlag;
	}

	@SuppressWarnings("deprecation")
    public void requestValidation() {
		try {
			AsyncRequestClient httpclientconnection = new AsyncRequestClient(
					this);

			String url = utility.getURLValidateProduct();

			String auth = utility.getAuthorization("GET", url);
			httpclientconnection.setAuthorization(auth);
			String baseUrl = utility.getBaseUrl() + url;
			Log.d("appdebug", "Validate cart " + baseUrl);
			httpclientconnection.get(baseUrl);

		} catch (Exception e) {
			new ErrorReportTask(context, e, AppInfo.instance.getAppId(), "", this.getClass()
					.getSimpleName());

		}
	}

	@Override
	public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {
		try {
			Log.i("zepo", "Failed to validate cart ");
			Message message = Message.obtain(null, what);
			Bundle dataBundle = new Bundle();
			dataBundle.putBoolean("REQUEST_STATUS", false);
			dataBundle.putString("TAG", context.getResources().getString(
					R.string.validate));
			message.setData(dataBundle);
			try {
				messenger.send(message);
			} catch (Exception e) {
				new ErrorReportTask(context, e, AppInfo.instance.getAppId(), "",
						this.getClass().getSimpleName());

			}
		} catch (Exception e) {
			new ErrorReportTask(context, e, AppInfo.instance.getAppId(), "",
					this.getClass().getSimpleName());

		}

	}

	@Override
	public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
		// Messages can go out in this order: the coupon status, order details with code 27, then
		// the main reply. An exception after code 27 is sent still leads to a failure reply.
		try {
			Message msg = Message.obtain(null, what);
			Bundle b = new Bundle();
			String response = new String(responseBody);
			Log.d("appdebug", "GetValidate response \n" + response);
			JSONObject json = new JSONObject(response);
			// A missing cart-valid key throws here, so only a failed status is sent.
			String valid = json.getString(context.getResources().getString(
					R.string.cartValid));
			b.putString("TAG", context.getResources().getString(
					R.string.validate));
			b.putString(context.getResources().getString(R.string.cartValid),
					valid);
			ProductJsonParser productJsonParser  = new ProductJsonParser(context);
			productJsonParser.sendCouponStatus(json, context, messenger, false);

            Bundle orderBundle = productJsonParser.buildOrderDetails(context, json);
            // Order details are only used when the parser returned the order_details_list key. The
            // list is saved in CartManager and sent as code 27 with TAG set to the list string.
            if (orderBundle != null && orderBundle.containsKey("order_details_list")){

                    ArrayList orderDetailsList = (ArrayList) orderBundle.getSerializable("order_details_list");
                    String shippingType = orderBundle.getString("shipping_type");

                    if (orderDetailsList != null){
                        new CartManager().setOrderDetails(orderDetailsList);
                        Message orderDetailMessage = Message.obtain(null, 27);
                        Bundle orderDetailBundle = new Bundle();
                        orderDetailBundle.putSerializable(context.getString(R.string.list), orderDetailsList);
                        orderDetailBundle.putString("TAG",context.getString(R.string.list));
                        orderDetailBundle.putBoolean(
                                "REQUEST_STATUS", true);
                        orderDetailMessage.setData(orderDetailBundle);
                        messenger.send(orderDetailMessage);
                        if (shippingType.equalsIgnoreCase("free_shipping")) {
                        } else      if (shippingType
                                .equalsIgnoreCase("shipping_charge_per_order")) {

                        }

                    }
            }



			// The comparison is exact, so "True" or "1" takes the invalid branch.
			if ("true".equals(valid)) {
				JSONObject  paymentDetailsJson = new JSONObject();
				// The payment details are saved for later steps. A missing currencyId,
				// isInternationalShipping or shippingAddress zip throws, so a failed status is
				// sent.
				paymentDetailsJson.put("currencyId", json.getString("currencyId"));
				paymentDetailsJson.put("isInternationalShipping",json.get("isInternationalShipping"));
                String zip = json.getJSONObject("shippingAddress").getString("zip");
                paymentDetailsJson.put("shippingPincode", zip);
                context.getSharedPreferences("zepo_basic_details",
                        Context.MODE_PRIVATE).edit()
                        .putString(context.getResources().getString(R.string.payment_details_from_validate),
                                paymentDetailsJson.toString()).commit();


			} else {
				// In the invalid branch, each productJson entry is parsed and wrapped in its own
				// CartItem2.
				JSONArray array = json.getJSONArray("productJson");
				int len = array.length();
				ArrayList<CartItem2> cartItems = new ArrayList<CartItem2>();
				for (int i = 0; i < len; i++) {

					Product product = productJsonParser.parseProduct(
							array.getJSONObject(i), false);
					CartItem2 cartItem = new CartItem2();
					cartItem.setProduct(product);
					cartItems.add(cartItem);

				}

				// A couponDiscountAmount of exactly 0 adds a pseudo item named "Coupon Discount"
				// carrying the server message. Example: an amount of 0 with no
				// couponDiscountValidationMsg yields "Failed to apply discount coupon".
				if (json.has("couponDiscountAmount")
						&& json.getDouble("couponDiscountAmount") == 0) {
					CartItem2 cartItem = new CartItem2();
					Product product = new Product();
					product.setName("Coupon Discount");
					ArrayList<String> list = new ArrayList<String>();
					if (json.has("couponDiscountValidationMsg"))
						list.add(json.getString("couponDiscountValidationMsg"));
					else
						list.add("Failed to apply discount coupon");
					product.setValidationMessages(list);
					cartItem.setProduct(product);
					cartItems.add(cartItem);

				}

				b.putSerializable("list", cartItems);
			}
			// REQUEST_STATUS is true for valid and invalid carts alike; the receiver tells them
			// apart by the cartValid string.
			b.putBoolean("REQUEST_STATUS", true);
			msg.setData(b);
			messenger.send(msg);
		} catch (Exception e) {
			e.printStackTrace();
			new ErrorReportTask(context, e, AppInfo.instance.getAppId(), "",
					this.getClass().getSimpleName());
			// onFailure receives the caught exception and sends REQUEST_STATUS false, even if
			// earlier messages already went out.
			onFailure(statusCode, headers, responseBody, e);

		}

	}

	

}
