/*
 * Merges a cart built before login into the logged-in user's cart. mergeAnonymousCart runs an
 * AsyncTask that PUTs the stored user id, as newStoreUserId, and the stored result code to the
 * merge endpoint, with the authorization computed over the relative path. onPostExecute shows a
 * long Toast for a null response or a status of 400 or more. Otherwise handleMergeResponse checks
 * the body for a cartId. When a cartId is present, the anonymous user id is cleared, a cart reload
 * is started and REQUEST_STATUS true is sent; when it is absent, a Toast is shown and
 * REQUEST_STATUS false is sent.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;
import android.widget.Toast;

import ecommerce.plobalapps.zepo.R2;
import ecommerce.plobalapps.zepo.common.Utility;

import org.json.JSONObject;

import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.network.ResponseHandler;
import privaza.android.baselib.network.HttpRequestClient;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;

public class MergeAnonymousCartHandler extends ResponseHandler {

    private Messenger replyMessenger = null;
    private Context context = null;
    private int what;
    private Utility utility;

    /**
     * Callers construct the handler first and then call this method; the constructor sets every
     * field that the task reads.
     */
    public void mergeAnonymousCart() {
        new MergeAnonymousCartAsyncHandler().execute();
    }

    public MergeAnonymousCartHandler(int what, Messenger replyMessenger, Context context) {
        this.what = what;
        this.replyMessenger = replyMessenger;
        this.context = context;
        utility = Utility.getInstance(this.context);
    }


    class MergeAnonymousCartAsyncHandler extends AsyncTask<String, Void, ApiResponse> {
        @Override
        protected ApiResponse doInBackground(String... params) {

            ApiResponse response = null;
            try {
                String url = utility.getMergeAnynomousCart();
                String baseUrl = utility.getBaseUrl() + url;
                JSONObject jsonObject = new JSONObject();

                try {
                    // The body uses the ids held by Utility when the task runs, not the ones held
                    // when the handler was created.
                    jsonObject.put("newStoreUserId", utility.getUserID());
                    jsonObject.put("resultCode", utility.getResultCode());
                } catch (Exception e) {

                }
                // url stays relative for the authorization, while baseUrl is the absolute address
                // that is requested.
                String auth = utility.getAuthorization("PUT", url);

                HttpRequestClient bhttpClient = HttpRequestClient.getInstance(context);
                response = bhttpClient.request(baseUrl, "application/json", "PUT", auth, jsonObject.toString());
            } catch (Exception e) {

            }
            // response is still null here if anything above threw, and onPostExecute then shows
            // the merge error.
            return response;
        }

        @Override
        protected void onPostExecute(ApiResponse result) {
            super.onPostExecute(result);
            try {
                if (result != null) {
                    Log.d("appdebug", "MergeAnynomousCartAsyncHandler response \n" + result.getBody());
                    // On the HTTP-error and null-response paths only a Toast is shown, and no
                    // Message reaches replyMessenger.
                    if (result.getStatusCode() >= 400) {
                        showMergeError(result.getBody());
                    } else {

                        handleMergeResponse(result.getBody());


                    }
                } else {
                    showMergeError("");

                }
            } catch (Exception e) {
                new ErrorReportTask(context, e, AppInfo.current.getAppName(), "", getClass().getSimpleName());
            }

        }
    }

    public void showMergeError(String response) {
        try {
            Toast.makeText(context, context.getResources().getString(R2.Strings.zepo_merge_anonymous_cart_failed_msg), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppInfo.current.getAppName(), "", getClass().getSimpleName());
        }
    }

    public void handleMergeResponse(String response) {
        try {
            Message msg = Message.obtain(null, what);
            Bundle outBundle = new Bundle();

            JSONObject jsonObject = new JSONObject(response);
            if (jsonObject.has("cartId")) {
                // Merge succeeded: forget the anonymous user and reload the cart
                outBundle.putBoolean("REQUEST_STATUS", true);
                // Only the anonymous user id is cleared, and the result code stays stored. The
                // login handlers need both values to be non-empty before they merge, so clearing
                // the id alone stops a repeat merge.
                utility.storeAnonymousUserId("");
                // The cart reload is started before this merge's own reply is sent, so the caller
                // gets two messages on replyMessenger.
                CartRequest req = new CartRequest(9, replyMessenger, context, true);
                req.requestCart();


            } else {
                Toast.makeText(context, context.getResources().getString(R2.Strings.zepo_merge_anonymous_cart_failed_msg), Toast.LENGTH_LONG).show();
                outBundle.putBoolean("REQUEST_STATUS", false);
            }
            msg.setData(outBundle);
            replyMessenger.send(msg);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppInfo.current.getAppName(), "", getClass().getSimpleName());
        }
    }

}
