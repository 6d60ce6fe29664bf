/*
 * Collects headers and a timeout on the instance. Each get() snapshots them and runs the request
 * on a shared cached thread pool. The worker reads the body, taking the error body for statuses of
 * 400 and up, gathers the response headers, and hands everything to ResponseHandler.sendResult,
 * which delivers on the handler's thread. A timeout is reported as status 408 and any other
 * exception as status 0, both with a null body.
 */
package privaza.android.baselib.network;

import android.text.TextUtils;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Async GET client: runs the request on a worker thread and reports through the ResponseHandler.
 * Building the client sends nothing; the URL is used as given.
 */
public class AsyncRequestClient {

    /**
     * One pool for all instances. It creates threads as needed and reuses idle ones, so parallel
     * get calls do not queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final ResponseHandler responseHandler;
    /**
     * Insertion order is kept, so headers are set in the order they were added. Adding a name
     * again replaces its earlier value.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private int timeout = 30000;

    public AsyncRequestClient(ResponseHandler responseHandler) {
        this.responseHandler = responseHandler;
    }

    /**
     * Null or empty removes the header instead of sending an empty Authorization value.
     */
    public void setAuthorization(String authorization) {
        if (TextUtils.isEmpty(authorization)) {
            headers.remove("Authorization");
        } else {
            headers.put("Authorization", authorization);
        }
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void get(final String url) {
        // These copies are taken on the calling thread. Header or timeout changes made after get()
        // returns do not affect this request, and the worker never reads the live map.
        final Map<String, String> requestHeaders = new LinkedHashMap<String, String>(headers);
        final int requestTimeout = timeout;
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(requestTimeout);
                    connection.setReadTimeout(requestTimeout);
                    for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                    // For example, a 404 posts sendResult(404, headers, errorBody, null), which
                    // reaches onFailure.
                    int statusCode = connection.getResponseCode();
                    InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    byte[] body = readAll(in);
                    responseHandler.sendResult(statusCode, responseHeaders(connection), body, null);
                } catch (SocketTimeoutException e) {
                    responseHandler.sendResult(408, new Header[0], null, e);
                } catch (Exception e) {
                    responseHandler.sendResult(0, new Header[0], null, e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Package-private because the blocking clients use it too. A null stream yields an empty
     * array, and the stream is closed even when a read fails.
     */
    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (in == null) {
            return out.toByteArray();
        }
        try {
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return out.toByteArray();
    }

    private static Header[] responseHeaders(HttpURLConnection connection) {
        List<Header> list = new ArrayList<Header>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection files the status line under a null key, so it is skipped. A header
            // with several values becomes one Header per value.
            if (entry.getKey() == null) {
                continue;
            }
            for (String value : entry.getValue()) {
                list.add(new BasicHeader(entry.getKey(), value));
            }
        }
        return list.toArray(new Header[list.size()]);
    }
}
