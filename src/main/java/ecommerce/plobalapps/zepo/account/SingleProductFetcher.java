/*
 * Fetches one product by id with a signed GET and sends the parsed Product to a caller through a
 * Messenger under the caller's reply code. fetchProduct starts the request, and AsyncRequestClient
 * then calls onSuccess or onFailure. onSuccess hands over to onFailure when parsing throws, so
 * each reply carries either REQUEST_STATUS true with the product or REQUEST_STATUS false alone.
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

import org.apache.http.Header;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;

public class SingleProductFetcher extends ResponseHandler {

	private Messenger messenger = null;
	private Context context = null;
	/**
	 * Only its id is read, to build the request path. The reply carries a newly parsed Product
	 * held in a local variable of the same name.
	 */
	private Product product;
	private Utility utility;

	private int replyCode;

	public SingleProductFetcher(int replyCode, Messenger messenger,
			Context contx, Product product) {

		this.replyCode = replyCode;
		this.messenger = messenger;
		this.context = contx;
		this.product = product;
		utility = Utility.getInstance(context);

	}

	public void fetchProduct() {

		AsyncRequestClient httpClient = new AsyncRequestClient(this);
		// The product list path with an empty category id, then '/' and the product id. This same
		// sub path is signed and appended to the base URL.
		String subUrl = utility.getURLProductList("") + "/"
				+ product.getId();
		httpClient.setAuthorization(utility.getAuthorization("GET",
				subUrl));
		httpClient.get(utility.getBaseUrl() + subUrl);
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] entity,
			Throwable error) {
		// The failure reply holds only REQUEST_STATUS false, with no message text.
		try {
			Message msg = Message.obtain(null, replyCode);
			Bundle bundle = new Bundle();
			bundle.putBoolean("REQUEST_STATUS", false);
			msg.setData(bundle);

			messenger.send(msg);
		} catch (Exception e) {
			new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
					this.getClass().getSimpleName());
		}
	}

	// the string response contains JSON
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] result) {

		try {
			String response = new String(result);
			Log.d("appdebug", "SingleProduct response \n" + response);

			ProductJsonParser productPrser = new ProductJsonParser(
					context);
			JSONObject resultJObj = new JSONObject(response);
			// The parsed product may be null and is sent as is. Parse exceptions are
			// reported and answered with the failure reply.
			Product product = (productPrser
					.parseProduct(resultJObj, true));

			Message msg = Message.obtain(null, replyCode);
			Bundle bundle = new Bundle();
			bundle.putBoolean("REQUEST_STATUS", true);
			// The product goes under the list resource key, and parseProduct is called with true
			// here.
			bundle.putSerializable(context.getString(R.string.list),
					product);

			msg.setData(bundle);

			messenger.send(msg);

		} catch (Exception e) {
			new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
					this.getClass().getSimpleName());
			onFailure(statusCode, headers, result, e);
		}
	}
}
