/*
 * Singleton whose request method and five-argument sendRequest both delegate to the six-argument
 * sendRequest with no extra headers. That method sets the timeouts, Content-Type, an optional
 * Authorization and any extra headers, writes a non-empty body, and wraps the status and UTF-8
 * body in an ApiResponse.
 */
package privaza.android.baselib.network;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import privaza.android.baselib.model.ApiResponse;

/**
 * Blocking JSON client, called from background threads. An error status comes back as a response
 * with the server's body; a timeout comes back as status 408; other failures are thrown.
 */
public class HttpRequestClient {

    /**
     * Milliseconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 30000;
    private static HttpRequestClient instance;

    private HttpRequestClient() {
    }

    public static synchronized HttpRequestClient getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequestClient();
        }
        return instance;
    }

    public ApiResponse request(String url, String contentType, String method, String authorization, String body) throws IOException {
        return sendRequest(url, contentType, method, authorization, body, null);
    }

    public ApiResponse sendRequest(String url, String contentType, String method, String authorization, String body) throws IOException {
        return sendRequest(url, contentType, method, authorization, body, null);
    }

    public ApiResponse sendRequest(String url, String contentType, String method, String authorization, String body,
                                   ContentValues headers) throws IOException {
        // This is opened before the try, so a failure here propagates to the caller without
        // reaching the finally block.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestProperty("Content-Type", contentType);
            // A null or empty token sends no Authorization header at all.
            if (!TextUtils.isEmpty(authorization)) {
                connection.setRequestProperty("Authorization", authorization);
            }
            // These are set after Content-Type and Authorization, so an entry with either name
            // replaces that value.
            if (headers != null) {
                for (String name : headers.keySet()) {
                    connection.setRequestProperty(name, headers.getAsString(name));
                }
            }
            // A null or empty body writes nothing, which is what GET and DELETE calls with no
            // payload need.
            if (!TextUtils.isEmpty(body)) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                try {
                    out.write(body.getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            // For example, a 401 returns ApiResponse(401, serverText). A null error stream gives
            // an empty string.
            int statusCode = connection.getResponseCode();
            byte[] response = AsyncRequestClient.readAll(statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream());
            return new ApiResponse(statusCode, new String(response, "UTF-8"));
        } catch (SocketTimeoutException e) {
            return new ApiResponse(408, "");
        } finally {
            connection.disconnect();
        }
    }
}
