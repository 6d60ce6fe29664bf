/*
 * Fetches one page of products and sends them, plus the search facets, to a caller through a
 * Messenger. fetch() chooses among four requests by checking the constructor flags in this order:
 * filtered search, featured list, category search, then keyword search. The featured request is a
 * GET through AsyncRequestClient that answers via onSuccess and onFailure. The others are signed
 * POSTs in ProductRequestTask that answer via handleResult. Every success reaches handleResponse,
 * which sends products with replyCode and then facets with 'what' 33, and parseProducts stores the
 * count that sendProducts reads to detect the end of the list.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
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
import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.model.Category;
import privaza.android.baselib.model.Facet;
import privaza.android.baselib.model.FeatureField;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;
import privaza.android.baselib.network.HttpRequestClient;

public class ProductListFetcher extends ResponseHandler {

	private Messenger messenger = null;
	private Context context = null;
	private String categoryId = null;
	private String query = null;
	private boolean isSearch = false;
	/**
	 * Selects the featured GET branch; it is set only through its constructor.
	 */
	private boolean featured;
	/**
	 * Page number kept as a string. sendProducts parses it as an int and lowers it by one when a
	 * page comes back empty.
	 */
	private String page;
	private Utility utility;
	/**
	 * When present, the category id is sent under F_subCategoryId if the subcategory has a
	 * non-empty id, and otherwise under F_categoryId.
	 */
	private Category subCategory;
	private String sort = "";
	private ArrayList<Facet> filterGroups;
	/**
	 * When true, fetch builds the request from the selected facet values, and the featured and
	 * search flags are not checked.
	 */
	private boolean hasFilters;
	private final int timeout = 60000;
	/**
	 * Number of keys in the filters object of a filtered request; sendProducts checks for exactly
	 * one.
	 */
	private int filterCount = 0;
	/**
	 * Length of the products array in the last parsed response. It stays 0 if that array was never
	 * read.
	 */
	private int productCount = 0;

	private int replyCode;

	public ProductListFetcher(Messenger messenger, Context contx, String categoryId,
			String page, int replyCode) {

		this.messenger = messenger;
		this.context = contx;
		this.categoryId = categoryId;
		this.replyCode = replyCode;
		this.page = page;
		utility = Utility.getInstance(context);

	}

	public ProductListFetcher(Messenger messenger, Context contx, String categoryId,
			String page, int replyCode, boolean featured) {
		this(messenger, contx, categoryId, page, replyCode);
		this.featured = featured;
	}

	public ProductListFetcher(Messenger messenger, Context contx, String categoryId,
			String query, String page, int replyCode, boolean isSearch) {

		this(messenger, contx, categoryId, page, replyCode);
		this.query = query;
		this.isSearch = isSearch;
	}

	public ProductListFetcher(Messenger messenger, Context contx, String categoryId,
			String page, int replyCode, Category subCategory, String sortKey) {

		this(messenger, contx, categoryId, page, replyCode);
		this.subCategory = subCategory;
		this.sort = sortKey;

	}

	/**
	 * Chains to the sort constructor, so a filtered request also carries the subcategory and the
	 * sort key.
	 */
	public ProductListFetcher(Messenger messenger, Context contx, String categoryId,
							  String page, int replyCode, Category subCategory,
							  ArrayList<Facet> filterGroups, boolean hasFilters, String sortKey) {

		this(messenger, contx, categoryId, page, replyCode, subCategory, sortKey);
		this.filterGroups = filterGroups;
		this.hasFilters = hasFilters;

	}

	public void fetch() {

		try {
			if(hasFilters) {

				AsyncRequestClient httpClient = new AsyncRequestClient(this);
				String urlPath = utility.getURLSearch() + "?includeHttp=true";
				String url = utility.getBaseUrl() + urlPath;
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("page", page);
				jsonReq.put("pageSize", "10");

				JSONObject filters = new JSONObject();

				if(filterGroups != null) {
					// Only groups with at least one selected field become a key: the group name,
					// mapped to an array of the selected fields' filter values. A group with two
					// of five fields selected adds one key holding those two values.
					for(int i=0; i<filterGroups.size(); i++) {
						Facet group = filterGroups.get(i);
						if(group.getSelectedCount() > 0) {
							JSONArray filterValues = new JSONArray();
							if(group.getValues() != null) {
								for (int j = 0; j < group.getValues().size(); j++) {
									FeatureField field = group.getValues().get(j);
									if (field.isSelected())
										filterValues.put(field.getFilterValue());
								}
							}
							filters.put(group.getName(), filterValues);
						}
					}

					// The category entry is added inside the filterGroups check, so with null
					// filterGroups the request carries no filters key at all.
					if(subCategory != null) {
						JSONArray filterValues = new JSONArray();
						filterValues.put(categoryId);

						if(!TextUtils.isEmpty(subCategory.getSubCategoryId())) // fetch products based on subcategory id
							filters.put("F_subCategoryId", filterValues);
						else
							filters.put("F_categoryId", filterValues);
					}

					// One selected facet group plus a subcategory gives 2; the category entry
					// alone gives 1.
					filterCount = filters.length();

					jsonReq.put("filters", filters);
				}

				if(!TextUtils.isEmpty(sort))
					jsonReq.put("sort", sort);

				Log.d("appdebug", "json : " + jsonReq.toString());

				new ProductRequestTask(url, urlPath, jsonReq.toString()).execute();

			} else if (featured) {
				AsyncRequestClient httpClient = new AsyncRequestClient(this);
				// The signed string ends in featured=true, and the requested URL is the base URL
				// plus that same string, so the signature covers the exact path fetched.
				String urlPath = utility.getURLProductList(categoryId) + "/?page="
						+ page + "&pageSize=10";
				String signingString = urlPath + "&featured=true";
				httpClient.setAuthorization(utility
						.getAuthorization("GET", signingString));
				// 60000 ms, a one-minute limit for this request.
				httpClient.setTimeout(timeout);
				httpClient.get(utility.getBaseUrl() + signingString);

			} else if (!isSearch) {

				AsyncRequestClient httpClient = new AsyncRequestClient(this);
				String urlPath = utility.getURLSearch() + "?includeHttp=true";
				String url = utility.getBaseUrl() + urlPath;
				JSONObject jsonReq = new JSONObject();
				jsonReq.put("page", page);
				jsonReq.put("pageSize", "10");

				JSONArray filterValues = new JSONArray();
				filterValues.put(categoryId);

				// With a subcategory, the filter key depends on its id, and this is the only place
				// in this branch where sort is sent. Without a subcategory, a non-empty category
				// id becomes an F_categoryId filter; with neither, no filters are sent.
				if(subCategory != null) {

					JSONObject filters = new JSONObject();
					if(!TextUtils.isEmpty(subCategory.getSubCategoryId())) { // fetch products based on subcategory id
						filters.put("F_subCategoryId", filterValues);
						jsonReq.put("filters", filters);
					} else {
						filters.put("F_categoryId", filterValues);
						jsonReq.put("filters", filters);
					}

					if(!TextUtils.isEmpty(sort))
						jsonReq.put("sort", sort);

				} else if (!TextUtils.isEmpty(categoryId)) {
					JSONObject filters = new JSONObject();
					filters.put("F_categoryId", filterValues);
					jsonReq.put("filters", filters);
				}

				new ProductRequestTask(url, urlPath, jsonReq.toString()).execute();

			} else {

				// Keyword search asks for 50 products per page, where the other branches ask for
				// 10.
				String urlPath = utility.getURLSearch() + "?includeHttp=true";
				String url = utility.getBaseUrl() + urlPath;

				JSONObject jsonReq = new JSONObject();
				jsonReq.put("q", query);
				jsonReq.put("page", page);
				jsonReq.put("pageSize", "50");

				new ProductRequestTask(url, urlPath, jsonReq.toString()).execute();

			}

		} catch (Exception e) {
			new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
					this.getClass().getSimpleName());
		}

	}


	/**
	 * Signs a POST over the relative path, which includes the ?includeHttp=true query, and posts
	 * the JSON body off the main thread. The reply is handled in onPostExecute.
	 */
	class ProductRequestTask extends AsyncTask<String, Void, ApiResponse> {

		String url;
		String path;
		String body;

		public ProductRequestTask(String url, String path, String body) {
			this.url = url;
			this.path = path;
			this.body = body;
		}

		@Override
		protected ApiResponse doInBackground(String... params) {
			// On an exception result stays null, which handleResult answers with the generic
			// error.
			ApiResponse result = null;
			try {
				String token = utility.getAuthorization("POST", path);
				HttpRequestClient client = HttpRequestClient.getInstance(context);
				result = client.request(url, "application/json", "POST", token, body);
			} catch (Exception e) {
				new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
						this.getClass().getSimpleName());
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
					Log.d("appdebug", "Products response \n" + result.getBody());
					// A 408 gets a fixed timeout message. Other codes from 400 up get the default
					// product_fetch_fail text, and anything lower is parsed as product JSON.
					if(result.getStatusCode() == 408)
						sendError("Unable to load Products.");
					else if(result.getStatusCode() >= 400)
						sendError("");
					else
						handleResponse(result.getBody());

				} else {
					sendError("");
				}
			} catch (Exception e) {
				new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
						this.getClass().getSimpleName());

			}
		}

	}

		/**
		 * Called by AsyncRequestClient for the featured GET. Any failure there becomes the generic
		 * error reply.
		 */
		@Override
	public void onFailure(int statusCode, Header[] headers, byte[] entity,
			Throwable error) {
		try {
			sendError("");
		} catch (Exception e) {
			new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
					this.getClass().getSimpleName());
		}
	}

	/**
	 * Replies with replyCode and REQUEST_STATUS false, with the text under the message resource
	 * key; product_fetch_fail is used when the given text is empty. A non-empty search query is
	 * echoed under the keywords key.
	 */
	private void sendError(String string) {

		Log.i("shopify", "Failed to get the custom collection");

		Message msg = Message.obtain(null, replyCode);
		Bundle bundle = new Bundle();
		if (!TextUtils.isEmpty(string))
			bundle.putString(context.getResources().getString(R.string.message), string);
		else
			bundle.putString(context.getResources().getString(R.string.message), context
				.getResources().getString(R.string.product_fetch_fail));
		bundle.putBoolean("REQUEST_STATUS", false);
		if(!TextUtils.isEmpty(query))
			bundle.putString(context.getString(R.string.keywords), query);
		msg.setData(bundle);

		try {
			messenger.send(msg);
		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

	// the string response contains JSON
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] result) {

		// new String(byte[]) decodes with the platform default charset before the JSON is parsed.
		try {
			String response = new String(result);
			handleResponse(response);
		} catch (Exception e) {
			e.printStackTrace();
			new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
					this.getClass().getSimpleName());
		}
	}

	private void handleResponse(String response) {

		try {
			ArrayList<Product> list = parseProducts(response);
			if (list != null) {
				// An empty first page of featured products turns featured off in the shared
				// CartManager. It then starts a new fetcher for the same page, passing the
				// manager's featured flag read right after the change. Empty featured pages after
				// the first are sent as they are.
				if (list.size() == 0 && featured) {
					if (page.equalsIgnoreCase("1")) {

						CartManager cartManager = CartManager.getInstance(context);
						cartManager.setFeaturedEnabled(false);

						new ProductListFetcher(messenger, context, categoryId, page,
								replyCode, cartManager.isFeaturedEnabled()).fetch();

					} else {
						sendProducts(list);
					}
				} else {
					sendProducts(list);
				}
			} else {
				// A parse failure gives a null list, which is still sent as a success reply
				// carrying a null product list.
				sendProducts(list);
			}
			// Facets are sent after every response that reaches here, including one that started a
			// fallback fetch.
			sendFacets(response);

		} catch (Exception e) {
			new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
					this.getClass().getSimpleName());
		}
	}

	/**
	 * Builds a Facet for each entry of facets.filters and a FeatureField for each of its
	 * facetValues, then sends them with 'what' 33. An empty response sends nothing. A missing key
	 * or parse error still sends 33 with an empty list and REQUEST_STATUS true.
	 */
	private void sendFacets(String response) {
		try {

			if(!TextUtils.isEmpty(response)) {

				JSONObject results = new JSONObject(response);
				JSONObject facets = results.getJSONObject("facets");
				JSONArray filters = facets.getJSONArray("filters");
				ArrayList<Facet> filterList = new ArrayList<Facet>();

				for(int i=0; i<filters.length(); i++) {
					JSONObject filter = filters.getJSONObject(i);
					Facet item = new Facet();

					item.setName(filter.getString("facetName"));
					item.setDisplayName(filter.getString("displayName"));
					item.setType(filter.getString("facetType"));

					JSONArray values = filter.getJSONArray("facetValues");
					ArrayList<FeatureField> valuesList = new ArrayList<FeatureField>();

					for(int j=0; j<values.length(); j++) {
						JSONObject value = values.getJSONObject(j);

						FeatureField field = new FeatureField();
						field.setKey(value.getString("key"));
						field.setDisplayName(value.getString("displayName"));
						field.setValue(value.getString("value"));

						valuesList.add(field);
					}

					item.setValues(valuesList);
					filterList.add(item);
				}

				Message msg = Message.obtain(null, 33);
				Bundle bundle = new Bundle();
				bundle.putBoolean("REQUEST_STATUS", true);
				bundle.putString("TAG",
						context.getString(R.string.list));
				bundle.putSerializable(context.getResources().getString(
						R.string.list), filterList);

				msg.setData(bundle);
				messenger.send(msg);
			}

		} catch (Exception e) {
			new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
					this.getClass().getSimpleName());

			try {
				Message msg = Message.obtain(null, 33);
				Bundle bundle = new Bundle();
				bundle.putBoolean("REQUEST_STATUS", true);
				bundle.putString("TAG",
						context.getString(R.string.list));
				bundle.putSerializable(context.getResources().getString(
								R.string.list),
						new ArrayList<>());

				msg.setData(bundle);
				messenger.send(msg);
			} catch (RemoteException rEx) {
				new ErrorReportTask(context, rEx, AppInfo.config.getAppName(), "",
						this.getClass().getSimpleName());
			}
		}

	}

	/**
	 * filter is set to false only for a filtered request whose filters object held exactly one
	 * key.
	 */
	private void sendProducts(ArrayList<Product> list) {

		try {
			Message msg = Message.obtain(null, replyCode);
			Bundle bundle = new Bundle();
			bundle.putBoolean("REQUEST_STATUS", true);
			if(!TextUtils.isEmpty(query))
				bundle.putString(context.getString(R.string.keywords), query);

			if(hasFilters && filterCount == 1)
				bundle.putBoolean(context.getResources().getString(R.string.filter), false);

			bundle.putSerializable(context.getResources().getString(R.string.product_list),
					list);

			// An empty page sets products_end and steps page back by one, so page 3 with no
			// products sends TAG 2 and leaves the field at 2. A page that is not a number throws
			// here, and no reply is sent.
			if(productCount > 0) {
				bundle.putBoolean("products_end", false);
			} else {
				bundle.putBoolean("products_end", true);
				page = "" + (Integer.parseInt(page)-1);
			}

			bundle.putString("TAG", page);

			msg.setData(bundle);

			messenger.send(msg);

		} catch (Exception e) {
			new ErrorReportTask(context, e, AppInfo.config.getAppName(), "",
					this.getClass().getSimpleName());
		}
	}

	/*
	 * Parse the JSON array into ArrayList of Product
	 */
	public ArrayList<Product> parseProducts(String json) {
		// Products the parser returns as null are skipped, so the list can be shorter than
		// productCount. A missing products key or bad JSON returns null; productCount keeps its
		// old value when the failure comes before the array length is read.
		ArrayList<Product> products = new ArrayList<Product>();

		try {
			ProductJsonParser productPrser = new ProductJsonParser(context);

			JSONObject results = new JSONObject(json);
			JSONArray productsJson = results.getJSONArray("products");
			int size = productsJson.length();
			productCount = size;
			for (int i = 0; i < size; i++) {
				JSONObject prdtJson = productsJson.getJSONObject(i);
				Product product = productPrser.parseProduct(prdtJson,
						false);
				if (product != null)
					products.add(product);
			}
		} catch (Exception e) {
			e.printStackTrace();
			products = null;
		}

		return products;
	}

}
