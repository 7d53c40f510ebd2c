package net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import app.http.result.HttpResult;

/** Sends an ApiRequest over HttpURLConnection and hands back the status and body. */
public final class RequestExecutor {
    private static final int TIMEOUT_MS = 15000;
    private final ApiRequest request;

    private RequestExecutor(ApiRequest request) {
        this.request = request;
    }

    public static RequestExecutor of(ApiRequest request) {
        return new RequestExecutor(request);
    }

    public static HttpResult execute(ApiRequest request) {
        return of(request).execute();
    }

    /** Never throws: a failure gives a result with code -1 and the error as its message. */
    public HttpResult execute() {
        HttpURLConnection connection = null;
        try {
            boolean post = "POST".equalsIgnoreCase(request.getMethod());
            String url = request.getUrl();
            if (!post && !request.getParams().isEmpty()) {
                url = url + (url.contains("?") ? "&" : "?") + query(request.getParams());
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(post ? "POST" : "GET");
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            if (post) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            return new HttpResult(code, read(in), null);
        } catch (Exception e) {
            return new HttpResult(-1, "", e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String query(Map<String, Object> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        return builder.toString();
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
