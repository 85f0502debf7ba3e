package com.pelravo.disciple;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * One HTTP request to a JSON API, shared by the API clients. A non-2xx answer throws an
 * IOException carrying the server's message.
 */
class APIRequest {

    static final String DEFAULT_BASE_URL = "http://localhost:8088/";

    private final String mBaseUrl;

    /**
     * @param baseUrl ends with "/"; paths are appended to it.
     */
    APIRequest(String baseUrl) {
        mBaseUrl = baseUrl;
    }

    /**
     * @param token sent as a Bearer token when not null.
     * @param body  sent as JSON when not null.
     * @return the answer's body.
     */
    String send(String method, String path, String token, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mBaseUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setRequestProperty("Accept", "application/json");
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }

            int status = connection.getResponseCode();
            if (status / 100 != 2) {
                String message = "HTTP " + status;
                try {
                    message = new JSONObject(read(connection.getErrorStream())).optString("message", message);
                } catch (JSONException e) {
                    // No JSON error body: the status has to do.
                }
                throw new IOException(message);
            }
            return read(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try (InputStream input = in) {
            for (int count; (count = input.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, count);
            }
        }
        return bytes.toString("UTF-8");
    }
}
