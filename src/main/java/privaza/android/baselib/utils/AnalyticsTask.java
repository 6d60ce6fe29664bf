/*
 * AsyncTask that, in the background, builds a form from its constructor values plus the stored mac
 * id and posts it with ApiClient to the stored base URL. It returns nothing and ignores the reply.
 */
package privaza.android.baselib.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.network.ApiClient;

/** Posts one feature-level analytics hit (feature id, action, status) to the app-platform server. */
public class AnalyticsTask extends AsyncTask<String, Void, Void> {

    private final Context context;
    private final String appFeatureId;
    private final String action;
    private final String status;
    private final String apiKey;
    private final String appId;

    public AnalyticsTask(Context context, String appFeatureId, String action, String status, String apiKey, String appId) {
        // Only the application context is kept, so a task still running holds no Activity.
        this.context = context.getApplicationContext();
        this.appFeatureId = appFeatureId;
        this.action = action;
        this.status = status;
        this.apiKey = apiKey;
        this.appId = appId;
    }

    @Override
    protected Void doInBackground(String... params) {
        try {
            String baseUrl = context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).getString("base_url", "");
            // With no base URL stored, nothing is sent.
            if (TextUtils.isEmpty(baseUrl)) {
                return null;
            }
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("app_feature_id", appFeatureId));
            values.add(new BasicNameValuePair("action", action));
            values.add(new BasicNameValuePair("status", status));
            // This is "" until setMacId has stored a value.
            values.add(new BasicNameValuePair("mac_id", AnalyticsTracker.getInstance(context).getMacId()));
            // The path is appended with no separator, so the stored base must end with "/": "X/"
            // gives "X/feature-analytics".
            ApiClient.getInstance(context).postRequest(baseUrl + "feature-analytics", values, apiKey, appId);
        } catch (Exception e) {
            Log.e("AnalyticsTask", "analytics not sent", e);
        }
        return null;
    }
}
