/*
 * Holds the shop settings, the shop user's session and an anonymous cart owner in one private
 * preferences file, and builds the relative paths of the shop server's calls. storeEcomm fills in
 * the settings first; getAuthorization then signs a method and path with the stored keys, and
 * isEcomDataAvial reports whether settings are present. Cart paths take their owner from
 * getCartOwner, which uses the signed-in id or an anonymous id it makes once. The session methods,
 * storeUserDetails and logoutLocally, change the owner those paths use. The singleton lives for
 * the whole process.
 */
package ecommerce.plobalapps.zepo.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import ecommerce.plobalapps.zepo.R;

import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

/**
 * Process-wide holder of the shop settings (the "ecomm" object of the app details), the shop
 * user's session and the relative paths of the shop server's calls. Every path starts with "/"
 * and is signed by getAuthorization before getBaseUrl is put in front of it.
 */
public class Utility {

	/**
	 * The settings, the session and the anonymous id all share this file. The display flags go to
	 * the package preferences instead.
	 */
	private static final String PREFS = "zepo_basic_details";
	private static Utility instance;
	private Context context;

	private Utility(Context context) {
		this.context = context;
	}

	public static Utility getInstance(Context context) {
		if (instance == null) {
			// Keeps the application context when there is one, so the singleton does not hold on
			// to an Activity. Later calls return the first instance whatever context they pass.
			instance = new Utility(context.getApplicationContext() != null ? context.getApplicationContext() : context);
		}
		return instance;
	}

	/**
	 * Looked up on every access; no values are cached in fields.
	 */
	private SharedPreferences prefs() {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Keeps the shop settings and writes the display flags that the screens read from the
	 * package preferences.
	 */
	public void storeEcomm(JSONObject ecomm) {
		// Keys missing from the reply are stored as "". commit writes before it returns.
		prefs().edit().putString("base_url", ecomm.optString("base_url"))
				.putString("storeUrl", ecomm.optString("store_url"))
				.putString("storeId", ecomm.optString("store_id"))
				.putString("access_key", ecomm.optString("access_key"))
				.putString("secret_key", ecomm.optString("secret_key")).commit();
		// The four show/display flags default to true, pagination and the app_logo flags to false,
		// and the titles to "".
		context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit()
				.putBoolean(context.getString(R.string.tag_displayShppingCharges), ecomm.optBoolean("display_shipping_charges", true))
				.putBoolean(context.getString(R.string.tag_moreInfoFromPDP), ecomm.optBoolean("more_info_from_pdp", true))
				.putBoolean(context.getString(R.string.tag_showContactUs), ecomm.optBoolean("show_contact_us", true))
				.putBoolean(context.getString(R.string.tag_show_love), ecomm.optBoolean("show_love", true))
				.putString(context.getString(R.string.tag_more_title), ecomm.optString("more_title"))
				.putString(context.getString(R.string.tag_info_title), ecomm.optString("info_title"))
				.putString(context.getString(R.string.tag_show_love_title), ecomm.optString("show_love_title"))
				.putString(context.getString(R.string.tag_showContactUs_title), ecomm.optString("contact_us_title"))
				.putBoolean(context.getString(R.string.is_pagination), ecomm.optBoolean("pagination", false))
				.putBoolean(context.getString(R.string.tag_app_logo_home), ecomm.optBoolean("app_logo_home", false))
				.putBoolean(context.getString(R.string.tag_app_logo_category), ecomm.optBoolean("app_logo_category", false))
				.putBoolean(context.getString(R.string.tag_app_logo_profile), ecomm.optBoolean("app_logo_profile", false))
				.putBoolean(context.getString(R.string.tag_app_logo_cart), ecomm.optBoolean("app_logo_cart", false))
				.putBoolean(context.getString(R.string.tag_app_logo_more), ecomm.optBoolean("app_logo_more", false))
				.commit();
	}

	public boolean isEcomDataAvial() {
		// The settings count as present only when base_url is non-empty.
		return !TextUtils.isEmpty(getBaseUrl());
	}

	public String getBaseUrl() {
		return prefs().getString("base_url", "");
	}

	/** The store's web address; the top-banner reply ("storeUrl") replaces the configured one. */
	public String getStoreUrl() {
		return prefs().getString("storeUrl", "");
	}

	public String getStore_id() {
		return prefs().getString("storeId", "");
	}

	/**
	 * "HMAC <access_key>:<Base64 of HmacSHA256(secret_key, METHOD + " " + relativePath)>", where the
	 * relative path carries its query string.
	 */
	public String getAuthorization(String httpMethod, String relativePath) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			// Any exception during signing makes the method return "".
			mac.init(new SecretKeySpec(prefs().getString("secret_key", "").getBytes("UTF-8"), "HmacSHA256"));
			// For example, GET on "/categories" signs the text "GET /categories". The path given
			// must be the exact relative path that is sent, query included.
			byte[] sign = mac.doFinal((httpMethod + " " + relativePath).getBytes("UTF-8"));
			return "HMAC " + prefs().getString("access_key", "") + ":" + Base64.encodeToString(sign, Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	// ---- user and session ----

	public void storeUserDetails(String id, String createdAt, String email, String status, String storeId,
			String userType, String createdAtAsString) {
		// This writes the same "storeId" key that storeEcomm sets, so afterwards getStore_id
		// returns the user's storeId.
		prefs().edit().putString("id", id).putString("createdAt", createdAt).putString("email", email)
				.putString("status", status).putString("storeId", storeId).putString("userType", userType)
				.putString("createdAtAsString", createdAtAsString).commit();
	}

	public boolean IsUserLoggedIn() {
		// Signed in exactly when a non-empty user id is stored.
		return !TextUtils.isEmpty(getUserID());
	}

	public String getUserID() {
		return prefs().getString("id", "");
	}

	public void logoutLocally() {
		// Removes only the user fields; storeId, anonymousUserId, resultCode and the shop settings
		// stay.
		prefs().edit().remove("id").remove("createdAt").remove("email").remove("status").remove("userType")
				.remove("createdAtAsString").commit();
	}

	public String getAnonymousUserId() {
		return prefs().getString("anonymousUserId", "");
	}

	public void storeAnonymousUserId(String anonymousUserId) {
		prefs().edit().putString("anonymousUserId", anonymousUserId).commit();
	}

	public String getResultCode() {
		return prefs().getString("resultCode", "");
	}

	public void storeResultCode(String resultCode) {
		prefs().edit().putString("resultCode", resultCode).commit();
	}

	/** The cart belongs to the signed-in user, else to an anonymous id made on first use. */
	private String getCartOwner() {
		if (IsUserLoggedIn()) {
			return getUserID();
		}
		if (TextUtils.isEmpty(getAnonymousUserId())) {
			// Made once and kept, including after a later sign-in or sign-out, so a signed-out
			// user keeps one anonymous cart.
			storeAnonymousUserId("anon-" + UUID.randomUUID().toString());
		}
		return getAnonymousUserId();
	}

	// ---- relative paths of the shop server's calls ----

	public String getTopBanner() {
		return "/store";
	}

	public String getURLCategories() {
		return "/categories";
	}

	/** "" gives the path of all products, to which the callers add "/" + productId. */
	public String getURLProductList(String categoryId) {
		// For example, "" or null gives "/products", and "12" gives "/categories/12/products".
		return TextUtils.isEmpty(categoryId) ? "/products" : "/categories/" + categoryId + "/products";
	}

	public String getURLSearch() {
		return "/search";
	}

	public String getCartProducts() {
		// Every cart path goes through getCartOwner, so building one while signed out may store a
		// new anonymous id.
		return "/users/" + getCartOwner() + "/cart";
	}

	public String getAddToCartLogin() {
		return "/users/" + getCartOwner() + "/cart";
	}

	/** The callers add productId + "/" + variantId. */
	public String getRemoveFromCartSubUrl() {
		return "/users/" + getCartOwner() + "/cart/";
	}

	public String getURLProductSync() {
		return "/users/" + getCartOwner() + "/cart/sync";
	}

	public String getURLValidateProduct() {
		return "/users/" + getCartOwner() + "/cart/validate";
	}

	public String getCouponSubURL() {
		return "/users/" + getCartOwner() + "/cart/coupon";
	}

	public String getURLEmptyCart() {
		return "/users/" + getCartOwner() + "/cart/empty";
	}

	public String getMergeAnynomousCart() {
		// The only cart path without a user segment; the owners involved are not part of the path.
		return "/cart/merge";
	}

	public String getURLNativeLogin() {
		return "/login";
	}

	public String getURLNativeSignUp() {
		return "/signup";
	}

	public String getShipping_Addresses() {
		// Address and order paths use getUserID directly, so while signed out they become
		// "/users//addresses" or "/users//orders".
		return "/users/" + getUserID() + "/addresses";
	}

	public String getBill_Addresses() {
		return "/users/" + getUserID() + "/addresses";
	}

	public String getAllCountryList() {
		return "/countries";
	}

	public String getAllStatesList(String countryId) {
		// The id is joined as given; a null countryId gives "/countries/null/states".
		return "/countries/" + countryId + "/states";
	}

	public String getAllCities() {
		return "/cities";
	}

	public String getPincodes() {
		return "/pincodes";
	}

	public String getURLPaymentOptions() {
		return "/payment-options";
	}

	public String getURLPlaceOrder() {
		// Orders are placed under the signed-in user only, never under the anonymous cart owner.
		return "/users/" + getUserID() + "/orders";
	}

	public String getPagesList() {
		return "/pages";
	}

	public String getURLEnquireOrder() {
		// The enquiry path is fixed and has no user segment.
		return "/enquiries";
	}
}
