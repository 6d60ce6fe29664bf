package privaza.android.baselib.network;

import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;

/**
 * Callback base of the async requests. The callbacks are posted to the Looper of the thread that
 * created the handler, or to the main Looper when that thread has none. Both are no-ops by default.
 */
public abstract class ResponseHandler {

    private final Handler handler;

    public ResponseHandler() {
        // Read at construction: a handler built on a worker thread without a Looper delivers on
        // the main thread.
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    }

    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
    }

    /** Delivers a finished request: 2xx to onSuccess, anything else (or an error) to onFailure. */
    void sendResult(final int statusCode, final Header[] headers, final byte[] responseBody, final Throwable error) {
        // Callbacks always run on the handler's thread, never on the worker thread that ran the
        // request.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (error == null && statusCode >= 200 && statusCode < 300) {
                    // onSuccess never gets a null body; a missing body becomes an empty array.
                    onSuccess(statusCode, headers, responseBody != null ? responseBody : new byte[0]);
                } else {
                    onFailure(statusCode, headers, responseBody, error);
                }
            }
        });
    }
}
