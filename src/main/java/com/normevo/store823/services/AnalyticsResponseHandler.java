/*
 * Fetches analytics data and relays the result to a bound Messenger. sendRequest builds a GET
 * request with identifying headers from the config JSON and a base URL stored in shared
 * preferences, and the client reports back through this handler's callbacks. Both callbacks post a
 * Message with what code 41, and its REQUEST_STATUS flag tells success from failure. A successful
 * body is also cached in the package's own preferences.
 */
package com.normevo.store823.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.Header;
import org.json.JSONObject;

import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;
import privaza.android.baselib.utils.AppInfo;

public class AnalyticsResponseHandler extends ResponseHandler {

    private JSONObject config;
    private Messenger replyMessenger = null;
    private Context context = null;
    private String accessToken;

    /**
     * Leaves accessToken null, so sendRequest requests the plain analytics path.
     */
    public AnalyticsResponseHandler(final Messenger replyMessenger,
                                    final Context context, final JSONObject config) {
        this.config = config;
        this.replyMessenger = replyMessenger;
        this.context = context;
    }

    public AnalyticsResponseHandler(final Messenger replyMessenger,
                                    final Context context, final JSONObject config,
                                    final String accessToken) {
        this.config = config;
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.accessToken = accessToken;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // With no body nothing is sent, so the receiver gets no reply for such failures.
        if (responseBody != null) {
            try {
                String response = new String(responseBody);
                Log.d("OnFailure", response);
                Message message = Message.obtain(null,
                        41);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putString("RESPONSE", response);
                message.setData(bundle);
                replyMessenger.send(message);
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String response = new String(responseBody);
            Log.d("Analytics", response);
            // An empty body sends no reply and caches nothing; a null body throws into the catch
            // below.
            if (!TextUtils.isEmpty(response)) {
                Message message = Message.obtain(null,
                        41);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("RESPONSE", response);
                // commit() writes synchronously before the reply is sent, so a receiver that reads
                // GOOGLE_ANALYTICS_RESPONSE after the reply arrives sees the new value.
                context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit().putString("GOOGLE_ANALYTICS_RESPONSE", response).commit();
                message.setData(bundle);
                replyMessenger.send(message);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    public void sendRequest() {
        try {
            final AsyncRequestClient client = new AsyncRequestClient(this);
            // getString throws if the key is absent, and the empty catch below then drops the
            // request with no callback at all.
            client.addHeader("Api-Key", config.getString("api_key"));
            client.addHeader("App-Id", config.getString("app_id"));
            client.addHeader("Code-Version", AppInfo.instance.getCodeVersion());
            client.addHeader("Platform", "ANDROID");
            String baseUrl = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
            // The base URL is joined with no separator, so it must end in '/': a base of .../v1/
            // with token abc gives .../v1/analytics?analytics_access_token=abc. An empty base
            // sends nothing.
            if(!TextUtils.isEmpty(baseUrl)){
                StringBuilder stringBuilder = new StringBuilder();
                if(!TextUtils.isEmpty(accessToken)){
                    stringBuilder.append(baseUrl);
                    stringBuilder.append("analytics?analytics_access_token=");
                    stringBuilder.append(accessToken);
                } else {
                    stringBuilder.append(baseUrl);
                    stringBuilder.append("analytics");
                }
                client.get(stringBuilder.toString());
            }
        } catch (final Exception e) {
        }
    }

}
