/*
 * Singleton that sends blocking HTTP requests. postRequest puts the form-encoded params in the
 * body and getRequest appends them to the URL. Both end in execute, which sets the timeouts and
 * fixed headers, writes any body and reads the reply as UTF-8 text. An error status still returns
 * the server's body; only an IOException turns into null.
 */
package privaza.android.baselib.network;

import android.content.Context;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Blocking form client of the feature modules: sends the params form-encoded with the
 * Api-Key, App-Id and Platform headers and returns the response body, or null when no
 * response was obtained. Called from background threads.
 */
public class ApiClient {

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30000;
    private static ApiClient instance;

    private ApiClient() {
    }

    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public String postRequest(String url, List<? extends NameValuePair> params, String apiKey, String appId) {
        // The params are encoded as UTF-8, and the resulting non-null body makes execute open an
        // output stream and send the form content type.
        return execute(url, "POST", URLEncodedUtils.format(params, "UTF-8"), apiKey, appId);
    }

    /** The params go in the query string, unless the URL already carries one. */
    public String getRequest(String url, List<? extends NameValuePair> params, String apiKey, String appId) {
        // For example, "base/x" with a=1 becomes "base/x?a=1". With "base/x?b=2" the URL is sent
        // unchanged and the params are dropped.
        if (!url.contains("?") && params != null && !params.isEmpty()) {
            url = url + "?" + URLEncodedUtils.format(params, "UTF-8");
        }
        return execute(url, "GET", null, apiKey, appId);
    }

    public String readResponse(DataInputStream in) throws IOException {
        // readAll reads the stream to its end and closes it, so the caller must not reuse the
        // stream.
        return new String(AsyncRequestClient.readAll(in), "UTF-8");
    }

    private String execute(String url, String method, String body, String apiKey, String appId) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Platform", "ANDROID");
            connection.setRequestProperty("Api-Key", apiKey);
            connection.setRequestProperty("App-Id", appId);
            // For GET the body is null, so no output stream is opened and no Content-Type is sent.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            // getResponseCode performs the request. For 400 and above the error stream is read, so
            // the server's error text is returned rather than null. A null error stream gives "".
            int statusCode = connection.getResponseCode();
            return new String(AsyncRequestClient.readAll(statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream()), "UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
