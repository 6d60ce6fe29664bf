/*
 * Sends one delivery address to the server as a PUT on a background AsyncTask, then reports the
 * outcome to a Messenger. submit() starts AddAddressTask, whose background step builds the JSON
 * body, signs it through Utility and sends it. On the UI thread, processResponse then chooses
 * sendSuccess or sendFailure from the status code. Every reply is a Message whose what is
 * replyWhat, with a REQUEST_STATUS boolean, a TAG string and the message text, the last two keyed
 * by the R.string.add resource string. The constructor sets replyTo, context and address once, and
 * the task reads them later.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import ecommerce.plobalapps.zepo.R;
import ecommerce.plobalapps.zepo.common.Utility;

import org.json.JSONObject;

import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.model.ApiResponse;
import privaza.android.baselib.model.DeliveryAddress;
import privaza.android.baselib.network.HttpRequestClient;

public class AddressSaver {

    /**
     * Read on the background thread when the request body is built, so it must be non-null before
     * submit() is called.
     */
    DeliveryAddress address;
    private Messenger replyTo = null;
    private int replyWhat;
    private Context context = null;
    private Utility utility;


    /**
     * replyWhat becomes the what code of every reply Message. The Utility instance is taken from
     * this context.
     */
    public AddressSaver(int replyWhat, Messenger replyTo, Context context , DeliveryAddress address) {
        this.replyWhat = replyWhat;
        this.replyTo = replyTo;
        this.context = context;
        this.utility=Utility.getInstance(this.context);
        this.address=address;
    }

    /**
     * Each call builds a new task and sends a new request, so two calls send the address twice. If
     * the task can't be started, the error is only reported and replyTo receives nothing.
     */
    public void submit() {
        try {
            AddAddressTask addAddressTask = new AddAddressTask();
            addAddressTask.execute();
        } catch (Exception e) {
            new ErrorReportTask(context, e, "shopfront", "",getClass().getSimpleName());
        }
    }

    /**
     * The error text comes from the first entry of the body's "messages" array. An empty string,
     * non-JSON text or a body without that array falls back to the localized zepo_add_address_fail
     * text.
     */
    public void sendFailure(String message) {
        Log.i("appdebug", "Failed to Add Shipping address");

        Log.i("appdebug", message);
        Message msg = Message.obtain(null, replyWhat);
        Bundle b = new Bundle();
        String errorText = null;
        b.putBoolean("REQUEST_STATUS", false);
        b.putString("TAG",context.getResources().getString(R.string.add));
        try {
            try {
                // For example, the body {"messages":["Invalid zip"]} gives the error text "Invalid
                // zip", while sendFailure("") throws here and takes the fallback.
                errorText = new JSONObject(message).getJSONArray("messages").getString(0);
            } catch (Exception e) {
                errorText = context.getResources().getString(R.string.zepo_add_address_fail);
            }
            b.putString(context.getResources().getString(R.string.add), errorText);
            msg.setData(b);
            replyTo.send(msg);
        } catch (Exception e) {
            // If building or sending the Message throws, the error is reported and the caller
            // receives no reply.
            new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "", getClass().getSimpleName());
        }
    }

    /**
     * A body without a "messages" array, or a failed send, lands in the catch, which reports the
     * error and then sends the generic failure through sendFailure(""). A 2xx body without that
     * array therefore reaches the caller as a failure.
     */
    public void sendSuccess(String message) {

        try {
            Message msg = Message.obtain(null, replyWhat);
            Log.i("appdebug", message);
            String succes_text = new JSONObject(message).getJSONArray("messages").getString(0);
            Bundle b = new Bundle();
            b.putBoolean("REQUEST_STATUS", true);
            b.putString(context.getResources().getString(R.string.add), succes_text);
            b.putString("TAG", context.getResources().getString(R.string.add));
            msg.setData(b);
            replyTo.send(msg);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "",getClass().getSimpleName());
            sendFailure("");
        }
    }
    /**
     * execute() is called with no arguments, and sendAddressRequest does not read params.
     */
    class AddAddressTask extends AsyncTask<String, Void, ApiResponse> {

        @Override
        protected ApiResponse doInBackground(String... params) {
            return sendAddressRequest(params);
        }

        @Override
        protected void onPostExecute(ApiResponse response) {
            processResponse(response);
        }

        /**
         * Returns null if building the JSON, computing the authorization or sending throws.
         * processResponse treats null as a failure.
         */
        protected ApiResponse sendAddressRequest(String... params){
            ApiResponse response=null;
            try {
                String billAddresses= utility.getBill_Addresses();
                // The full URL is the base URL plus the billing-addresses path, but
                // getAuthorization is given only the path.
                String url = utility.getBaseUrl()+billAddresses;
                JSONObject address_json = new JSONObject();
                address_json.put("name", address.getName());
                address_json.put("address", address.getAddress());
                address_json.put("city", address.getCity());
                address_json.put("state", address.getState());
                address_json.put("zip", address.getZip());
                address_json.put("phone",address.getPhone());
                address_json.put("country", address.getCountry());
                JSONObject data_json=new JSONObject();
                // The one address is sent as shippingAddress, with the flag marking billing as the
                // same address.
                data_json.put("shippingAndBillingAddressSame", true);
                data_json.put("shippingAddress", address_json);
                Log.d("appdebug","AddAddress URL "+url);
                final String PUT = "PUT";
                // The method passed to getAuthorization and the one passed to sendRequest are both
                // "PUT" and must stay equal.
                String auth=utility.getAuthorization(PUT,billAddresses);
                response = HttpRequestClient.getInstance(context).sendRequest(url, "application/json", "PUT",auth,data_json.toString());
            } catch (Exception e) {

            }
            return response;
        }

        /**
         * Runs on the UI thread. Any status of 400 or more is a failure carrying the body, and
         * everything below, including 3xx, takes the success path. A null response sends the
         * generic failure text.
         */
        protected void processResponse(ApiResponse response){
            super.onPostExecute(response);
            try {
                if (response != null) {
                    Log.d("appdebug", "AddShippingAddresses response status " + response.getStatusCode());

                    if (response.getStatusCode() >= 400) {
                        sendFailure(response.getBody());
                    } else {
                        sendSuccess(response.getBody());
                    }
                } else {
                    sendFailure("");
                }
            } catch (Exception e) {
                new ErrorReportTask(context, e, AppInfo.instance.getAppName(), "",getClass().getSimpleName());
            }
        }


    }


}
