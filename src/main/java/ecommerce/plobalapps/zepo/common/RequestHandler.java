/*
 * Routes request Messages from clients to per-feature handlers by their what code, and answers
 * each one through the sender's replyTo Messenger with a Bundle that carries a REQUEST_STATUS
 * flag. Some handlers build the reply on the spot from string resources, SharedPreferences or the
 * in-memory store. Others start a task object that is given the reply code and replyTo and answers
 * later on its own. Cart and wish list changes are written both to the local WishCartDatabase and
 * to the CartManager held in appDataHandler, so the two copies move together. initLibData loads
 * the database copies into CartManager, so that the handlers that look items up by index find them
 * in memory. Most handlers catch their own exceptions and pass them to ErrorReportTask rather than
 * replying, so on those paths a failure means no reply at all.
 */
package ecommerce.plobalapps.zepo.common;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import ecommerce.plobalapps.zepo.R2;
import ecommerce.plobalapps.zepo.account.AddToCartTask;
import ecommerce.plobalapps.zepo.account.ApplyCouponTask;
import ecommerce.plobalapps.zepo.account.CategoryListTask;
import ecommerce.plobalapps.zepo.account.PaymentSuccessTask;
import ecommerce.plobalapps.zepo.account.EnquiryOrderRequest;
import ecommerce.plobalapps.zepo.account.CartRequest;
import ecommerce.plobalapps.zepo.account.CartSyncRequest;
import ecommerce.plobalapps.zepo.account.GetStatesHandler;
import ecommerce.plobalapps.zepo.account.GetUserAddressesHandler;
import ecommerce.plobalapps.zepo.account.LoginHandler;
import ecommerce.plobalapps.zepo.account.RegisterHandler;
import ecommerce.plobalapps.zepo.account.OrderHandler;
import ecommerce.plobalapps.zepo.account.PaymentOptionsHandler;
import ecommerce.plobalapps.zepo.account.PolicyHandler;
import ecommerce.plobalapps.zepo.account.ProductListFetcher;
import ecommerce.plobalapps.zepo.account.CartItemRemover;
import ecommerce.plobalapps.zepo.account.SingleProductFetcher;
import ecommerce.plobalapps.zepo.account.CartValidateHandler;
import ecommerce.plobalapps.zepo.account.ProductLoader;
import ecommerce.plobalapps.zepo.account.BannerPromoHandler;
import ecommerce.plobalapps.zepo.account.AddressSaver;
import ecommerce.plobalapps.zepo.account.CitiesRequest;
import ecommerce.plobalapps.zepo.account.CountriesRequest;
import ecommerce.plobalapps.zepo.account.PincodesRequest;
import ecommerce.plobalapps.zepo.account.GuestLoginHandler;
import ecommerce.plobalapps.zepo.database.WishCartDatabase;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.CartItem;
import privaza.android.baselib.model.PaymentMode;
import privaza.android.baselib.model.PaymentOption;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.model.CartItem2;
import privaza.android.baselib.model.SortOption;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.model.Category;
import privaza.android.baselib.model.FeatureField;
import privaza.android.baselib.model.ProductVariant;
import privaza.android.baselib.model.DeliveryAddress;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.network.NetworkChecker;

/**
 * Handles the requests received as messages and replies to their senders.
 */
public class RequestHandler implements Config {

	/**
	 * Used for resource strings, SharedPreferences and network checks, and passed to every task
	 * this class starts.
	 */
	private Context mContext = null;
	/**
	 * In-memory cart, wish list and order summary; the cart and wish list handlers change it
	 * together with WishCartDatabase.
	 */
	private CartManager appDataHandler;

	/**
	 * appDataHandler is obtained once here through CartManager.getInstance, and every handler
	 * below works on that same object.
	 */
	public RequestHandler(Context context) {
		mContext = context;
		appDataHandler = CartManager.getInstance(mContext);
	}

	/**
	 * Receiving the request and pass it to the concerned method for handling to
	 * fulfill the request
	 * 
	 * @return false when the request is not handled here or is answered
	 *         asynchronously
	 */
	public boolean sendRequest(Message msg) {
		// Stays true for every handled code except the default branch and cases 22, 25 and 27 to
		// 32, which set it to false.
		boolean result = true;
		// The handlers receive msg itself, so those that pass msg.what on answer under whatever
		// code arrived.
		switch (msg.what) {
		// Codes 2 and 40 share one handler; because it passes msg.what to its task, the answer
		// comes back as 2 or 40 to match the request.
		case 2:
		case 40:
			/**
			 * Receiving the request for Smart Collections
			 */
			_handleSmartCollectionRequest(msg);
			break;

		case 3:
			/**
			 * Receiving the request for Banners
			 */
			_handleBannerRequest(msg);
			break;

		// Codes 4 and 39 share one handler, which also passes msg.what on.
		case 4:
		case 39:
			/**
			 * Receiving the request for Categories
			 */
			_handleCategoryRequest(msg);
			break;

		case 5:
			/**
			 * Receiving the request for Product
			 */
			_handleProductRequest(msg);
			break;
		case 6:
			/**
			 * Receiving the request for All Products
			 */
			_handleAllProductRequest(msg);
			break;

		case 7:
			/**
			 * Receiving the request for Search Products
			 */
			_handleProductSearchRequest(msg);
			break;

		case 8:
			/**
			 * Receiving the request for Native Login(Id & Password)
			 */
			_handleNativeLoginRequest(msg);
			break;

		case 9:
			/**
			 * Receiving the request for Cart request
			 */
			_handleCartRequest(msg);
			break;

		case 10:
			/**
			 * Receiving the request for Wish list request
			 */
			_handleWishListRequest(msg);
			break;

		case 11:
			/**
			 * Receiving the request for Pages
			 */
			_handlePagesRequest(msg);
			break;

		case 12:
			/**
			 * Receiving the request for the sorting options
			 */
			_handleGetSortingListRequest(msg);
			break;
		case 13:
			/**
			 * Receiving the request for Sorted list
			 */
			_handleSortedListRequest(msg);
			break;

		// Fills CartManager from the local database; the cart delete and the wish list toggle look
		// items up there by index.
		case 14:
			/**
			 * Receiving the request for library initialisation
			 */
			initLibData(msg);
			break;

		case 15:
			/**
			 * Receiving the request for My Accounts
			 */
			_handleMyAccountsRequest(msg);
			break;
		// Codes 16 and 17 share the checkout handler, which echoes msg.what in its reply.
		case 16:
		case 17:
			/**
			 * Receiving the request for checkout request
			 */
			_handleCheckoutRequest(msg);
			break;

		case 18:
			/**
			 * Receiving the request for Home Products
			 */
			_handleHomeProductRequest(msg);
			break;

		case 19:
			/**
			 * Receiving the request for Category Top Banner Request
			 */
			_handleCategoryTopBannerRequest(msg);
			break;

		case 20:
			/**
			 * Receiving the request for Native Register Request
			 */
			_handleNativeRegisterRequest(msg);
			break;

		case 21:
			/**
			 * Receiving the request for Contact us request
			 */
			handleContactUsRequest(msg);
			break;

		case 22:
			/**
			 * Receiving the request for address request
			 */
			_handleAddressRequest(msg);
			// Cases 22, 25 and 27 to 32 report false to the caller even though their handlers send
			// a reply, either directly or through a started task.
			result = false;
			break;

		case 23:
			/**
			 * Receiving the request for Native logout Request
			 */
			_handleNativeLogoutRequest(msg);
			break;

		case 24:
			/**
			 * Receiving the request for preview logout Request
			 */
			_handlePreviewLogoutRequest(msg);
			break;

		case 25:
			/**
			 * Receiving the request for Pincode
			 */
			_handleGetPincodeRequest(msg);
			result = false;
			break;

		case 26:
			/**
			 * Receiving the request for payment operations
			 */
			_handlePaymentOperationRequest(msg);
			break;

		case 27:
			/**
			 * Receiving the request for order detail
			 */
			handleOrderDetailRequest(msg);
			result = false;
			break;

		case 28:
			/**
			 * Receiving the request for payment success
			 */
			_handlePaymentSuccessRequest(msg);
			result = false;
			break;

		case 29:
			/**
			 * Receiving the request for product list title
			 */
			_handleProductTitleRequest(msg);
			result = false;
			break;

		case 30:
			/**
			 * Receiving the request for cart sync
			 */
			_handleCartSyncRequest(msg);
			result = false;
			break;

		case 31:
			/**
			 * Receiving the request for cart validation
			 */
			_handleValidateRequest(msg);
			result = false;
			break;

		case 32:
			/**
			 * Receiving the request for Shipping Charge
			 */
			_handleConfigShippingChargeRequest(msg);
			result = false;
			break;

		// Per-screen feature flags chosen by the request's TAG string; see _handleConfigRequest.
		case 34:
			_handleConfigRequest(msg);
			break;

		case 35:
			/**
			 * Receiving the request for apply coupon operation
			 */
			_handleCouponRequest(msg);
			break;

		case 37:
			/**
			 * Receiving the request for guest login
			 */
			_handleGuestLoginRequest(msg);
			break;

		case 38:
			/**
			 * Receiving the request for policy
			 */
			_handlePolicyRequest(msg);
			break;

		case 42:
			/**
			 * Receiving the request for PDP Desc operations
			 */
			_handlePDPDescriptionRequest(msg);
			break;

		case 43:
			/**
			 * Receiving the request for enquiry
			 */
			_handleEnquiryRequest(msg);
			break;
		// Any code without a case, such as 33, 36 or 41, gets no reply here and makes sendRequest
		// return false.
		default:
			result = false;
			break;
		}
		return result;
	}

	/**
	 * Handles Enquiry request
	 */
	private void _handleEnquiryRequest(Message msg) {
		try {
			final Bundle data = msg.getData();
			// Captured as a final local so the callbacks can still reply after this method has
			// returned.
			final Messenger reply_to = msg.replyTo;
			if (data != null) {
				// The whole request bundle goes to EnquiryOrderRequest; both callbacks answer
				// under code 43 with only a REQUEST_STATUS flag, ignore the result object, and
				// onTaskStarted sends nothing.
				new EnquiryOrderRequest(mContext, data, new TaskCallback() {
					@Override
					public void onTaskStarted() {
					}

					@Override
					public void onTaskFailed(Object result) {
						try {
							Message retmsg = Message.obtain(null, 43);
							Bundle b = new Bundle();
							b.putBoolean("REQUEST_STATUS", false);
							retmsg.setData(b);
							// A RemoteException means the client's Messenger no longer exists; the
							// reply is dropped without a report.
							reply_to.send(retmsg);
						} catch (RemoteException ex) {

						}
					}

					@Override
					public void onTaskCompleted(Object result) {
						try {
							Message retmsg = Message.obtain(null, 43);
							Bundle b = new Bundle();
							b.putBoolean("REQUEST_STATUS", true);
							retmsg.setData(b);
							reply_to.send(retmsg);
						} catch (RemoteException ex) {

						}
					}
				});
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Handles Apply Coupon request
	 */
	private void _handleCouponRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data != null) {
				String tag = data.getString("TAG");
				String couponCode = "";
				// A missing TAG makes tag null, so equalsIgnoreCase throws and the catch reports
				// it without replying; tags other than apply are ignored and get no reply.
				if (tag.equalsIgnoreCase(mContext.getString(R2.Strings.tag_apply))) {
					couponCode = data.getString(mContext.getString(R2.Strings.coupon));
					// The task is given reply code 9, the cart code, not 35, together with the
					// coupon text and the flag true.
					new ApplyCouponTask(9, msg.replyTo, mContext, couponCode, true).start();
				}
			}
		} catch (Exception ex) {
			// Errors go to ErrorReportTask with the app id, an empty string and this class's
			// simple name; the same pattern closes most handlers below.
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext,
					ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Shipping Charge config request
	 */
	private void _handleConfigShippingChargeRequest(Message msg) {
		try {
			// The reply code echoes msg.what, which is 32 when the message came through
			// sendRequest.
			Message retmsg = Message.obtain(null, msg.what);
			Bundle b = new Bundle();
			JSONObject json = new JSONObject();
			b.putBoolean("REQUEST_STATUS", true);
			// Both flags come from the preferences file named after the package, and they default
			// to true when the keys were never written.
			SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
			boolean showChargeInPdp = prefs.getBoolean(mContext.getString(R2.Strings.tag_displayShppingCharges), true);
			boolean islistingEnable = prefs.getBoolean(mContext.getString(R2.Strings.tag_moreInfoFromPDP), true);
			json.put(mContext.getString(R2.Strings.shipping_charge), showChargeInPdp);
			json.put(mContext.getString(R2.Strings.is_more_section), islistingEnable);
			// The two flags travel as one JSON string under the config key, not as separate Bundle
			// booleans.
			b.putString(mContext.getString(R2.Strings.config), json.toString());
			retmsg.setData(b);
			msg.replyTo.send(retmsg);
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext,
					ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Cart Validate request
	 */
	private void _handleValidateRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data != null) {
				boolean canFetchOrderDetail = false;
				// send_order_details is optional and defaults to false; the sync, cart list, add,
				// update and delete paths read the same flag in the same way.
				if (data.containsKey("send_order_details")) {
					canFetchOrderDetail = data.getBoolean("send_order_details");
				}
				// CartValidateHandler is given msg.what and replyTo; this path sends no reply of
				// its own.
				new CartValidateHandler(msg.what, msg.replyTo, mContext,
						canFetchOrderDetail).requestValidation();
			} else {
				try {
					// This branch answers under the fixed code 31, while the branch above passes
					// msg.what on.
					Message retmsg = Message.obtain(null, 31);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(),
							"", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext,
					ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Cart Sync request
	 */
	private void _handleCartSyncRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data != null) {
				String tag = data.getString("TAG");
				// Only the list tag starts a sync; any other tag gets no reply, and a missing TAG
				// throws into the outer catch.
				if (tag.equalsIgnoreCase(mContext.getString(R2.Strings.list))) {
					boolean canFetchOrderDetail = false;
					if (data.containsKey("send_order_details")) {
						canFetchOrderDetail = data.getBoolean("send_order_details");
					}
					new CartSyncRequest(msg.what, msg.replyTo, mContext,
							canFetchOrderDetail).startSync();
				}
			} else {
				try {
					Message retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(),
							"", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext,
					ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Payment Operation request(Get All Payment Options &
	 * Order Placed)
	 */
	private void _handlePaymentOperationRequest(Message msg) {
		ArrayList<PaymentMode> payment_options;
		Bundle data = msg.getData();
		Message retmsg;
		Bundle b;
		if (data != null) {
			String tag = data.getString("TAG");
			try {
				// Connectivity is checked before the tag is looked at, so an offline caller gets a
				// failure reply for any tag, with the tag echoed and the check_internet text under
				// the message key.
				if (NetworkChecker.getInstance(mContext).isConnected()) {
					retmsg = Message.obtain(null, msg.what);
					b = new Bundle();
					payment_options = new ArrayList<>();
					// The list tag hands fetching of the payment options to PaymentOptionsHandler,
					// which is given msg.what and replyTo.
					if (tag.equalsIgnoreCase(mContext.getString(R2.Strings.list))) {
						new PaymentOptionsHandler(msg.what, msg.replyTo, mContext).fetchPaymentOptions();
					} else if (tag.equalsIgnoreCase(mContext.getString(R2.Strings.get_view_type))) {
						// The chosen PaymentOption is read from the bundle under the same resource
						// string that names this tag.
						PaymentOption selected_payment_options = (PaymentOption) data.getSerializable(mContext.getString(R2.Strings.get_view_type));
						// OrderHandler places the order with that option; a tag matching neither
						// branch gets no reply while online.
						new OrderHandler(msg.what, msg.replyTo, mContext, selected_payment_options).placeOrder();
					}

				} else {
					try {
						retmsg = Message.obtain(null, msg.what);
						b = new Bundle();
						b.putBoolean("REQUEST_STATUS", false);
						b.putString("TAG", tag);
						b.putString(mContext.getResources().getString(R2.Strings.message), mContext.getResources().getString(R2.Strings.check_internet));
						retmsg.setData(b);
						msg.replyTo.send(retmsg);
					} catch (Exception ex) {
						ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
						errorReportTask.execute(new String[0]);
					}
				}
			} catch (Exception ex) {
				ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
				errorReportTask.execute(new String[0]);
			}
		} else {
			try {
				retmsg = Message.obtain(null, msg.what);
				b = new Bundle();
				b.putBoolean("REQUEST_STATUS", false);
				retmsg.setData(b);
				msg.replyTo.send(retmsg);
			} catch (Exception ex) {
				ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
				errorReportTask.execute(new String[0]);
			}
		}
	}

	/**
	 * Handles Payment success request
	 */
	private void _handlePaymentSuccessRequest(Message msg) {

		Bundle data = msg.getData();

		Message retmsg = null;
		Bundle b = null;
		if (data != null) {
			try {
				// The default message is read from the same preferences file that preview logout
				// clears, with a literal fallback; a URL in ID can replace it below.
				String successMsg = mContext.getSharedPreferences("zepo_basic_details", Context.MODE_PRIVATE)
						.getString(mContext.getResources().getString(R2.Strings.message), "Order Placed Successfully..");
				retmsg = Message.obtain(null, msg.what);
				b = new Bundle();
				b.putBoolean("REQUEST_STATUS", true);
				// The reply is tagged with the config string and carries a JSON object under the
				// config key.
				b.putString("TAG", mContext.getString(R2.Strings.config));
				JSONObject resp_config = new JSONObject();
				if (data.containsKey("ID")) {
					// ID holds the payment return URL; a plain substring test for the
					// payment_success resource string decides between the two titles.
					String url = data.getString("ID");
					if (url.contains(mContext.getString(R2.Strings.payment_success))){
						// PaymentSuccessTask is started with cart code 9 before the URL is parsed,
						// so it runs even when the parsing below throws.
						PaymentSuccessTask paymentSuccessTask = new PaymentSuccessTask(9, msg.replyTo, mContext);
						paymentSuccessTask.start();
						resp_config.put(mContext.getString(R2.Strings.title), "Thank You");
					}else {
						resp_config.put(mContext.getString(R2.Strings.title),"Payment Failure");
					}
					// URLEncodedUtils.parse reads the query string, and the loop leaves successMsg
					// equal to the value of the last parameter, e.g. ?status=ok&msg=Done gives
					// Done; a URL without a query keeps the preference text, and a string
					// java.net.URI rejects throws, which skips the reply.
					List<NameValuePair> params = URLEncodedUtils.parse(new URI(
							url), "UTF-8");
					for (NameValuePair param : params) {
						successMsg = param.getValue();
					}
				}
				// track_order_status is always true, while the title key is only present when ID
				// was supplied.
				resp_config.put(mContext.getString(R2.Strings.track_order_status), true);
				resp_config.put(mContext.getString(R2.Strings.message), successMsg);
				b.putString(mContext.getString(R2.Strings.config), resp_config.toString());
				retmsg.setData(b);
				msg.replyTo.send(retmsg);
			} catch (Exception ex) {
				ErrorReportTask errorReportTask = new ErrorReportTask(mContext,
						ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
				errorReportTask.execute(new String[0]);
			}
		} else {
			try {
				retmsg = Message.obtain(null, msg.what);
				b = new Bundle();
				b.putBoolean("REQUEST_STATUS", false);
				retmsg.setData(b);
				msg.replyTo.send(retmsg);
			} catch (Exception ex) {
				ErrorReportTask errorReportTask = new ErrorReportTask(mContext,
						ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
				errorReportTask.execute(new String[0]);
			}
		}
	}

	/**
	 * Handles Product list title request
	 */
	private void _handleProductTitleRequest(Message msg) {
		try {
			Message retmsg = Message.obtain(null, msg.what);
			Bundle b = new Bundle();
			b.putBoolean("REQUEST_STATUS", true);
			b.putString("TAG", mContext.getString(R2.Strings.config));
			JSONObject json = new JSONObject();
			json.put(mContext.getString(R2.Strings.product_list_title), true);
			// The isZepo flag of appDataHandler selects which of the two resource strings becomes
			// the message.
			if (appDataHandler.isZepo()) {
				json.put(mContext.getString(R2.Strings.message), mContext.getString(R2.Strings.product_list_title_zeppo));
			} else {
				json.put(mContext.getString(R2.Strings.message), mContext.getString(R2.Strings.product_list_title_shoppify));
			}
			b.putString(mContext.getString(R2.Strings.config), json.toString());
			retmsg.setData(b);
			msg.replyTo.send(retmsg);
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext,
					ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Order Detail request
	 */
	private void handleOrderDetailRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			Message retmsg = null;
			if (data != null) {
				// The reply code is fixed at 27 rather than taken from msg.what.
				retmsg = Message.obtain(null, 27);
				float total = 0;
				float discount = 0;
				float shippingcharge = 0;
				float actualAmoutn = 0;
				String tag = data.getString("TAG");

				try {
					// The summary is rebuilt from the cart only when it exists, is empty and the
					// cart has items; a summary that already has lines is sent back unchanged.
					ArrayList<CartItem> orderlist = appDataHandler.getOrderSummary();
					ArrayList<CartItem2> cartlist = appDataHandler.getCartItems();

					if (orderlist != null && orderlist.size() < 1) {
						if (cartlist != null && cartlist.size() > 0) {
							orderlist.clear();
							CartItem subTotal = new CartItem();
							CartItem discountlable = new CartItem();
							subTotal.setTitle(mContext
									.getString(R2.Strings.sub_total));
							discountlable.setTitle(mContext
									.getString(R2.Strings.discount));
							discountlable.setAdditive(false);
							// The subtotal and any shipping line are flagged additive; the
							// discount line is not.
							subTotal.setAdditive(true);

							if (cartlist != null && cartlist.size() > 0) {
								for (int i = 0; i < cartlist.size(); i++) {
									try {
										CartItem2 cart = cartlist.get(i);
										Product itemProduct = cart.getProduct();
										// Each line uses the variant chosen by getVariantIndex,
										// and total sums sale price times quantity.
										float itemPrice = itemProduct
												.getVariants().get(cart.getVariantIndex()).getPrice();
										total = total + itemPrice
												* cart.getQuantity();
										// actualAmoutn sums compare price times quantity, falling
										// back to the sale price when the compare price is zero or
										// less, so its gap to total is the discount.
										float actual = itemProduct
												.getVariants().get(cart.getVariantIndex()).getComparePrice();
										if (actual > 0) {
											actualAmoutn = actualAmoutn
													+ (actual * cart.getQuantity());
										} else {
											actualAmoutn = actualAmoutn
													+ cart.getQuantity()
													* itemPrice;
										}

										// The shipping charge is added once per cart line, not per
										// unit, so two units of a variant with charge 5 add 5.
										if (itemProduct.getVariants()
												.get(cart.getVariantIndex()).hasShippingCharge()) {
											shippingcharge = shippingcharge
													+ itemProduct
															.getVariants().get(cart.getVariantIndex())
															.getShippingCharge();
										}

									} catch (Exception ex) {
										// A line that throws, such as a variant index out of
										// range, is left out of all three sums and the loop moves
										// on to the next line.
										data.putBoolean("REQUEST_STATUS", false);
										ex.printStackTrace();
										ErrorReportTask errorReportTask = new ErrorReportTask(
												mContext,
												ex,
												AppInfo.instance.getAppId(),
												"",
												getClass().getSimpleName());
									}
								}

								// Worked example: line A sells at 80 with compare 100 and quantity
								// 2, line B sells at 50 with no compare price and quantity 1;
								// total is 210 and actualAmoutn is 250, so discount is 40 and the
								// subtotal shows 250.
								if (actualAmoutn > total) {
									discount = actualAmoutn - total;
								}
								if (actualAmoutn > total) {
									subTotal.setAmount(actualAmoutn);
								} else {
									subTotal.setAmount(total);
								}
								discountlable.setAmount(discount);
								orderlist.add(subTotal);
								orderlist.add(discountlable);
								// The shipping line is added only when some variant had a positive
								// charge, so the rebuilt summary holds two or three lines.
								if (shippingcharge > 0) {
									CartItem shippingcharges = new CartItem();
									shippingcharges
											.setTitle(mContext
													.getString(R2.Strings.shipping_charges));
									shippingcharges.setAdditive(true);
									shippingcharges.setAmount(shippingcharge);
									orderlist.add(shippingcharges);
								}

							} else {
								subTotal.setAmount(0);
								discountlable.setAmount(0);
								orderlist.add(subTotal);
								orderlist.add(discountlable);
							}
						}
					}
					// The reply reuses the request bundle, so every key the client sent comes back
					// alongside the list, the TAG and the status.
					data.putSerializable(mContext.getString(R2.Strings.list),
							orderlist);
					data.putString("TAG", tag);
					data.putBoolean("REQUEST_STATUS", true);

					retmsg.setData(data);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(),
							"", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}

			} else {
				try {
					retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(),
							"", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Cart request(Add, Update, List, Clear, Delete)
	 */
	private void _handleCartRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			Utility mutility = Utility.getInstance(mContext);
			if (data != null) {
				String tag = data.getString("TAG");

				// Tags are compared case-insensitively against resource strings; a missing TAG
				// makes tag null, and the outer catch reports it without replying.
				if (tag.equalsIgnoreCase(mContext.getString(R2.Strings.add))) {
					boolean canFetchOrderDetail = false;
					if (data.containsKey("send_order_details")) {
						canFetchOrderDetail = data
								.getBoolean("send_order_details");
					}

					Message retmsg = null;
					Bundle b = new Bundle();
					CartItem2 cart_item = (CartItem2) data
							.getSerializable(mContext.getResources().getString(
									R2.Strings.cart_item));
					WishCartDatabase localDatabase = new WishCartDatabase(
							mContext);
					Log.d("appdebug", "AddtoCart Inserting in database ");
					// addToCart stores one unit locally first and returns a status text, and that
					// text decides whether a server add follows.
					String msg_comm = localDatabase.addToCart(cart_item, 1);

					boolean result = false;
					boolean callServer = true;
					// The no_quantity text means no task starts; the client gets a direct reply
					// with status false and the text under the add key.
					if (msg_comm.equalsIgnoreCase(mContext
							.getString(R2.Strings.no_quantity))) {
						result = false;
					} else {
						// Otherwise CartManager gets the item, and AddToCartTask is given cart
						// code 9, quantity 1, the database text and replyTo.
						appDataHandler.putCartItem(cart_item);
						new AddToCartTask(9, msg.replyTo, mContext, cart_item,
								msg_comm, 1, canFetchOrderDetail, tag).start();
						result = true;
						callServer = false;
					}

					Log.d("appdebug", msg_comm);
					// Reply directly only when no add request was started
					if (callServer) {
						retmsg = Message.obtain(null, 9);
						b.putString("TAG",
								mContext.getResources().getString(R2.Strings.add));
						b.putString(mContext.getResources().getString(R2.Strings.add), msg_comm);
						b.putBoolean("REQUEST_STATUS", result);
						retmsg.setData(b);
						msg.replyTo.send(retmsg);
					}
				} else if (tag.equalsIgnoreCase(mContext
						.getString(R2.Strings.update))) {
					Bundle b = new Bundle();
					boolean canFetchOrderDetail = false;
					if (data.containsKey("send_order_details")) {
						canFetchOrderDetail = data
								.getBoolean("send_order_details");
					}
					CartItem2 cart_item = (CartItem2) data
							.getSerializable(mContext.getResources().getString(
									R2.Strings.cart_item));
					WishCartDatabase localDatabase = new WishCartDatabase(
							mContext);

					// ID carries the new quantity while cart_item still holds the old one, so
					// comm_quantity is the change: old 2 and ID 5 give 3, old 2 and ID 1 give -1.
					int previous_quantity = cart_item.getQuantity();
					int m = data.getInt("ID");
					int comm_quantity = m - previous_quantity;

					// The database gets the absolute quantity, while AddToCartTask below gets the
					// signed change and the old quantity; no reply is sent from this branch.
					String return_comm = localDatabase.updateCartQuantity(cart_item, m);
					appDataHandler.putCartItem(cart_item);

					new AddToCartTask(9, msg.replyTo, mContext, cart_item,
							return_comm, comm_quantity, previous_quantity,
							canFetchOrderDetail, tag).start();

				} else if (tag.equalsIgnoreCase(mContext
						.getString(R2.Strings.add_all))) {
				} else if (tag.equalsIgnoreCase(mContext
						.getString(R2.Strings.list))) {
					// The add_all branch just above takes no action and sends no reply; the list
					// tag passes send_order_details on to CartRequest.
					boolean canFetchOrderDetail = false;
					if (data.containsKey("send_order_details")) {
						canFetchOrderDetail = data
								.getBoolean("send_order_details");
					}
					new CartRequest(msg.what, msg.replyTo, mContext,
							canFetchOrderDetail).requestCart();
				} else if (tag.equalsIgnoreCase(mContext
						.getString(R2.Strings.clear_list))) {
					boolean result = true;
					Bundle b = new Bundle();
					WishCartDatabase lds = new WishCartDatabase(mContext);
					// Memory is cleared only after the database clear succeeds; when the database
					// clear fails, both copies stay as they were and the reply says false.
					if (lds.clearCart()) {
						appDataHandler.clearCart();
					} else {
						result = false;
					}
					// This reply carries only the status, without a TAG.
					Message retmsg = Message.obtain(null, 9);
					b.putBoolean("REQUEST_STATUS", result);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} else if (tag.equalsIgnoreCase(mContext
						.getString(R2.Strings.delete))) {
					Message retmsg = null;
					Bundle b = new Bundle();
					boolean serverCallneeded = false;
					// Deleting needs a connection; offline, nothing is removed, and the reply
					// carries the no-internet text under the delete key with status false.
					if (NetworkChecker.getInstance(mContext).isConnected()) {
						serverCallneeded = true;
					}
					String msg_comm = null;
					boolean result = false;
					if (serverCallneeded) {
						CartItem2 cart_item = (CartItem2) data
								.getSerializable(mContext.getResources()
										.getString(R2.Strings.cart_item));
						WishCartDatabase localDatabase = new WishCartDatabase(
								mContext);
						// indexOfCartItem gives -1 when the item is not in CartManager; then
						// nothing is removed and the reply says false without a message.
						int i = appDataHandler.indexOfCartItem(cart_item);
						boolean tempCheck = i != -1;
						if (tempCheck) {
							// Removal happens locally first, from the database and then from
							// memory, and the removed position goes back to the client under ID.
							localDatabase.removeCartItem(cart_item);
							appDataHandler.removeCartItem(i);
							Log.d("appdebug", "RemoveFromCart Locally");
							b.putInt("ID", i);
							result = true;
							// Only items not marked local are also removed on the server, through
							// CartItemRemover with code 9, which is handed replyTo as well.
							if (!cart_item.isLocal()) {
								boolean canFetchOrderDetail = false;
								if (data.containsKey("send_order_details")) {
									canFetchOrderDetail = data
											.getBoolean("send_order_details");
								}
								new CartItemRemover(9, msg.replyTo, mContext,
										cart_item, canFetchOrderDetail).removeFromCart();
							}
						}

					} else {
						msg_comm = mContext.getResources()
								.getString(
										R2.Strings.zepo_remove_cart_product_fail_no_internet);
						b.putString(
								mContext.getResources().getString(R2.Strings.delete), msg_comm);
					}

					// Whatever the branch above did, the delete reply is sent here, tagged with
					// the delete string.
					retmsg = Message.obtain(null, 9);

					b.putString("TAG", mContext.getResources().getString(R2.Strings.delete));
					b.putBoolean("REQUEST_STATUS", result);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} else if (tag.equalsIgnoreCase(mContext
						.getString(R2.Strings.clear_list))) {
					new WishCartDatabase(mContext).clearCart();
					appDataHandler.clearCart();
				}
			} else {
				try {
					Message retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(),
							"", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Preview logout request: clears the local data
	 */
	private void _handlePreviewLogoutRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			// isFromPreviewMain defaults to false, so unless the client sets it the basic-details
			// preferences are wiped as well.
			boolean isFromPreviewMain = data.getBoolean("isFromPreviewMain",
					false);
			Message retmsg = Message.obtain(null, 24);
			Bundle b = new Bundle();
			// The status is set to false and nothing on this path changes it, so clients receive
			// false after the clear too.
			b.putBoolean("REQUEST_STATUS", false);
			// Every in-memory set in CartManager is cleared, and then the database wish list and
			// cart, so nothing old is loaded again by the next initLibData.
			appDataHandler.clearShopData();
			appDataHandler.clearCategoryData();
			appDataHandler.clearProductData();
			appDataHandler.clearWishList();
			appDataHandler.clearCart();

			WishCartDatabase legacyWishCartDataBase = new WishCartDatabase(mContext);
			legacyWishCartDataBase.clearWishList();
			legacyWishCartDataBase.clearCart();

			if (!isFromPreviewMain) {
				SharedPreferences.Editor editor = mContext.getSharedPreferences("zepo_basic_details", Context.MODE_PRIVATE).edit();
				editor.clear();
				// commit writes synchronously, so the preferences are already empty when the reply
				// is sent.
				editor.commit();
			}

			retmsg.setData(b);
			msg.replyTo.send(retmsg);

		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Smart collection
	 */
	private void _handleSmartCollectionRequest(Message msg) {
		// Unlike most handlers this one has no catch, so an exception propagates out of
		// sendRequest; the task is given msg.what, 2 or 40.
		BannerPromoHandler smartTask = new BannerPromoHandler(
				msg.what, msg.replyTo, mContext);
		smartTask.requestBanners();
	}


	/**
	 * Handles Banner request
	 */
	private void _handleBannerRequest(Message msg) {
		try {
			// Banners are not served here: the reply is always status false under msg.what.
			Message retmsg = Message.obtain(null, msg.what);
			Bundle b = new Bundle();
			b.putBoolean("REQUEST_STATUS", false);
			retmsg.setData(b);
			msg.replyTo.send(retmsg);
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Called by handleContactUsRequest when no cached shop response exists; the task gets whatever
	 * code msg carried, 21 on that path.
	 */
	void _handleShopRequest(Message msg) {
		BannerPromoHandler task = new BannerPromoHandler(msg.what,
				msg.replyTo, mContext);
		task.requestBanners();
	}

	/**
	 * Handles Pages request
	 */
	private void _handlePagesRequest(Message msg) {
		try {
			// Pages are not served here: the reply is always status false under code 11.
			Message retmsg = Message.obtain(null, 11);
			Bundle b = new Bundle();
			b.putBoolean("REQUEST_STATUS", false);
			retmsg.setData(b);
			msg.replyTo.send(retmsg);
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	private void _handlePolicyRequest(Message msg) {
		// The cached policy list is a JSON array string in the package-named preferences; an empty
		// or absent value goes straight to a fetch.
		SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(),
				Context.MODE_PRIVATE);
		String data = prefs.getString(mContext.getResources().getString(R2.Strings.policy),
				"");

		try {
			if (!TextUtils.isEmpty(data)) {
				// Cached text that is not a JSON array throws and is only reported, with no reply.
				JSONArray jsonArray = new JSONArray(data);
				Message retmsg = Message.obtain(null, 38);
				Bundle b = new Bundle();
				// With cached entries the client is answered at once, with the array text under
				// TAG and the page container set to policies, and PolicyHandler then fetches fresh
				// entries, so the client can receive more than one answer.
				if (jsonArray.length() > 0) {
					try {
						b.putString(mContext.getResources().getString(R2.Strings.bundle_page_container), "policies");
						b.putBoolean("REQUEST_STATUS", true);
						b.putString("TAG", jsonArray.toString());
						retmsg.setData(b);
						msg.replyTo.send(retmsg);
						// PolicyHandler is given only replyTo and context, without a reply code.
						new PolicyHandler(msg.replyTo, mContext).fetchPolicies();
					} catch (Exception ex) {
						// If the send or the fetch start throws, the same message object is sent
						// again with status false.
						b.putBoolean("REQUEST_STATUS", false);
						ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex, AppInfo.instance.getAppId(),
								"", getClass().getSimpleName());
						errorReportTask.execute(new String[0]);
						retmsg.setData(b);
						msg.replyTo.send(retmsg);
					}
				} else {
					// An empty cached array gets a false reply and starts no fetch.
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				}
			} else {
				new PolicyHandler(msg.replyTo, mContext).fetchPolicies();
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Config request
	 */
	private void _handleConfigRequest(Message msg) {
		Bundle data = null;
		try {
			data = msg.getData();
			// Requests without a TAG, or with a TAG that matches no branch, get no reply; matching
			// here uses case-sensitive equals, unlike most other handlers.
			if (data != null && data.containsKey("TAG")) {
				String tag = data.getString("TAG");
				// Each branch answers under msg.what with TAG set to the config string and one or
				// more feature booleans; cart_order_details sets both that flag and filter to
				// true.
				if (tag.equals(mContext.getResources().getString(R2.Strings.cart_order_details))) {
					Message retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putString("TAG", mContext.getString(R2.Strings.config));
					b.putBoolean("REQUEST_STATUS", true);
					b.putBoolean(mContext.getResources().getString(R2.Strings.cart_order_details), true);
					b.putBoolean(mContext.getResources().getString(R2.Strings.filter), true);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} else if (tag.equals(mContext.getResources().getString(R2.Strings.product))) {
					Message retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putString("TAG", mContext.getString(R2.Strings.config));
					b.putBoolean("REQUEST_STATUS", true);
					b.putBoolean(mContext.getResources().getString(R2.Strings.filter), true);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} else if (tag.equals(mContext.getResources().getString(R2.Strings.cart))) {
                    Message retmsg = Message.obtain(null, msg.what);
                    Bundle b = new Bundle();
                    b.putString("TAG", mContext.getString(R2.Strings.config));
                    b.putBoolean("REQUEST_STATUS", true);
                    b.putBoolean(mContext.getResources().getString(R2.Strings.coupon), true);
                    retmsg.setData(b);
                    msg.replyTo.send(retmsg);
                } else if (tag.equals(mContext.getResources().getString(R2.Strings.more_page))) {
                    Message retmsg = Message.obtain(null, msg.what);
                    Bundle b = new Bundle();
                    b.putString("TAG", mContext.getString(R2.Strings.config));
					// The contact-us and show-love flags default to true; each title is copied
					// only when stored, non-empty and not the literal text null, with the
					// preference key reused as the Bundle key.
					SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
					boolean isContactUs = sharedPreferences.getBoolean(mContext.getString(R2.Strings.tag_showContactUs), true);
					boolean isShowYourLove = sharedPreferences.getBoolean(mContext.getString(R2.Strings.tag_show_love), true);
					b.putBoolean(mContext.getString(R2.Strings.is_show_your_love), isShowYourLove);
					String more_title = sharedPreferences.getString(mContext.getString(R2.Strings.tag_more_title), "");
					String info_title = sharedPreferences.getString(mContext.getString(R2.Strings.tag_info_title), "");
					String showLoveTitle = sharedPreferences.getString(mContext.getString(R2.Strings.tag_show_love_title), "");
					String contact_us_title = sharedPreferences.getString(mContext.getString(R2.Strings.tag_showContactUs_title), "");
					if (!TextUtils.isEmpty(more_title) && !more_title.equalsIgnoreCase("null"))
						b.putString(mContext.getString(R2.Strings.tag_more_title), more_title);
					if (!TextUtils.isEmpty(info_title) && !info_title.equalsIgnoreCase("null"))
						b.putString(mContext.getString(R2.Strings.tag_info_title), info_title);
					if (!TextUtils.isEmpty(showLoveTitle) && !showLoveTitle.equalsIgnoreCase("null"))
						b.putString(mContext.getString(R2.Strings.tag_show_love_title), showLoveTitle);
					if (!TextUtils.isEmpty(contact_us_title) && !contact_us_title.equalsIgnoreCase("null"))
						b.putString(mContext.getString(R2.Strings.tag_showContactUs_title), contact_us_title);
					b.putBoolean(mContext.getString(R2.Strings.is_contact_us), isContactUs);
                    b.putBoolean("REQUEST_STATUS", true);
                    retmsg.setData(b);
                    msg.replyTo.send(retmsg);
                } else if (tag.equals(mContext.getResources().getString(R2.Strings.category))) {
                    Message retmsg = Message.obtain(null, msg.what);
                    Bundle b = new Bundle();
                    b.putString("TAG", mContext.getString(R2.Strings.config));
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
					// Pagination defaults to false; the search branch below reads the same key the
					// same way.
					boolean isPagination = sharedPreferences.getBoolean(mContext.getString(R2.Strings.is_pagination), false);
					b.putBoolean(mContext.getString(R2.Strings.is_pagination), isPagination);
                    b.putBoolean("REQUEST_STATUS", true);
                    retmsg.setData(b);
                    msg.replyTo.send(retmsg);
                } else if (tag.equals(mContext.getResources().getString(R2.Strings.search))) {
                    Message retmsg = Message.obtain(null, msg.what);
                    Bundle b = new Bundle();
                    b.putString("TAG", mContext.getString(R2.Strings.config));
                    SharedPreferences sharedPreferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
					boolean isPagination = sharedPreferences.getBoolean(mContext.getString(R2.Strings.is_pagination), false);
					b.putBoolean(mContext.getString(R2.Strings.is_pagination), isPagination);
                    b.putBoolean("REQUEST_STATUS", true);
                    retmsg.setData(b);
                    msg.replyTo.send(retmsg);
                }
            }
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Products request
	 */
	private void _handleProductRequest(Message msg) {
		Bundle data = msg.getData();

		if (data != null) {
			int page_number = 0;
			// TAG holds a page count that is incremented before the fetch: a missing or empty TAG
			// asks for page 1, and "3" asks for page 4.
			int number_0x = 1;
			String page_status = data.getString("TAG");
			if (!TextUtils.isEmpty(page_status)) {
				// A non-numeric TAG throws NumberFormatException, and with no catch in this method
				// it propagates out of sendRequest.
				page_number = Integer.parseInt(page_status);
			}
			page_number += number_0x;
			String sort_option = "";

			if (data.containsKey("SORT_ORDER")) {
				sort_option = data.getString("SORT_ORDER");
			}
			// The client sends a sort label from getSortTypes; known labels map to field,direction
			// keys, What_New maps to empty for the default order, and any other label is sent
			// unchanged.
			String selected_sorting_option = sort_option;
			if(mContext.getString(R2.Strings.What_New_zepo).equalsIgnoreCase(selected_sorting_option)){
				selected_sorting_option = "";
			} else if(mContext.getString(R2.Strings.high_to_low_zepo).equalsIgnoreCase(selected_sorting_option)){
				selected_sorting_option = "price,desc";
			} else if (mContext.getString(R2.Strings.low_to_high_zepo).equalsIgnoreCase(selected_sorting_option)) {
				selected_sorting_option = "price,asc";
			} else if (mContext.getString(R2.Strings.Discount_zepo).equalsIgnoreCase(selected_sorting_option)) {
				selected_sorting_option = "discount,desc";
			}
			// With the filter key present, the category, collection id and chosen filters go to
			// the filtered constructor with the flag true; otherwise only the category and
			// collection id are sent.
			if (data.containsKey(mContext.getResources().getString(R2.Strings.filter))) {
				Category scollection = (Category) data
						.getSerializable(mContext.getString(R2.Strings.categorymodel));
				String smart_collection_id = data.getString("ID");
                ArrayList selected_filter_list = (ArrayList) data
                        .getSerializable(mContext.getResources().getString(R2.Strings.filter));
				new ProductListFetcher(msg.replyTo, mContext,
						smart_collection_id, String.valueOf(page_number),
						msg.what, scollection, selected_filter_list,true,selected_sorting_option).fetch();
			} else {
				String smart_collection_id = data.getString("ID");
				Category scollection = (Category) data.getSerializable(mContext.getString(R2.Strings.categorymodel));
				new ProductListFetcher(msg.replyTo, mContext,
						smart_collection_id, String.valueOf(page_number),
						msg.what, scollection,selected_sorting_option).fetch();
			}
		} else {
			try {
				Message retmsg = Message.obtain(null, msg.what);
				Bundle b = new Bundle();
				b.putBoolean("REQUEST_STATUS", false);
				retmsg.setData(b);
				msg.replyTo.send(retmsg);
			} catch (Exception ex) {
				ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
						AppInfo.instance.getAppId(), "", getClass().getSimpleName());
				errorReportTask.execute(new String[0]);
			}
		}
	}

	/**
	 * Handles All Products request
	 */
	private void _handleAllProductRequest(Message msg) {
		Bundle data = msg.getData();
		try {
			if (data != null) {
				// The Product to load is read under the list key, and SingleProductFetcher is
				// given msg.what and replyTo.
				Product selected_product = (Product) data.getSerializable(mContext.getString(R2.Strings.list));
				SingleProductFetcher task = new SingleProductFetcher(msg.what,msg.replyTo, mContext, selected_product);
				task.fetchProduct();
			} else {
				try {
					Message retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Sorting List request
	 */
	private void _handleGetSortingListRequest(Message msg) {
		try {
			Message retmsg = Message.obtain(null, 12);
			Bundle b = new Bundle();
			b.putBoolean("REQUEST_STATUS", true);
			// The reply code is fixed at 12, and the options go out as a serialized ArrayList of
			// SortOption.
			ArrayList<SortOption> sort_list = getSortTypes();

			b.putSerializable(
					mContext.getResources().getString(R2.Strings.avail_soting_type_list),
					sort_list);
			retmsg.setData(b);
			msg.replyTo.send(retmsg);
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

    /**
     * Builds one SortOption per label in sort_option_items_new, in array order, with the label as
     * both id and title and empty field and order; the product and sorted-list handlers later
     * match that label, ignoring case, against the What_New, high_to_low, low_to_high and Discount
     * strings to choose a server sort key.
     */
    private ArrayList<SortOption> getSortTypes() {
		ArrayList<SortOption> my_array_list = new ArrayList<SortOption>();
		ArrayList<String> sorting_types=new ArrayList<>(Arrays.asList(mContext.getResources().getStringArray(
				R2.StringArrays.sort_option_items_new)));

		for (int i = 0; i < sorting_types.size(); i++) {

			String name_str = sorting_types.get(i);
			SortOption data = new SortOption();
			data.setId(name_str);
			data.setTitle(name_str);
			data.setField("");
			data.setOrder("");

			my_array_list.add(data);

		}

		return my_array_list;
	}

	private void _handleOrderRequest(Message msg) {

	}

	private void _handleTransactionRequest(Message msg) {

	}

	/**
	 * Handles library initialisation request
	 */
	private void initLibData(Message msg) {
		try {
			// Both AppInfo flags are set to true on every init, before the data load.
			AppInfo.instance.setSaveAddressDisabled(true);
			AppInfo.instance.setGuestLoginDisabled(true);
			// Loads wish list and cart from the database into CartManager, which the cart and wish
			// list handlers read by index.
			initFromDatabase();

			Utility U_obj = Utility.getInstance(mContext);
			if (U_obj.IsUserLoggedIn()) {
				// For a logged-in user the server cart is requested with cart code 9 and without
				// order details; the init reply below does not wait for that request.
				new CartRequest(9, msg.replyTo, mContext, false).requestCart();
			}

			// The reply echoes msg.what, 14 through sendRequest, with status true once the load
			// and the request start have not thrown.
			Message retmsg = Message.obtain(null, msg.what);
			Bundle b = new Bundle();
			b.putBoolean("REQUEST_STATUS", true);
			retmsg.setData(b);
			msg.replyTo.send(retmsg);
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Home Products request
	 */

	private void _handleHomeProductRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data != null) {
				// Same page rule as product requests, but here a non-numeric TAG is caught and
				// reported without a reply.
				int page_number = 0;
				String page_status= data.getString("TAG");
				if (!TextUtils.isEmpty(page_status)) {
					page_number =Integer.parseInt(page_status);
				}
				page_number=page_number+1;

				// The fetch uses an empty collection id together with appDataHandler's isZepo
				// flag.
				new ProductListFetcher(msg.replyTo, mContext, "", String.valueOf(page_number), msg.what,appDataHandler.isZepo()).fetch();
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}

	}

	/**
	 * Handles Categories request
	 */
	private void _handleCategoryRequest(Message msg) {
		// CategoryListTask is given msg.what, so it answers as 4 or 39; nothing here catches an
		// exception.
		new CategoryListTask(msg.what, msg.replyTo, mContext).requestCategories();
	}

	/**
	 * Handles Category banner request
	 */
	private void _handleCategoryTopBannerRequest(Message msg) {

		Bundle data = msg.getData();
		if (data != null) {
			try {
				// Both branches answer status false; this one also puts a null entry under the
				// get_banners key.
				Message retmsg = Message.obtain(null,msg.what);
				Bundle b = new Bundle();
				b.putSerializable(mContext.getString(R2.Strings.get_banners), null);
				b.putBoolean("REQUEST_STATUS", false);
				retmsg.setData(b);
				msg.replyTo.send(retmsg);
			} catch (Exception ex) {
				ErrorReportTask errorReportTask = new ErrorReportTask(mContext,
						ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
				errorReportTask.execute(new String[0]);
			}

		} else {
			try {
				Message retmsg = Message.obtain(null, msg.what);
				Bundle b = new Bundle();
				b.putBoolean("REQUEST_STATUS", false);
				retmsg.setData(b);
				msg.replyTo.send(retmsg);
			} catch (Exception ex) {
				ErrorReportTask errorReportTask = new ErrorReportTask(mContext,
						ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
				errorReportTask.execute(new String[0]);
			}
		}
	}

	/**
	 * Handles My Accounts request
	 */
	private void _handleMyAccountsRequest(Message msg) {
		try {
			// Status is true, but is_myaccount_avail is false.
			Message retmsg = Message.obtain(null, 15);
			Bundle b = new Bundle();
			b.putBoolean("REQUEST_STATUS", true);
			b.putBoolean(mContext.getString(R2.Strings.is_myaccount_avail), false);
			retmsg.setData(b);
			msg.replyTo.send(retmsg);
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Checkout request
	 */
	private void _handleCheckoutRequest(Message msg) {
		try {
			Message retmsg = Message.obtain(null, msg.what);
			// ID selects the sub-request; a missing ID makes ids null, and the equalsIgnoreCase
			// call below throws into the catch with no reply.
			final String ids = msg.getData().getString("ID");
			Bundle b = new Bundle();
			if (ids
					.equalsIgnoreCase(mContext.getString(R2.Strings.get_view_type))) {
				b.putBoolean("REQUEST_STATUS", true);
				b.putString("ID", mContext.getString(R2.Strings.get_view_type));
				// On this path TAG is a boolean false, not a string, so receivers must read it
				// with getBoolean here.
				b.putBoolean("TAG", false);

				Utility utility = Utility.getInstance(mContext);
				// The reply includes the current login state from Utility.
				b.putBoolean(
						mContext.getString(R2.Strings.is_user_loged_in),utility.IsUserLoggedIn());

			} else if (ids
					.equalsIgnoreCase(mContext.getString(R2.Strings.get_url))) {
				// get_url turns the in-memory cart into a store cart URL.
				ArrayList<CartItem2> cartlist = appDataHandler.getCartItems();
				{
					if (cartlist != null && cartlist.size() > 0) {
						Utility utility = Utility.getInstance(mContext);
						String transfertojson = "";
						for (int i = 0; i < cartlist.size(); i++) {
							CartItem2 cart = cartlist.get(i);
							Product product = cart.getProduct();
							String variant_id = product.getVariants()
									.get(cart.getVariantIndex()).getId();
							String quantity = cart.getQuantity() + "";
							// Each cart line becomes variantId:quantity, joined by commas: variant
							// 111 with 2 units and 222 with 1 unit give 111:2,222:1, appended
							// after /cart/ on the store URL.
							transfertojson = transfertojson + (i > 0 ? "," : "") + variant_id + ":"
									+ quantity;
						}

						b.putString("TAG", utility.getStoreUrl() + "/cart/" + transfertojson);
						b.putBoolean("REQUEST_STATUS", true);
					} else {

						// An empty cart answers status false with TAG as boolean false; ID is set
						// to get_url in both cases.
						b.putBoolean("REQUEST_STATUS", false);
						b.putBoolean("TAG", false);
					}

					b.putString("ID",
							mContext.getString(R2.Strings.get_url));
				}
			} else if (ids.equalsIgnoreCase(mContext
					.getString(R2.Strings.call_back))) {
				b.putBoolean("REQUEST_STATUS", true);
				b.putString("ID", ids);

				// The call_back answer is the string array call_backlist, stored under the ids
				// string itself as the key.
				b.putSerializable(ids, new ArrayList<>(Arrays.asList(mContext.getResources()
						.getStringArray(R2.StringArrays.call_backlist))));
			} else if (ids
					.equalsIgnoreCase(mContext.getString(R2.Strings.config))) {
				b.putBoolean("REQUEST_STATUS", true);
				b.putString("ID", ids);
				JSONObject json = new JSONObject();
				// The config answer is a JSON string with checkout_backpress set to true, stored
				// under the ids key through putSerializable.
				json.put(mContext.getString(R2.Strings.checkout_backpress),
						true);
				b.putSerializable(ids, json.toString());

			} else {
				// Any other ID gets status false and no payload.
				b.putBoolean("REQUEST_STATUS", false);

			}
			retmsg.setData(b);
			msg.replyTo.send(retmsg);
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Loads the wish list and cart from the local database.
	 */
	private void initFromDatabase() {
		WishCartDatabase localDatabase = new WishCartDatabase(mContext);
		// The database copies replace whatever CartManager held, the wish list first and then the
		// cart.
		appDataHandler.setWishList(localDatabase.getWishList());
		appDataHandler.setCartItems(localDatabase.getCartItems());
	}

	/**
	 * Handles Wish list request
	 */

	private void _handleWishListRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data != null) {
				String tag = data.getString("TAG");
				// The add tag toggles membership: a product not yet in the wish list is added, and
				// one already there is removed.
				if (tag.equalsIgnoreCase(mContext.getString(R2.Strings.add))) {
					Product wish_product = (Product) data
							.getSerializable(mContext.getResources().getString(R2.Strings.wish_list));
					// indexOfWishItem gives -1 when the product is absent; that value goes back
					// under ID, so -1 in the reply means added and any other value is the position
					// that was removed.
					int i = appDataHandler.indexOfWishItem(wish_product);
					WishCartDatabase localDatabase = new WishCartDatabase(
							mContext);

					if (i == -1) {
						// The product is saved to the database by id together with its JSON, then
						// wrapped in a WishListItem for CartManager.
						localDatabase.saveWishListItem(wish_product.getId(),
								wish_product.getJson());
						WishListItem wishlistitem = new WishListItem();
						wishlistitem.setProduct(wish_product);
						appDataHandler.addWishItem(wishlistitem);

                        AnalyticsTracker tracker = AnalyticsTracker.getInstance(mContext);
                        // getVariants().get(0) throws for a product with no variants; by then the
                        // item is already stored, and the catch skips the reply.
                        ProductVariant pv = wish_product.getVariants().get(0);
                        // The tracked value is the first variant's price, or its compare price
                        // when the price is zero or less; the long cast drops the fraction, so
                        // 19.99 is tracked as 19.
                        float price = pv.getPrice();
                        if (price <= 0) {
                            price = pv.getComparePrice();
                        }
                        String sale_price = tracker.formatPrice(price + "");
                        String eventId = wish_product.getId() + "_" + sale_price + "_" + "1";
                        // The event label joins the shop name and the tracker's user id with an
                        // underscore.
                        tracker.trackEvent("Engagement", mContext.getString(R2.Strings.action_add_to_favorite), AppInfo.instance.getShopName()+"_"+tracker.getUserId(), (long) price, "add_to_favorite_click");
                    } else {
						localDatabase.removeWishListItem(wish_product.getId());
						appDataHandler.removeWishItem(i);
					}
					// The reply code is fixed at 10, and on this path the status is always true.
					Message retmsg = Message.obtain(null, 10);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", true);
					b.putInt("ID", i);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} else if (tag.equalsIgnoreCase(mContext
						.getString(R2.Strings.add_all))) {
				} else if (tag.equalsIgnoreCase(mContext.getString(R2.Strings.clear_list))) {
					// clear_list clears the database and then memory and sends no reply; add_all
					// just above does nothing.
					WishCartDatabase legacyWishCartDataBase = new WishCartDatabase(mContext);
					legacyWishCartDataBase.clearWishList();
					appDataHandler.clearWishList();
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Products Search request
	 */
	private void _handleProductSearchRequest(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			String keyword = data
					.getString(mContext.getString(R2.Strings.keywords));
			String pagestatus = data.getString("TAG");
			int pagenumber = 0;
			if (!TextUtils.isEmpty(pagestatus)) {
				// Same page rule as elsewhere: a missing TAG gives 1 and "2" gives 3; a
				// non-numeric TAG throws out of sendRequest, since nothing here catches it.
				pagenumber = Integer.parseInt(pagestatus);
			}
			pagenumber = pagenumber + 1;

			// An empty or missing keyword is answered with status false under code 7, and no fetch
			// starts.
			if (!TextUtils.isEmpty(keyword)) {
				// The fetcher gets an empty collection id, the keyword, the page as text, msg.what
				// and the flag true.
				new ProductListFetcher(msg.replyTo, mContext, "", keyword,
						pagenumber + "", msg.what,true).fetch();
			} else {

				try {
					Message retmsg = Message.obtain(null, 7);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		} else {
			try {
				Message retmsg = Message.obtain(null, 7);
				Bundle b = new Bundle();
				b.putBoolean("REQUEST_STATUS", false);
				retmsg.setData(b);
				msg.replyTo.send(retmsg);
			} catch (Exception ex) {
				ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
						AppInfo.instance.getAppId(), "", getClass().getSimpleName());
				errorReportTask.execute(new String[0]);
			}
		}
	}

	/**
	 * Handles Native Login
	 */

	private void _handleNativeLoginRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data != null) {
				// With a TAG the request is a query rather than a login: is_user_loged_in returns
				// the current state, config returns settings, and any other TAG gets no reply.
				if (data.containsKey("TAG")) {
					String tag = data.getString("TAG");
					if (tag.equalsIgnoreCase(mContext.getResources().getString(R2.Strings.is_user_loged_in))) {
						Message retmsg = Message.obtain(null, msg.what);
						Bundle b = new Bundle();
						b.putString("TAG", mContext.getResources().getString(R2.Strings.is_user_loged_in));
						b.putBoolean("REQUEST_STATUS", true);

						Utility mutility = Utility.getInstance(mContext);
						b.putBoolean(mContext.getString(R2.Strings.is_user_loged_in), mutility.IsUserLoggedIn());
						retmsg.setData(b);
						msg.replyTo.send(retmsg);
                    }
                    if (tag.equalsIgnoreCase(mContext.getResources().getString(R2.Strings.config))) {
						try {
							// The share text embeds the shop name taken from AppInfo.
							String share_app_text = "Hey! Have you tried " + AppInfo.instance.getShopName() + "'s amazing new app yet ? I am sure you'll love it !!" + " Download the app";

                            Message retmsg = Message.obtain(null, msg.what);
                            Bundle b = new Bundle();
                            b.putBoolean("REQUEST_STATUS", true);
                            b.putString("TAG", mContext.getString(R2.Strings.config));
                            JSONObject jsonObject = new JSONObject();
                            // The config answer is a JSON string holding the login-button flag,
                            // set to true, and the share text.
                            jsonObject.put(mContext.getString(R2.Strings.is_login_btn_req), true);
                            jsonObject.put(mContext.getString(R2.Strings.share_app), share_app_text);
                            b.putString(mContext.getString(R2.Strings.config), jsonObject.toString());
                            retmsg.setData(b);
                            msg.replyTo.send(retmsg);
                        } catch (Exception ex) {
                            ErrorReportTask errorReportTask = new ErrorReportTask(mContext,
                                    ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
                            errorReportTask.execute(new String[0]);

                        }

                    }
                } else {
					// Without a TAG, email and password are read under their resource keys and
					// handed to LoginHandler with msg.what; offline, a status false reply with the
					// check_internet text is sent instead.
					boolean checkforInternetConnection = NetworkChecker.getInstance(mContext).isConnected();
					if (checkforInternetConnection) {
						String id = data.getString(mContext.getResources().getString(R2.Strings.email));
						String pass = data.getString(mContext.getResources().getString(R2.Strings.password));
						new LoginHandler(msg.what, msg.replyTo, mContext, id, pass).startLogin();
					} else {
						Message retmsg = Message.obtain(null, msg.what);
						Bundle b = new Bundle();
						b.putBoolean("REQUEST_STATUS", false);
						b.putString(mContext.getResources().getString(R2.Strings.message), mContext.getResources().getString(R2.Strings.check_internet));
						retmsg.setData(b);
						msg.replyTo.send(retmsg);
					}
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Native Logout
	 */
	private void _handleNativeLogoutRequest(Message msg) {
		try {
			Log.d("appdebug", "Logout Successful");
			Utility utility = Utility.getInstance(mContext);
			// The local session is cleared first, so the is_user_loged_in value in the reply
			// reflects the state after logout.
			utility.logoutLocally();
			Message retmsg = Message.obtain(null, msg.what);
			Bundle b = new Bundle();
			b.putBoolean("REQUEST_STATUS", true);
			b.putBoolean(mContext.getString(R2.Strings.is_user_loged_in), utility.IsUserLoggedIn());
			retmsg.setData(b);
			msg.replyTo.send(retmsg);

			// The cart is cleared from the database and memory only after the reply is sent; the
			// wish list is kept.
			WishCartDatabase legacyWishCartDataBase = new WishCartDatabase(mContext);
			legacyWishCartDataBase.clearCart();

			appDataHandler.clearCart();
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Native Register
	 */
	private void _handleNativeRegisterRequest(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			// Nothing here catches: a missing TAG throws NullPointerException out of sendRequest,
			// and tags other than init and register get no reply.
			String tag = data.getString("TAG");
			if (tag.equalsIgnoreCase(mContext.getResources().getString(R2.Strings.init))) {
				// init answers with the form definition and does not need a connection.
				_handleInitRegisterFormRequest(msg);
			} else if (tag.equalsIgnoreCase(mContext.getResources().getString(R2.Strings.register))) {
				boolean checkforInternetConnection = NetworkChecker.getInstance(mContext).isConnected();
				if (checkforInternetConnection) {
					// The filled form fields arrive as an ArrayList under the list key and go to
					// RegisterHandler with msg.what.
					ArrayList selected_fields = (ArrayList) data.getSerializable(mContext.getResources().getString(R2.Strings.list));
					new RegisterHandler(msg.what, msg.replyTo, mContext, selected_fields).register();
				} else {
					try {
						Message retmsg = Message.obtain(null, msg.what);
						Bundle b = new Bundle();
						b.putBoolean("REQUEST_STATUS", false);
						b.putString("TAG", tag);
						b.putString(mContext.getResources().getString(R2.Strings.message), mContext.getResources().getString(R2.Strings.check_internet));
						retmsg.setData(b);
						msg.replyTo.send(retmsg);
					} catch (Exception ex) {
						ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
						errorReportTask.execute(new String[0]);
					}
				}
			}
		}
	}

	/**
	 * Handles Address request
	 */
	private void _handleAddressRequest(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			// Routes on TAG to list, config, add, countries, states and cities; other tags get no
			// reply, and a missing TAG throws out of sendRequest because nothing here catches it.
			String tag = data.getString("TAG");
			if (tag.equalsIgnoreCase(mContext.getResources().getString(
					R2.Strings.list))) {
				_handleGetAddressRequest(msg);
			} else if (tag.equalsIgnoreCase(mContext.getResources().getString(
					R2.Strings.config))) {
				try {
					Message retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", true);
					b.putString("TAG", mContext.getString(R2.Strings.config));
					JSONObject json = new JSONObject();
					// The config answer marks both address editing and address removal as false.
					json.put(mContext.getString(R2.Strings.my_address_edit_avail),
							false);
					json.put(mContext.getString(R2.Strings.my_address_remove_avail),
							false);
					b.putString(mContext.getString(R2.Strings.config),
							json.toString());
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}

			} else if (tag.equalsIgnoreCase(mContext.getResources().getString(
					R2.Strings.add))) {
				_handleAddShippingAddressRequest(msg);
			} else if (tag.equalsIgnoreCase(mContext.getResources().getString(
					R2.Strings.countries))) {
				_handleGetCountriesRequest(msg);
			} else if (tag.equalsIgnoreCase(mContext.getResources().getString(
					R2.Strings.states))) {
				_handleGetStatesRequest(msg);
			} else if (tag.equalsIgnoreCase(mContext.getResources().getString(
					R2.Strings.cities))) {
				_handleGetCityRequest(msg);
			}
		} else {
			try {
				Message retmsg = Message.obtain(null, msg.what);
				Bundle b = new Bundle();
				b.putBoolean("REQUEST_STATUS", false);
				retmsg.setData(b);
				msg.replyTo.send(retmsg);
			} catch (Exception ex) {
				ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
						AppInfo.instance.getAppId(), "", getClass().getSimpleName());
				errorReportTask.execute(new String[0]);
			}
		}
	}

	/**
	 * Handles Get Countries request
	 */
	private void _handleGetCountriesRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data != null) {
				// CountriesRequest gets only the code, replyTo and context.
				new CountriesRequest(msg.what, msg.replyTo, mContext)
						.requestCountries();

			} else {
				try {
					Message retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}

	}

	/**
	 * Handles Get States request
	 */
	private void _handleGetStatesRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data != null) {
				// The chosen country arrives as a FeatureField under the message key and is passed
				// to GetStatesHandler for the lookup.
				FeatureField selected_country = (FeatureField) data
						.getSerializable(mContext.getResources().getString(R2.Strings.message));

				new GetStatesHandler(msg.what, msg.replyTo, mContext,
						selected_country).fetchStates();

			} else {
				try {
					Message retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}

	}

	/**
	 * Handles Get City request
	 */
	private void _handleGetCityRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data != null) {
				FeatureField selected_country = (FeatureField) data
						.getSerializable(mContext.getResources().getString(R2.Strings.message));

				// CitiesRequest receives only the code, replyTo and context.
				new CitiesRequest(msg.what, msg.replyTo, mContext).requestCities();

			} else {
				try {
					Message retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}

	}

	/**
	 * Handles Get Address request
	 */
	private void _handleGetAddressRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data != null) {
				// GetUserAddressesHandler is given msg.what and replyTo.
				new GetUserAddressesHandler(msg.what, msg.replyTo,
						mContext).fetchAddresses();
			} else {
				try {
					Message retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Add Address request
	 */
	private void _handleAddShippingAddressRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data != null) {
				// The DeliveryAddress is read under the add key and submitted by AddressSaver,
				// which is given msg.what and replyTo.
				DeliveryAddress address = (DeliveryAddress) data
						.getSerializable(mContext.getResources().getString(R2.Strings.add));
				new AddressSaver(msg.what, msg.replyTo, mContext,
						address).submit();
			} else {
				try {
					Message retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}

	}

	/**
	 * Handles Get pincode request
	 */
	private void _handleGetPincodeRequest(Message msg) {
		try {
			Bundle data = msg.getData();
			if (data != null) {
				// PincodesRequest gets only the code, replyTo and context.
				new PincodesRequest(msg.what, msg.replyTo,
						mContext).requestPincodes();
			} else {
				try {
					Message retmsg = Message.obtain(null, msg.what);
					Bundle b = new Bundle();
					b.putBoolean("REQUEST_STATUS", false);
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}

	}

	/**
	 * Handles Guest Login
	 */
	private void _handleGuestLoginRequest(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			// Nothing here catches: a missing TAG throws out of sendRequest, and tags other than
			// init and guest_login get no reply.
			String tag = data.getString("TAG");
			if (tag.equalsIgnoreCase(mContext.getResources().getString(R2.Strings.init))) {
				_handleInitGuestLoginRequest(msg);
			} else if (tag.equalsIgnoreCase(mContext.getResources().getString(R2.Strings.guest_login))) {
				boolean checkforInternetConnection = NetworkChecker.getInstance(mContext).isConnected();
				if (checkforInternetConnection) {
					// The guest form fields arrive as an ArrayList under the list key and go to
					// GuestLoginHandler with msg.what.
					ArrayList selected_fields = (ArrayList) data
							.getSerializable(mContext.getResources().getString(
									R2.Strings.list));
					new GuestLoginHandler(msg.what, msg.replyTo, mContext,
							selected_fields).startGuestLogin();
				} else {
					try {
						Message retmsg = Message.obtain(null, msg.what);
						Bundle b = new Bundle();
						b.putBoolean("REQUEST_STATUS", false);
						b.putString("TAG", tag);
						b.putString(mContext.getResources().getString(R2.Strings.message),
								mContext.getResources().getString(
										R2.Strings.check_internet));
						retmsg.setData(b);
						msg.replyTo.send(retmsg);
					} catch (Exception ex) {
						ErrorReportTask errorReportTask = new ErrorReportTask(
								mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
						errorReportTask.execute(new String[0]);
					}
				}
			}
		}
	}

	/**
	 * Handles Init Guest Login
	 */
	private void _handleInitGuestLoginRequest(Message msg) {
		try {
			// The reply code is fixed at 37; the form definition is a JSON string resource
			// returned under the list key.
			Message retmsg = Message.obtain(null, 37);
			Bundle b = new Bundle();
			b.putBoolean("REQUEST_STATUS", true);
			b.putString("TAG", mContext.getString(R2.Strings.init));
			b.putString(mContext.getString(R2.Strings.list),
					mContext.getString(R2.Strings.zepo_guest_login_form_json));
			retmsg.setData(b);
			msg.replyTo.send(retmsg);
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}

	}

	/**
	 * Handles Register Initialise Data
	 */
	private void _handleInitRegisterFormRequest(Message msg) {
		try {
			// The reply code is fixed at 20; the register form JSON comes from a string resource
			// under the list key.
			Message retmsg = Message.obtain(null, 20);
			Bundle b = new Bundle();
			b.putBoolean("REQUEST_STATUS", true);
			b.putString("TAG", mContext.getString(R2.Strings.init));
			b.putString(mContext.getString(R2.Strings.list),
					mContext.getString(R2.Strings.zepo_register_form_json));
			retmsg.setData(b);
			msg.replyTo.send(retmsg);
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Sorting Product List based on discount
	 */
	private ArrayList<Product> sortOnDiscount(ArrayList<Product> product_list) {
		// Bubble sort in place: size-1 passes over every adjacent pair, swapping when the left
		// product has the smaller discount, so the largest discounts move to the front; the same
		// list object is returned.
		int size = product_list.size();
		for (int i = 1; i < size; i++) {
			for (int j = 0; j < size - 1; j++) {
				ArrayList<ProductVariant> product_variant = product_list.get(j).getVariants();
				ArrayList<ProductVariant> product_variant_next = product_list.get(j + 1).getVariants();
				// Pairs where either product has no variants are never compared or swapped.
				if (product_variant != null && product_variant.size() > 0 && product_variant_next != null && product_variant_next.size() > 0) {
					try {
						float actual_price = product_variant.get(0).getComparePrice();// actual
						float price = product_variant.get(0).getPrice();// after discount
						float discount = 0;
						if (actual_price != 0) {
							// The discount is the percent off the first variant's compare price:
							// compare 200 with price 150 gives 25, and compare 100 with price 90
							// gives 10, so the first sorts ahead; a compare price of 0 counts as 0
							// percent.
							discount = ((actual_price - price) * 100 / actual_price);
						}
						float actual_price_next = product_variant_next.get(0).getComparePrice();// actual
						float price_next = product_variant_next.get(0).getPrice();// after discount
						float discount_next = 0;
						if (actual_price_next != 0) {
							discount_next = ((actual_price_next - price_next) * 100 / actual_price_next);
						}
						// Strict less-than leaves products with equal discounts in their existing
						// order.
						if (discount < discount_next) {
							// swap
							Product temp = product_list.get(j);
							product_list.set(j, product_list.get(j + 1));
							product_list.set(j + 1, temp);
						}
					} catch (Exception ex) {
						ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
						errorReportTask.execute(new String[0]);
					}
				}
			}
		}
		return product_list;
	}

	/**
	 * Sorting Product List based on price type
	 */
	public ArrayList<Product> sortOnPrice(ArrayList<Product> product_list,
			boolean is_HighTolow) {
		try {
			int size = product_list.size();
			// Same bubble pass as sortOnDiscount but on the first variant's sale price;
			// is_HighTolow picks descending order, otherwise ascending.
			for (int i = 1; i < size; i++) {
				for (int j = 0; j < size - 1; j++) {
					ArrayList<ProductVariant> product_variant = product_list.get(j).getVariants();
					ArrayList<ProductVariant> product_variant_next = product_list.get(j + 1).getVariants();
					if (product_variant != null && product_variant.size() > 0
							&& product_variant_next != null
							&& product_variant_next.size() > 0) {
						try {
							float price = product_variant.get(0).getPrice();// after discount
							float price_next = product_variant_next.get(0).getPrice();// after discount
							if (is_HighTolow) {// for high to low
								// Equal prices never swap, in either direction.
								if (price < price_next) {
									// swap
									Product temp = product_list.get(j);
									product_list.set(j, product_list.get(j + 1));
									product_list.set(j + 1, temp);
								}
							} else {// for low to high
								if (price > price_next) {
									// swap
									Product temp = product_list.get(j);
									product_list.set(j, product_list.get(j + 1));
									product_list.set(j + 1, temp);
								}
							}
						} catch (Exception ex) {
							ErrorReportTask errorReportTask = new ErrorReportTask(
									mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
							errorReportTask.execute(new String[0]);
						}
					}
				}
			}
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
		return product_list;
	}

	/**
	 * Sorting Product List based on Created Date
	 */
	public ArrayList<Product> sortOnCreatedDate(ArrayList<Product> product_list) {
		int size = product_list.size();
		for (int i = 1; i < size; i++) {
			for (int j = 0; j < size - 1; j++) {
				try {
					// Pairs where either side has an empty createdAt are left unswapped.
					if (!TextUtils.isEmpty(product_list.get(j).getCreatedAt())
							&& !TextUtils.isEmpty(product_list.get(j + 1).getCreatedAt())) {
						Calendar cal = new GregorianCalendar();
						// createdAt is parsed as epoch milliseconds; comparing through Calendar
						// and Date gives the same order as comparing the longs, and swapping on
						// less-than puts the newest first.
						cal.setTimeInMillis(Long.parseLong(product_list.get(j)
								.getCreatedAt()));
						Calendar cal_next = new GregorianCalendar();
						cal_next.setTimeInMillis(Long.parseLong(product_list
								.get(j + 1).getCreatedAt()));
						Date date = cal.getTime();
						Date date_next = cal_next.getTime();
						if (date.compareTo(date_next) < 0) {
							// swap
							Product temp = product_list.get(j);
							product_list.set(j, product_list.get(j + 1));
							product_list.set(j + 1, temp);
						}
					}
				} catch (Exception ex) {
					// A non-numeric createdAt fails only that comparison, which is reported, and
					// the pass goes on.
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			}
		}
		return product_list;
	}

	/**
	 * Handles sorted list request(High to low, low to high, discount)
	 */
	private void _handleSortedListRequest(Message msg) {
		try {
			final Bundle data = msg.getData();
			final Messenger reply_to = msg.replyTo;
			// ID carries the chosen sort label, and CATEGORY_ID the category to search in.
			String selected_sorting_option = data.getString("ID");
			String category_id = data.getString("CATEGORY_ID");
			String pagestatus = data.getString("TAG");
			int pagenumber = 0;

			String LAST_SORTING_OPTION = data.getString("LAST_SORT_ORDER");
			// TAG is read as a page count only when LAST_SORT_ORDER is set: with it set, TAG 2
			// gives page 3; without it the request starts at page 1.
			if (!TextUtils.isEmpty(LAST_SORTING_OPTION)) {
				if (!TextUtils.isEmpty(pagestatus)) {
					pagenumber = Integer.parseInt(pagestatus);
				}
			}
			pagenumber+=1;

			Utility u_obj = Utility.getInstance(mContext);
			// The endpoint string, query included, is what getAuthorization signs together with
			// the POST method, while the request itself goes to the base URL plus that endpoint.
			String search_endpoint = u_obj.getURLSearch()+"?includeHttp=true";
			String search_url = u_obj.getBaseUrl() + search_endpoint;

			ContentValues parm = new ContentValues();
			parm.put("Authorization", u_obj.getAuthorization("POST", search_endpoint));

			JSONObject prod_jobj = new JSONObject();
			// page and pageSize are sent as strings, and pageSize is 10.
			prod_jobj.put("page", String.valueOf(pagenumber));
			prod_jobj.put("pageSize", "10");
			if (mContext.getString(R2.Strings.high_to_low_zepo).equalsIgnoreCase(selected_sorting_option)) {
				prod_jobj.put("sort", "price,desc");
			} else if (mContext.getString(R2.Strings.low_to_high_zepo).equalsIgnoreCase(selected_sorting_option)) {
				prod_jobj.put("sort", "price,asc");
			} else if (mContext.getString(R2.Strings.Discount_zepo).equalsIgnoreCase(selected_sorting_option)) {
				prod_jobj.put("sort", "discount,desc");
			} else if (mContext.getString(R2.Strings.What_New_zepo).equalsIgnoreCase(selected_sorting_option)) {
				// no sort key: the server's default order, as _handleProductRequest sends it
			}

			// The filters object limits results to a single category, e.g.
			// {"F_categoryId":["c1"]}.
			JSONObject filters_childarr = new JSONObject();
			JSONArray categoty_id_jarr = new JSONArray();
			categoty_id_jarr.put(category_id);
			filters_childarr.put("F_categoryId", categoty_id_jarr);
			prod_jobj.put("filters", filters_childarr);

			TaskCallback taskCallback = new TaskCallback() {
				@Override
				public void onTaskStarted() {
				}


				@Override
				public void onTaskFailed(Object result) {
					try {
						// The failure result is only cast; the reply is status false under code
						// 13.
						ArrayList<Product> product_list = (ArrayList<Product>) result;

						Message retmsg = Message.obtain(null, 13);
						Bundle b = new Bundle();
						b.putBoolean("REQUEST_STATUS", false);
						retmsg.setData(b);
						reply_to.send(retmsg);
					} catch (Exception ex) {
						ErrorReportTask errorReportTask = new ErrorReportTask(
								mContext, ex, AppInfo.instance.getAppId(), "", getClass()
										.getSimpleName());
						errorReportTask.execute(new String[0]);
					}

				}

				@Override
				public void onTaskCompleted(Object result) {
					try {
						// On success the result is a Bundle holding the list under product_list.
						Bundle resultBundle = (Bundle) result;
						ArrayList<Product> product_list = (ArrayList<Product>) resultBundle
								.getSerializable("product_list");

						Message retmsg = Message.obtain(null, 13);
						Bundle b = new Bundle();
						b.putBoolean("REQUEST_STATUS", true);
						// An empty list adds products_end true; a null list still gives status
						// true but no list key.
						if (product_list != null && product_list.size() == 0) {
							b.putBoolean("products_end", true);
						}
						if (product_list != null) {
							b.putSerializable(mContext.getResources().getString(
									R2.Strings.product_list), product_list);
						}
						retmsg.setData(b);
						reply_to.send(retmsg);

					} catch (Exception ex) {
						ErrorReportTask errorReportTask = new ErrorReportTask(
								mContext, ex, AppInfo.instance.getAppId(), "", getClass()
										.getSimpleName());
						errorReportTask.execute(new String[0]);
					}

				}
			};
			// ProductLoader gets the URL, the Authorization header, the JSON body text and the
			// callback; this method returns before any reply is sent.
			ProductLoader task = new ProductLoader(mContext,
					search_url, parm, prod_jobj.toString(),taskCallback);
			task.load();

		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "",
					getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}
	}

	/**
	 * Handles Contact us request
	 */
	private void handleContactUsRequest(Message msg) {
		try {
			SharedPreferences prefs = mContext.getSharedPreferences(mContext.getPackageName(),
					Context.MODE_PRIVATE);
			// SHOP_RESPONSE is cached shop JSON; when it is absent the request goes to
			// _handleShopRequest instead.
			String shop_response = prefs.getString("SHOP_RESPONSE", "");
			if (!TextUtils.isEmpty(shop_response)) {
				Message retmsg = Message.obtain(null, msg.what);
				Bundle b = new Bundle();
				try {
					JSONObject json = new JSONObject(shop_response);
					String contact_address = "";
					String contact_number = "";
					String notification_email = "";
					String login_email = "";
					// contact_address is built as HTML, joining name, address and contact email
					// with <br>: name A and address B give A<br>B, and without a name the text
					// starts with <br>.
					if (json.has("name")) {
						contact_address = json.getString("name");
					}
					if (json.has("address")) {
						String address = json.getString("address");
						if (!TextUtils.isEmpty(address)) {
							contact_address = contact_address + "<br>"
									+ address;
						}
					}
					if (json.has("contactEmail")) {
						String contact_email = json.getString("contactEmail");
						if (!TextUtils.isEmpty(contact_email)) {
							contact_address = contact_address + "<br>"
									+ contact_email;
						}
					}
					if (json.has("contactNumber")) {
						contact_number = json.getString("contactNumber");
					}
					if (json.has("notificationContactEmail")) {
						notification_email = json
								.getString("notificationContactEmail");
					}
					if (json.has("userLogInEmail")) {
						login_email = json.getString("userLogInEmail");
					}
					// Only a non-empty contact address and number go into the JSON, which is sent
					// as the TAG string.
					JSONObject resp_config = new JSONObject();
					if (!TextUtils.isEmpty(contact_address)) {
						resp_config.put(
								mContext.getResources().getString(
										R2.Strings.contact_address),
								contact_address);
					}
					if (!TextUtils.isEmpty(contact_number)) {
						resp_config.put(
								mContext.getResources().getString(
										R2.Strings.contact_number),
								contact_number);
					}

					b.putBoolean("REQUEST_STATUS", true);
					b.putString("TAG", resp_config.toString());
					retmsg.setData(b);
					msg.replyTo.send(retmsg);
				} catch (Exception ex) {
					// Cached text that is not valid JSON is printed and reported, and no reply is
					// sent.
					ex.printStackTrace();
					ErrorReportTask errorReportTask = new ErrorReportTask(
							mContext, ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
					errorReportTask.execute(new String[0]);
				}
			} else {
				_handleShopRequest(msg);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex,
					AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}

	}

	/**
	 * Handles Product description request
	 */
	private void _handlePDPDescriptionRequest(Message msg) {

		try {
			Message retmsg = Message.obtain(null, 42);
			Bundle b = new Bundle();
			// The Product is read under the literal key product; if it is absent, the
			// getDescription call throws into the catch and no reply is sent.
			Product mproduct = (Product) msg.getData().getSerializable("product");

			// Get Product
			String productDescription = mproduct.getDescription();

			// The reply goes out under the fixed code 42 with the description under the
			// bundle_pdp_desc key.
			b.putBoolean("REQUEST_STATUS", true);
			b.putString(mContext.getResources().getString(
					R2.Strings.bundle_pdp_desc), productDescription);
			retmsg.setData(b);
			msg.replyTo.send(retmsg);
		} catch (Exception ex) {
			ErrorReportTask errorReportTask = new ErrorReportTask(mContext,
					ex, AppInfo.instance.getAppId(), "", getClass().getSimpleName());
			errorReportTask.execute(new String[0]);
		}

	}
}
