/*
 * Fetches the list of states for one country and reports the outcome to a caller through a
 * Messenger. fetchStates builds a path from the country's id and computes an authorization header
 * over that relative path. It then adds the base URL and starts an asynchronous GET, whose client
 * calls back onSuccess or onFailure on this same object. Each callback sends one Message carrying
 * the constructor's what value, with REQUEST_STATUS and a TAG read from the states string
 * resource. A parse or send error in onSuccess is passed on to onFailure, so the caller still gets
 * a failure reply.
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

import privaza.android.baselib.model.FeatureField;
import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;

public class GetStatesHandler extends ResponseHandler {
    private Messenger replyMessenger = null;
    private Context context = null;
    private int what;
    private Utility utility;
    private FeatureField country;

    public GetStatesHandler(int what, Messenger replyMessenger, Context context, FeatureField country) {
        this.what = what;
        this.replyMessenger = replyMessenger;
        this.context = context;
        utility = Utility.getInstance(this.context);
        this.country = country;
    }

    public void fetchStates() {

        AsyncRequestClient client = new AsyncRequestClient(this);
        String url = utility.getAllStatesList(country.getId());
        // The order matters here: the authorization is computed from the relative path, and only
        // afterwards is url replaced by the absolute address passed to get.
        String auth = utility.getAuthorization("GET", url);
        client.setAuthorization(auth);
        url = utility.getBaseUrl() + url;
        client.get(url);

    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        Log.i("zepo", "Failed to get states");
        Message msg = Message.obtain(null, what);
        Bundle outBundle = new Bundle();
        outBundle.putBoolean("REQUEST_STATUS", false);
        // The failure Bundle has a TAG but no list, so a receiver should check REQUEST_STATUS
        // before reading the states key.
        outBundle.putString("TAG", context.getResources().getString(R2.Strings.states));
        msg.setData(outBundle);

        try {
            replyMessenger.send(msg);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppInfo.current.getAppName(), "", getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {

            Message msg = Message.obtain(null, what);
            Bundle outBundle = new Bundle();


            // Uses the platform default charset; the body must be a top-level JSON array, else
            // parsing throws and the failure reply is sent.
            String response = new String(responseBody);
            Log.d("appdebug", "GetStatesHandler response \n" + response);
            JSONArray jArray = new JSONArray(response);


            int n = jArray.length();
            ArrayList<FeatureField> states = new ArrayList<>();
            // Each element must be a JSON object, because getJSONObject throws otherwise and the
            // failure reply is sent. A missing id or name becomes an empty string through
            // optString. For example, a body of [] gives n = 0 and a success reply with an empty
            // list.
            for (int i = 0; i < n; i++) {

                FeatureField state = new FeatureField();
                JSONObject jsonObject = jArray.getJSONObject(i);

                state.setId(jsonObject.optString("id"));
                state.setName(jsonObject.optString("name"));

                states.add(state);
            }

            outBundle.putString("TAG", context.getResources().getString(R2.Strings.states));
            outBundle.putBoolean("REQUEST_STATUS", true);
            // The list is stored under a key equal to the states string resource, which is the
            // same text sent as the TAG value.
            outBundle.putSerializable(context.getResources().getString(R2.Strings.states), states);
            msg.setData(outBundle);


            replyMessenger.send(msg);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppInfo.current.getAppName(), "", getClass().getSimpleName()).execute();
            // The caught exception is passed on as error. If it was replyMessenger.send that
            // threw, the send is tried once more, this time with the failure Bundle.
            onFailure(statusCode, headers, responseBody, e);
        }
    }

}
