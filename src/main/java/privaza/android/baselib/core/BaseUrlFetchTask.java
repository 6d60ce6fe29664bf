/*
 * An AsyncTask whose background step builds the config request, reads the reply through ApiClient
 * and saves the base URL, while onPreExecute and onPostExecute run on the main thread and report
 * the start and the outcome to the listener. Both outcomes return an Object from doInBackground,
 * so the failed flag carries which one it was.
 */
package privaza.android.baselib.core;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import privaza.android.baselib.R;
import privaza.android.baselib.listeners.TaskListener;
import privaza.android.baselib.network.ApiClient;

/**
 * Fetches the app's backend base URL for (appId, apiVersion) from the config address held in the
 * string resource base_url_fetch_url, stores it in "BaseUrlPreference"/"base_url" and reports to
 * the listener (which may be null): onTaskCompleted(baseUrl) or onTaskFailed(error).
 * The config server answers JSON {"base_url": "..."}.
 */
public class BaseUrlFetchTask extends AsyncTask<String, Void, Object> {

    private final Context context;
    private final String appId;
    private final String apiVersion;
    private final TaskListener listener;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask runs these in that order and
     * makes the background write visible. An instance executes only once, so the flag is never
     * reset.
     */
    private boolean failed;

    public BaseUrlFetchTask(Context context, String appId, String apiVersion, TaskListener listener) {
        // Only the application context is kept, so the task holds no activity while the request
        // runs.
        this.context = context.getApplicationContext();
        this.appId = appId;
        this.apiVersion = apiVersion;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onTaskStarted();
        }
    }

    @Override
    protected Object doInBackground(String... params) {
        HttpURLConnection connection = null;
        try {
            // The Uri builder encodes appId and apiVersion as the query parameters app_id and
            // api_version.
            String url = Uri.parse(context.getString(R.string.base_url_fetch_url)).buildUpon()
                    .appendQueryParameter("app_id", appId)
                    .appendQueryParameter("api_version", apiVersion)
                    .build().toString();
            connection = (HttpURLConnection) new URL(url).openConnection();
            // A connect or read that takes longer than 30 s throws, and the catch below reports it
            // as a failure.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("App-Id", appId);
            connection.setRequestProperty("Platform", "ANDROID");
            String response = ApiClient.getInstance(context).readResponse(new DataInputStream(connection.getInputStream()));
            // getString throws when the key is missing, which ends up in the catch. An empty value
            // instead takes the branch below, which returns the raw reply.
            String baseUrl = new JSONObject(response).getString("base_url");
            if (TextUtils.isEmpty(baseUrl)) {
                failed = true;
                return response;
            }
            // commit writes at once, which is fine off the main thread, so the URL is stored
            // before onTaskCompleted runs.
            context.getSharedPreferences("BaseUrlPreference", Context.MODE_PRIVATE).edit().putString("base_url", baseUrl).commit();
            return baseUrl;
        } catch (Exception e) {
            failed = true;
            return e;
        } finally {
            // connection stays null when the failure comes before openConnection, for example on a
            // malformed URL.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        if (listener == null) {
            return;
        }
        // On success result is the base URL String. On failure it is the raw reply String or the
        // caught Exception.
        if (failed) {
            listener.onTaskFailed(result);
        } else {
            listener.onTaskCompleted(result);
        }
    }
}
