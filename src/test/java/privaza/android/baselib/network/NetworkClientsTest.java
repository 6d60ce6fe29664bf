/*
 * Tests the network clients' shared rules, each against a real local socket. An error status
 * returns an ApiResponse holding the server's body. An unanswered request times out as 408. An
 * empty Authorization value sends no header, on both the blocking and the async client. A port
 * nobody listens on gives a null result.
 */
package privaza.android.baselib.network;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.Header;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import com.normevo.store823.AppTestBase;

import privaza.android.baselib.model.ApiResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the requests rest on: an error status comes back as a response with the server's
 * body, a timeout as status 408, and the Authorization header goes out only when not empty.
 */
public class NetworkClientsTest extends AppTestBase {

    @Test
    public void errorStatusComesBackWithItsBody() throws Exception {
        // Calling the base-URL fetch endpoint without its parameters makes the server answer 400.
        // The client returns that status and body instead of throwing.
        ApiResponse response = HttpRequestClient.getInstance(context())
                .sendRequest(server.getBaseUrlFetchUrl(), "application/json", "GET", "", null);
        assertEquals(400, response.getStatusCode());
        assertTrue(response.getBody().contains("app_id and api_version are required"));
    }

    @Test
    public void timeoutComesBackAs408() throws Exception {
        // The socket listens but never accepts or answers, so the request connects and then waits
        // until the client's timeout.
        ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // A one-element array so the anonymous handler can write the result. -1 means no failure
        // has arrived yet.
        final int[] status = {-1};
        AsyncRequestClient client = new AsyncRequestClient(new ResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                status[0] = statusCode;
            }
        });
        // Kept at 300 ms so the timeout fires quickly.
        client.setTimeout(300);
        // The timeout is reported to onFailure as status 408, not as a thrown error.
        client.get("http://127.0.0.1:" + silent.getLocalPort() + "/");
        waitFor("the timeout", () -> status[0] != -1);
        silent.close();
        assertEquals(408, status[0]);
    }

    @Test
    public void authorizationGoesOutOnlyWhenNotEmpty() throws Exception {
        final List<String> seen = new ArrayList<String>();
        HttpServer echo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Records each request's Authorization header. String.valueOf turns a missing header into
        // the text "null".
        echo.createContext("/", exchange -> {
            seen.add(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
            // A length of -1 sends the 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        echo.start();
        try {
            String url = "http://127.0.0.1:" + echo.getAddress().getPort() + "/";
            HttpRequestClient.getInstance(context()).sendRequest(url, "application/json", "GET", "HMAC a:b", null);
            // Same request, but with an empty value for the header.
            HttpRequestClient.getInstance(context()).sendRequest(url, "application/json", "GET", "", null);
            AsyncRequestClient client = new AsyncRequestClient(new ResponseHandler() {
            });
            client.setAuthorization("HMAC a:b");
            // An empty value set after a non-empty one must remove the header, not keep "HMAC
            // a:b".
            client.setAuthorization("");
            client.get(url);
            // The two blocking requests have already finished. Only the async one needs waiting
            // for.
            waitFor("the async request", () -> seen.size() == 3);
        } finally {
            echo.stop(0);
        }
        assertEquals("HMAC a:b", seen.get(0));
        // "null" means the header was absent, not sent empty.
        assertEquals("null", seen.get(1));
        assertEquals("null", seen.get(2));
    }

    @Test
    public void unreachableServerGivesNoBody() throws Exception {
        // Binds a free port and closes it at once, so the connection is refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        // postRequest answers null, not an empty body, when the server cannot be reached.
        assertNull(ApiClient.getInstance(context()).postRequest("http://127.0.0.1:" + port + "/feed",
                new ArrayList<org.apache.http.NameValuePair>(), "key", "823"));
    }
}
