/*
 * Empties the user's cart on the server after a payment, with a PUT request that has an empty
 * body. start() runs EmptyCartRequest, which sends the request in the background and checks the
 * status on the main thread. On success the local cart database is cleared, CartManager is cleared
 * only if that worked, and REQUEST_STATUS true is sent with the constructor's message key. A
 * status of 400 or more, or no response, sends REQUEST_STATUS false instead.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import ecommerce.plobalapps.zepo.common.Utility;
import ecommerce.plobalapps.zepo.database.WishCartDatabase;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.CartManager;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.network.HttpRequestClient;

public class PaymentSuccessTask {

    private Messenger replyMessenger = null;

    private Context context = null;
    private int messageWhat;

    private Utility utility;
    /**
     * The CartManager singleton is fetched once in the constructor and cleared after a successful
     * server response.
     */
    private CartManager cartManager;

    /*
     * constructor
     * @param : reeived message key
     * @param : messenger
     * @param : context
     */
    public PaymentSuccessTask(int msgKey, Messenger messenger, Context mContext) {
        this.messageWhat = msgKey;
        this.replyMessenger = messenger;
        this.context = mContext;
        this.cartManager = CartManager.getInstance(this.context);
        this.utility = Utility.getInstance(this.context);

    }

    /**
     * Each call creates a new AsyncTask, since an instance can execute only once.
     */
    public void start() {
        new EmptyCartRequest().execute();
    }

    /*
     * fail response to UI
     * @ paramtere response
     */
    public void sendFailure(String response) {
        // The response body is ignored; the caller learns only that the request failed.
        try {
            Log.i("zepo", "Failed to get cart");
            Message message = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            message.setData(bundle);
            replyMessenger.send(message);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppInfo.platform.getName(), "", this.getClass().getSimpleName());
        }

    }

    /*
     * success response to UI
     * parameter response,
     */
    public void sendSuccess(String response) {
        try {

            Message message1 = Message.obtain(null, messageWhat);
            Bundle bundle = new Bundle();

            WishCartDatabase pd = new WishCartDatabase(context);
            // CartManager is cleared only when clearing the database returns true; the success
            // message is sent in either case.
            if (pd.clearCart()) {
                cartManager.clearCart();
            }
            bundle.putBoolean("REQUEST_STATUS", true);
            message1.setData(bundle);
            replyMessenger.send(message1);

        } catch (Exception ex) {
            new ErrorReportTask(context, ex, AppInfo.platform.getName(), "", this.getClass().getSimpleName());
        }

    }

    class EmptyCartRequest extends AsyncTask<String, String, ApiResponse> {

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
                String URL = utility.getURLEmptyCart();
                String baseUrl = utility.getBaseUrl();
                String fullURL = baseUrl + URL;
                String authText = utility.getAuthorization("PUT", URL);
                HttpRequestClient httpRequest = HttpRequestClient.getInstance(context);
                // The body is an empty string; the path alone is signed with the PUT method.
                response = httpRequest.sendRequest(fullURL, "application/json", "PUT", authText, "");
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
                    Log.d("appdebug", "EmptyCart response \n" + response.getBody());
                    int statusCode = response.getStatusCode();
                    // 4xx and 5xx responses are failures; lower codes clear the cart.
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
