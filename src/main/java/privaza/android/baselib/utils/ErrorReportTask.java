package privaza.android.baselib.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.network.ApiClient;

/**
 * Sends one error report (the exception, app id, api key and the screen tag) to the app-platform
 * server when executed. Building the task sends nothing. A null context, missing ids or no stored
 * base URL are tolerated; the report is then skipped or sent with what is there.
 */
public class ErrorReportTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final Throwable error;
    private final String appId;
    private final String apiKey;
    private final String tag;

    public ErrorReportTask(Context context, Throwable error, String appId, String apiKey, String tag) {
        // The application context is kept so a running report holds no reference to an activity.
        this.context = context != null ? context.getApplicationContext() : null;
        this.error = error;
        this.appId = appId;
        this.apiKey = apiKey;
        this.tag = tag;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            if (context == null) {
                return null;
            }
            // With no stored base URL the report is dropped without sending.
            String baseUrl = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
            if (TextUtils.isEmpty(baseUrl)) {
                return null;
            }
            StringWriter trace = new StringWriter();
            // A null error gives an empty stack trace and the message "null".
            if (error != null) {
                error.printStackTrace(new PrintWriter(trace));
            }
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("tag", tag));
            values.add(new BasicNameValuePair("message", String.valueOf(error)));
            values.add(new BasicNameValuePair("stack_trace", trace.toString()));
            values.add(new BasicNameValuePair("device", Build.MANUFACTURER + " " + Build.MODEL));
            values.add(new BasicNameValuePair("os_version", Build.VERSION.RELEASE));
            values.add(new BasicNameValuePair("code_version", AppInfo.instance.getCodeVersion()));
            // Plain concatenation: a base ending in "/api/" gives "/api/error-report", so the
            // stored URL needs its trailing slash.
            ApiClient.getInstance(context).postRequest(baseUrl + "error-report", values, apiKey, appId);
        } catch (Exception e) {
            // Any failure is logged and swallowed; the report is not retried.
            Log.e("ErrorReportTask", "report not sent", e);
        }
        return null;
    }
}
