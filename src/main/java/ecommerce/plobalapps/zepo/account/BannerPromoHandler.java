/*
 * Fetches the store's top banners and promo images with an authorized GET, turns the JSON reply
 * into Banner lists and reports back to the caller through a Messenger. requestBanners starts the
 * request, and the ResponseHandler callbacks onSuccess or onFailure run later. onSuccess hands the
 * body to parseStoreResponse before sending a message with the constructor's what code and a
 * REQUEST_STATUS flag. Parsing also writes storeUrl and the contact info to SharedPreferences and
 * gives the lists to CartManager. When at least one promo is found, it sends an extra message with
 * code 3 ahead of the what message.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import ecommerce.plobalapps.zepo.R;
import ecommerce.plobalapps.zepo.common.Utility;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.model.Banner;
import privaza.android.baselib.model.ProductImage;
import privaza.android.baselib.model.SubCategory;
import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;

public class BannerPromoHandler extends ResponseHandler {

	/**
	 * Message code used for both the success and the failure reply.
	 */
	private int what;
	/**
	 * Receives every reply, so it must be non-null before either callback runs.
	 */
	private Messenger messenger = null;
	private Context context = null;
	private Utility utility = null;

	public BannerPromoHandler(int what, Messenger messenger, Context context) {
		this.what = what;
		this.messenger = messenger;
		this.context = context;
		this.utility = Utility.getInstance(this.context);
	}

	/**
	 * The authorization is computed over the relative path alone, and the base URL is prepended
	 * afterwards. The call returns at once, and the outcome arrives in onSuccess or onFailure.
	 */
	public void requestBanners() {
		AsyncRequestClient httpclientconnection = new AsyncRequestClient(this);
		String relativeUrl = utility.getTopBanner();
		String auth = utility.getAuthorization("GET", relativeUrl);
		httpclientconnection.setAuthorization(auth);
		String url = utility.getBaseUrl() + relativeUrl;
		httpclientconnection.get(url);
	}

	@Override
	public void onFailure(int statusCode,Header[] headers, byte[] responseBody, Throwable error) {
		Log.i("zepo", "Failed to get the custom collection");
		Message message = Message.obtain(null, what);
		Bundle dataBundle = new Bundle();
		dataBundle.putBoolean("REQUEST_STATUS", false);
		message.setData(dataBundle);
		try {
			messenger.send(message);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
		try {
			String response = new String(responseBody);
			parseStoreResponse(response);
			Message message = Message.obtain(null, what);
			Bundle dataBundle = new Bundle();
			dataBundle.putBoolean("REQUEST_STATUS", true);
			message.setData(dataBundle);
			messenger.send(message);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	

	@SuppressWarnings("deprecation")
	public void parseStoreResponse(String data) {

		ArrayList<Banner> banners = new ArrayList<Banner>();
		ArrayList<Banner> promos = new ArrayList<Banner>();
		CartManager cartManager = CartManager.getInstance(context);

		try {
			JSONObject json = new JSONObject(data);

			if (json.has("storeUrl")) {
				context.getSharedPreferences("zepo_basic_details",
						Context.MODE_PRIVATE).edit()
						.putString("storeUrl", json.getString("storeUrl"))
						.commit();
			}

			// If bannerImages is absent, the JSONException skips the promos and the contact info
			// too, and both lists stay empty.
			JSONArray bannerlist = json.getJSONObject("bannerImages")
					.getJSONArray("bannerImageDetails");
			Banner banner;
			boolean isImageAvailable;
			for (int i = 0; i < bannerlist.length(); i++) {
				banner = new Banner();
				// The flag is reset for each entry, so an exception inside the inner try leaves it
				// false and the entry is not added.
				isImageAvailable = false;
				JSONObject bnnerobject = bannerlist.getJSONObject(i);
				try {
					ProductImage image = new ProductImage();
					String imageurl = bnnerobject.optString("bannerImageUrl");
					String linktype = bnnerobject
							.optString("bannerImageLinkType");
					SubCategory subCatImgLink = new SubCategory();
					String categoryId = bnnerobject
							.optString("bannerImageLinkId");
					banner.setLinkId(categoryId);
					if (linktype.equalsIgnoreCase("Category")) {
						banner.setLinkType(context.getString(R.string.category));

					} else if (linktype.equalsIgnoreCase("Subcategory")) {
						banner.setLinkType(context.getString(R.string.sub_categories));
						subCatImgLink.setId(categoryId);

					} else if (linktype.equalsIgnoreCase("Product")) {
						banner.setLinkType(context.getString(R.string.product));
					} else {
						banner.setLink(bnnerobject.optString("bannerImageLink"));
						banner.setLinkType(context.getString(R.string.webview));

					}
					// A SubCategory is attached for every link type, but only the Subcategory case
					// gives it an id.
					banner.setSubCategory(subCatImgLink);
					if (!TextUtils.isEmpty(imageurl)) {
						image.setUrl(imageurl);
						banner.setImage(image);
						isImageAvailable = true;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isImageAvailable) {
					banners.add(banner);
				}
			}

			// Promo entries follow the same rules as banners, using the promoImage* keys.
			JSONArray promoArray = json.getJSONArray("promoImages");
			Banner bPromo = null;
			boolean isPromoImageAvailable = false;
			for (int i = 0; i < promoArray.length(); i++) {
				bPromo = new Banner();
				isPromoImageAvailable = false;
				JSONObject promoJson = promoArray.getJSONObject(i);
				try {
					ProductImage image = new ProductImage();
					String imageurl = promoJson.optString("promoImageUrl");
					String linktype = promoJson
							.optString("promoImageLinkType");
					String linkId = promoJson.optString("promoImageLinkId");
					SubCategory subCatImgLink = new SubCategory();
					bPromo.setLinkId(linkId);
					if (linktype.equalsIgnoreCase("Category")) {
						bPromo.setLinkType(context.getString(R.string.category));

					} else if (linktype.equalsIgnoreCase("Subcategory")) {
						bPromo.setLinkType(context.getString(R.string.sub_categories));
						subCatImgLink.setId(linkId);

					} else if (linktype.equalsIgnoreCase("Product")) {
						bPromo.setLinkType(context.getString(R.string.product));
					} else {
						bPromo.setLink(promoJson.optString("promoImageLink"));
						bPromo.setLinkType(context.getString(R.string.webview));

					}
					bPromo.setSubCategory(subCatImgLink);
					if (!TextUtils.isEmpty(imageurl)) {
						image.setUrl(imageurl);
						bPromo.setImage(image);
						isPromoImageAvailable = true;
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				if (isPromoImageAvailable) {
					promos.add(bPromo);
				}
			}
			JSONObject storeinfo = json.getJSONObject("storeContactInfo");
			if (storeinfo != null) {
				// The contact info is kept as a raw JSON string under SHOP_RESPONSE, in
				// preferences named after the package.
				context.getSharedPreferences(context.getPackageName(),
						Context.MODE_PRIVATE).edit()
						.putString("SHOP_RESPONSE", storeinfo.toString())
						.commit();
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The lists are only pushed when non-empty, so a reply without images leaves whatever
		// CartManager already held.
		if (banners.size() > 0) {
			CartManager.setBanners(banners);
		}
		if (promos.size() > 0 ) {
			cartManager.setPromos(promos);

			try {
				// The code is fixed at 3 rather than what, and this message goes out before
				// onSuccess sends its own.
				Message message = Message.obtain(null, 3);
				Bundle dataBundle = new Bundle();
				dataBundle.putBoolean("REQUEST_STATUS", true);
				message.setData(dataBundle);
				messenger.send(message);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
