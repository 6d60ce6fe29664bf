/*
 * Performs the app's init call and relays its result to a bound Messenger. sendInitRequest sends a
 * GET request carrying identity headers, an install-source header and device identifiers from
 * AnalyticsTracker, and the client then calls onSuccess or onFailure. Each callback posts a
 * Message with what code 1, and its REQUEST_STATUS flag tells the outcome. Exceptions are passed
 * to ErrorReportTask, built with the app id and API key from string resources rather than from the
 * config JSON.
 */
package com.normevo.store823.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.normevo.store823.R;

import org.apache.http.Header;
import org.json.JSONObject;

import privaza.android.baselib.network.AsyncRequestClient;
import privaza.android.baselib.network.ResponseHandler;
import privaza.android.baselib.utils.AnalyticsTracker;
import privaza.android.baselib.utils.AppInfo;
import privaza.android.baselib.utils.ErrorReportTask;

public class InitResponseHandler extends ResponseHandler {

    private JSONObject config;
    private Messenger replyMessenger = null;
    private Context context = null;
    private String accessToken;

    /**
     * Leaves accessToken null, so sendInitRequest omits the code parameter.
     */
    public InitResponseHandler(final Messenger replyMessenger,
                               final Context context, final JSONObject config) {
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.config = config;
    }

    public InitResponseHandler(final Messenger replyMessenger,
                               final Context context, final JSONObject config,
                               final String accessToken) {
        this.replyMessenger = replyMessenger;
        this.context = context;
        this.config = config;
        this.accessToken = accessToken;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        try {
            Message message = Message.obtain(null,
                    1);
            Bundle bundle = new Bundle();
            // A null body still yields a failure reply, but with no RESPONSE entry, so receivers
            // must handle its absence.
            if (responseBody != null) {

                if (!TextUtils.isEmpty(new String(responseBody))) {
                    try {
                        String response = new String(responseBody);
                        Log.d("OnFailure", response);
                        bundle.putString("RESPONSE", response);
                    } catch (final Exception e) {
                        new ErrorReportTask(context, e, context.getResources().getString(R.string.app_id), context.getResources().getString(R.string.api_key), "").execute();
                    }
                } else {
                    // An empty body is replaced by the preview_fail_msg resource, so the receiver
                    // still gets readable text.
                    bundle.putString("RESPONSE", context.getResources().getString(R.string.preview_fail_msg));
                }
            }
            // Set after the body branches, so every failure reply carries false whichever branch
            // ran.
            bundle.putBoolean("REQUEST_STATUS", false);
            message.setData(bundle);
            replyMessenger.send(message);
        } catch (final Exception e) {
            new ErrorReportTask(context, e, context.getResources().getString(R.string.app_id), context.getResources().getString(R.string.api_key), "").execute();
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            String response = new String(responseBody);
            Log.d("InitResponse", response);
            // Unlike onFailure, an empty body sends nothing at all; a null body throws into the
            // catch and is reported.
            if (!TextUtils.isEmpty(response)) {
                Message message = Message.obtain(null,
                        1);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("RESPONSE", response);
                message.setData(bundle);
                replyMessenger.send(message);
            }
        } catch (final Exception e) {
            new ErrorReportTask(context, e, context.getResources().getString(R.string.app_id), context.getResources().getString(R.string.api_key), "").execute();
        }
    }

    public void sendInitRequest() {
        try{
            final AsyncRequestClient client = new AsyncRequestClient(this);
            client.addHeader("Api-Key", config.getString("api_key"));
            client.addHeader("App-Id", config.getString("app_id"));
            client.addHeader("Code-Version", AppInfo.instance.getCodeVersion());
            client.addHeader("Platform", "ANDROID");
            // getInstallerPackageName may return null, for example for sideloaded installs; null
            // and any installer other than the installed_from_google resource both choose
            // source_testing.
            String source = context.getPackageManager().getInstallerPackageName(context.getPackageName());
            if (source != null && source.equals(context.getResources().getString(R.string.installed_from_google))) {
                client.addHeader("Source", context.getResources().getString(R.string.source_store));
            } else {
                client.addHeader("Source", context.getResources().getString(R.string.source_testing));
            }

            // The device token and MAC id are appended as they are, so a null value would appear
            // as the text null in the URL.
            AnalyticsTracker tracker = AnalyticsTracker.getInstance(context);
            String deviceToken = tracker.getDeviceToken();
            String macId = tracker.getMacId();
            String baseUrl = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
            if (!TextUtils.isEmpty(baseUrl)) {

                StringBuilder stringBuilder = new StringBuilder();
                // With base .../api/ and token xyz the URL is
                // .../api/init?code=xyz&device_token=D&mac_id=M; without a token it is
                // .../api/init?device_token=D&mac_id=M. An empty base URL sends no request, and no
                // callback follows.
                if (!TextUtils.isEmpty(accessToken)) {
                    stringBuilder.append(baseUrl);
                    stringBuilder.append("init?code=");
                    stringBuilder.append(accessToken);
                    stringBuilder.append("&device_token=");
                    stringBuilder.append(deviceToken);
                    stringBuilder.append("&mac_id=");
                    stringBuilder.append(macId);
                } else {
                    stringBuilder.append(baseUrl);
                    stringBuilder.append("init?device_token=");
                    stringBuilder.append(deviceToken);
                    stringBuilder.append("&mac_id=");
                    stringBuilder.append(macId);
                }
                client.get(stringBuilder.toString());
            }
        } catch (Exception e) {
            // Covers failures such as a missing api_key or app_id in config, which org.json's
            // getString reports by throwing.
            new ErrorReportTask(context, e, context.getResources().getString(R.string.app_id), context.getResources().getString(R.string.api_key), "").execute();
        }
    }
}
