package app.http.result;

/** What a request got back: the HTTP status (-1 when it never got through) and the body text. */
public class HttpResult {
    private final int code;
    private final String json;
    private final String error;

    public HttpResult(int code, String json, String error) {
        this.code = code;
        this.json = json == null ? "" : json;
        this.error = error;
    }

    public int getCode() {
        return code;
    }

    public String getJson() {
        return json;
    }

    public boolean isOk() {
        return code >= 200 && code < 300;
    }

    @Override
    public String toString() {
        return "HttpResult{code=" + code + (error != null ? ", error=" + error : "") + ", body=" + json + "}";
    }
}
