/*
 * Fetches products with a POST on a background AsyncTask and hands the parsed products and facets
 * to a TaskCallback. load() starts ProductFetchTask, which sends body to url with the
 * Authorization value from headers. Its onPostExecute goes through processResponse, which sends a
 * null response or a status of 400 or more to notifyFailure, and anything else to handleResponse.
 * handleResponse parses the same body twice with ProductJsonParser, once for products and once for
 * facets, and completes with a Bundle. When callback is null, results and failures are dropped.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import ecommerce.plobalapps.zepo.parser.ProductJsonParser;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.listeners.TaskCallback;
import privaza.android.baselib.model.Product;
import privaza.android.baselib.network.HttpRequestClient;

public class ProductLoader {

    private String url;

    private String body;
    /**
     * Only the "Authorization" entry is read; any other keys are ignored.
     */
    private ContentValues headers;
    private final Context context;
    private TaskCallback callback;
    private ProductJsonParser dataStore;

    public ProductLoader(Context context, String url, ContentValues headers, String body, TaskCallback callback) {
        this.context = context;
        this.url = url;
        this.headers=headers;
        this.body=body;
        this.callback = callback;
        dataStore = new ProductJsonParser(this.context);
    }

    /**
     * Each call starts a new task and sends a new POST.
     */
    public void load() {
        ProductFetchTask task = new ProductFetchTask();
        task.execute();
    }

    /**
     * The callback always receives onTaskFailed(null), whatever message is given; nothing happens
     * when callback is null.
     */
    private void notifyFailure(String message) {
        if (callback != null) {
            callback.onTaskFailed(null);
        }
    }

    /**
     * A null product list counts as a failure. The facet list is put into the Bundle as returned,
     * even if null. Any parse exception is reported and turned into a failure through
     * notifyFailure.
     */
    private void handleResponse(String response) {
        try {

            ArrayList<Product> product_list = dataStore.parseProducts(response);
            ArrayList<privaza.android.baselib.model.Facet> facets_list = dataStore.parseFacets(response);

            if (callback != null) {
                if (product_list == null) {
                    callback.onTaskFailed(null);
                } else {
                    Bundle data = new Bundle();
                    // Receivers read the results under the keys "product_list" and "filters_list".
                    data.putSerializable("product_list", product_list);
                    data.putSerializable("filters_list", facets_list);
                    callback.onTaskCompleted(data);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());
            notifyFailure("");
        }
    }

    private class ProductFetchTask extends AsyncTask<String, Void, privaza.android.baselib.model.ApiResponse> {

        @Override
        protected privaza.android.baselib.model.ApiResponse doInBackground(String... params) {
            return fetchProducts(params);
        }

        protected privaza.android.baselib.model.ApiResponse fetchProducts(String... params){
            privaza.android.baselib.model.ApiResponse response=null;
            try {

                String CONTENT_TYPE = "application/json";
                final String POST = "POST";
                // ContentValues.getAsString returns null when there is no Authorization entry, so
                // the request is then sent with a null authorization value.
                response = HttpRequestClient.getInstance(context).sendRequest(url, CONTENT_TYPE, POST,headers.getAsString("Authorization"),body);

            } catch (Exception e) {

                // The error is reported and null is returned, which processResponse treats as a
                // failure.
                new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());

            }
            return response;
        }

        @Override
        protected void onPostExecute(privaza.android.baselib.model.ApiResponse response) {
            processResponse(response);
        }
        /**
         * The 408 check comes first because 408 also satisfies the check for 400 or more. Both
         * branches end in the same notifyFailure call.
         */
        protected void processResponse(privaza.android.baselib.model.ApiResponse response){
            super.onPostExecute(response);
            try {
                if (response != null) {
                    // The body is logged before the status is checked, so failed responses are
                    // logged as well.
                    Log.d("appdebug", "Products response \n" + response.getBody());

                    if (response.getStatusCode()==408){
                        notifyFailure("Unable to load Products.");
                    }
                    else if (response.getStatusCode() >= 400) {
                        notifyFailure("");
                    } else {
                        handleResponse(response.getBody());
                    }
                } else {
                    notifyFailure("");
                }
            } catch (Exception e) {
                // If a callback throws here, the error is reported and no further callback is
                // made.
                new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());

            }
        }

    }
}
