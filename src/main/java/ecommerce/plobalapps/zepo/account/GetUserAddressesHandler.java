/*
 * Loads the addresses returned by the shipping-addresses endpoint and hands them back as a list of
 * DeliveryAddress objects through a Messenger. fetchAddresses computes the authorization over the
 * relative path, adds the base URL and starts an asynchronous GET. Its callbacks land in onSuccess
 * or onFailure on this object. onSuccess maps each element of the response's list array field by
 * field, then sends a Message with REQUEST_STATUS true and a TAG from the list string resource,
 * with the list stored under that same key. An exception while parsing or sending is reported and
 * turned into a failure reply with REQUEST_STATUS false and no TAG.
 */
package ecommerce.plobalapps.zepo.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import ecommerce.plobalapps.zepo.R2;
import ecommerce.plobalapps.zepo.common.Utility;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.DeliveryAddress;
import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;

public class GetUserAddressesHandler extends ResponseHandler {

    private Messenger replyMessenger = null;
    private Context context = null;
    private int what;
    private Utility utility;

    public GetUserAddressesHandler(int what, Messenger replyMessenger, Context context) {
        this.what = what;
        this.replyMessenger = replyMessenger;
        this.context = context;
        utility = Utility.getInstance(this.context);
    }


    public void fetchAddresses() {
        try {

            AsyncRequestClient client = new AsyncRequestClient(this);
            String url = utility.getShipping_Addresses();
            // url keeps the relative path, so the authorization below is computed over it, while
            // baseUrl holds the absolute address that is actually requested.
            String baseUrl = utility.getBaseUrl() + url;
            String auth = utility.getAuthorization("GET", url);
            client.setAuthorization(auth);
            client.get(baseUrl);
        } catch (Exception e) {
            new ErrorReportTask(context, e, "zepo", "", getClass().getSimpleName());
        }

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        Log.i("zepo", "Failed to Fetch Shipping address");
        Message msg = Message.obtain(null, what);
        Bundle bundle = new Bundle();
        // Unlike the success reply, this Bundle holds only REQUEST_STATUS, with no TAG and no
        // list.
        bundle.putBoolean("REQUEST_STATUS", false);
        msg.setData(bundle);
        try {
            replyMessenger.send(msg);
        } catch (Exception exception) {
            new ErrorReportTask(context, exception, AppInfo.current.getAppName(), "", getClass().getSimpleName());
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {
            Message msg = Message.obtain(null, what);

            String strResponse = new String(response);
            Log.d("appdebug", "GetUserAddressesHandler response received");
            JSONObject jResponse = new JSONObject(strResponse);

            // The response must be an object holding a "list" array; any other shape throws, and
            // the catch sends the failure reply.
            JSONArray jArray = jResponse.getJSONArray("list");
            ArrayList<DeliveryAddress> listAddress = new ArrayList<>();
            int n = jArray.length();

            // A field missing from an element becomes an empty string through optString. An
            // element that is not an object throws, and the whole reply becomes a failure. An
            // empty list array gives n = 0 and a success reply with an empty list.
            for (int i = 0; i < n; i++) {
                JSONObject jsonObject = jArray.getJSONObject(i);
                DeliveryAddress address = new DeliveryAddress();
                address.setId(jsonObject.optString("id"));
                address.setName(jsonObject.optString("name"));
                address.setAddress(jsonObject.optString("address"));
                address.setCity(jsonObject.optString("city"));
                address.setLandmark(jsonObject.optString("landmark"));
                address.setState(jsonObject.optString("state"));
                address.setZip(jsonObject.optString("zip"));
                address.setPhone(jsonObject.optString("phone"));
                address.setCountry(jsonObject.optString("country"));
                listAddress.add(address);

            }
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", context.getString(R2.Strings.list));
            // The key is the same list string resource that was put as the TAG, so receivers read
            // the addresses with the TAG value.
            bundle.putSerializable(context.getResources().getString(R2.Strings.list), listAddress);
            msg.setData(bundle);
            replyMessenger.send(msg);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppInfo.current.getAppName(), "", getClass().getSimpleName());
            // The caught exception is passed to onFailure, which sends REQUEST_STATUS false, so a
            // malformed body still produces a reply.
            onFailure(statusCode, headers, response, e);
        }
    }
}
