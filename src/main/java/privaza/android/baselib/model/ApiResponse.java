package privaza.android.baselib.model;

/** Status code and body of one finished HTTP request. */
public class ApiResponse {

    /**
     * Final: a response never changes once built, whatever the status code.
     */
    private final int statusCode;
    private final String body;

    public ApiResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getBody() {
        return body;
    }
}
