/*
 * Applies a coupon code with a PUT request and reports the result to the caller through a
 * Messenger. start() runs CouponRequest, which sends the request in the background. Back on the
 * main thread, a status of 400 or more, or no response, goes to sendFailure, and anything else
 * goes to sendSuccess. Both outcomes answer with the fixed what code 35 and the coupon resource as
 * TAG, whatever key was passed in. On success the coupon status and, if requested, an order list
 * with what code 27 are sent first.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import ecommerce.plobalapps.zepo.R2;
import ecommerce.plobalapps.zepo.common.Utility;
import ecommerce.plobalapps.zepo.parser.ProductJsonParser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.network.HttpRequestClient;

/*
 *Apply Coupon Task
 */

public class ApplyCouponTask {

    private Messenger replyMessenger = null;
    private Context context = null;
    private int messageWhat;
    private Utility utility;
    private String couponCode;
    /**
     * When true, a successful response also yields a separate order-list message.
     */
    private final boolean withOrderDetails;

    public ApplyCouponTask(int msgKey, Messenger messenger, Context mContext, String code, boolean withOrderDetails) {
        this.messageWhat = msgKey;
        this.replyMessenger = messenger;
        this.context = mContext;
        this.utility = Utility.getInstance(this.context);
        this.couponCode = code;
        this.withOrderDetails = withOrderDetails;
    }

    /**
     * Each call creates a new AsyncTask, since one instance can run only once.
     */
    public void start() {
        new CouponRequest().execute();
    }

    /*
     * fail response to UI
     * @fail response
     */
    public void sendFailure(String response) {
        String message = "";
        try {
            JSONObject jsonObject = new JSONObject(response);
            // optString returns the "messages" array as text, which is then parsed again to take
            // its first element.
            message = jsonObject.optString("messages");
            JSONArray jsonArray = new JSONArray(message);
            message = jsonArray.get(0).toString();
        } catch (Exception e) {
            // An empty or non-JSON body, or a missing "messages" field, makes the JSONArray parse
            // throw and selects the generic failure text.
            message = context.getResources().getString(R2.Strings.zepo_order_handler_failed);
        }
        try {
            Message message1 = Message.obtain(null, 35); //35 is a magic no in UI
            Bundle bundle = new Bundle();
            bundle.putString("TAG", context.getResources().getString(R2.Strings.coupon));
            // The failure text is stored under the message resource key, not under the TAG value.
            bundle.putString(context.getResources().getString(R2.Strings.message), message);
            bundle.putBoolean("REQUEST_STATUS", false);
            message1.setData(bundle);
            replyMessenger.send(message1);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppInfo.platform.getName(), "", this.getClass().getSimpleName());
        }
    }

    /*
     * if coupon success , come here method
     * and send to UI
     * @parama :success response
     */
    public void sendSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);

            ProductJsonParser parser = new ProductJsonParser(context);
            // The coupon status goes out first, with the flag false; AddToCartTask passes true to
            // the same call.
            parser.sendCouponStatus(jsonObject, context, replyMessenger, false);
            if (withOrderDetails) {
                Bundle orderBundle = parser.buildOrderDetails(context, jsonObject);
                if (orderBundle != null) {
                    if (orderBundle.containsKey("order_details_list")) {
                        ArrayList orderList = (ArrayList) orderBundle.getSerializable("order_details_list");
                        if (orderList != null) {
                            // The order list is stored with setOrderDetails before it is sent as
                            // message 27 under the list resource key.
                            new CartManager().setOrderDetails(orderList);
                            Message message = Message.obtain(null, 27);
                            Bundle orderListBundle = new Bundle();
                            orderListBundle.putSerializable(context.getString(R2.Strings.list), orderList);
                            orderListBundle.putString("TAG", context.getString(R2.Strings.list));
                            orderListBundle.putBoolean("REQUEST_STATUS", true);
                            message.setData(orderListBundle);

                            replyMessenger.send(message);
                        }
                    }
                }
            }

            // The final success message carries no text, only the TAG and REQUEST_STATUS true, and
            // is always sent after any order list.
            Message message = Message.obtain(null, 35);
            Bundle bundle = new Bundle();
            bundle.putString("TAG", context.getResources().getString(R2.Strings.coupon));
            bundle.putBoolean("REQUEST_STATUS", true);
            message.setData(bundle);
            replyMessenger.send(message);

        } catch (Exception e) {
            // A non-JSON success body or any later failure falls back to sendFailure(""), which
            // uses the generic failure text; messages sent before the error stay sent.
            new ErrorReportTask(context, e, AppInfo.platform.getName(), "", this.getClass().getSimpleName());
            sendFailure("");
        }

    }

    //task to apply coupon

    private class CouponRequest extends AsyncTask<String, String, ApiResponse> {
        int requestCode = 0;

        @Override
        protected ApiResponse doInBackground(String... params) {
            ApiResponse body = performRequest(params);
            return body;
        }

        @Override
        protected void onPostExecute(final ApiResponse response) {
            handleResponse(response);
        }

        protected ApiResponse performRequest(String... params) {
            ApiResponse response;
            try {
                String url = utility.getCouponSubURL();
                String baseUrl = utility.getBaseUrl();
                String fullURL = baseUrl + url;
                JSONObject jsonBody = new JSONObject();
                // The body holds only the code, e.g. {"couponCode":"SAVE10"}; the path is signed
                // separately with the PUT method.
                jsonBody.put("couponCode", couponCode);
                String authText = utility.getAuthorization("PUT", url);
                HttpRequestClient httpRequest = HttpRequestClient.getInstance(context);
                response = httpRequest.sendRequest(fullURL, "application/json", "PUT", authText, jsonBody.toString());
            } catch (Exception e) {
                new ErrorReportTask(context, e, AppInfo.platform.getName(), "", this.getClass().getSimpleName());
                // A null response is handled as a failure.
                response = null;
            }
            return response;
        }

        protected void handleResponse(ApiResponse response) {
            super.onPostExecute(response);
            try {
                if (response != null) {
                    Log.d("appdebug", "Coupoun Code response \n" + response.getBody());
                    int statusCode = response.getStatusCode();
                    // 4xx and 5xx responses are failures; lower codes are passed to sendSuccess.
                    if (statusCode >= 400) {
                        sendFailure(response.getBody());
                    } else {
                        sendSuccess(response.getBody());
                    }
                } else {
                    sendFailure("");
                }
            } catch (Exception e) {
                new ErrorReportTask(context, e, AppInfo.platform.getName(), "", this.getClass().getSimpleName());
            }
        }

    }
}
