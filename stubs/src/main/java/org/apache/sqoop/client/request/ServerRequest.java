/*
 * Part of the stand-in for the Sqoop client library (outside code that can't be had): sends one
 * JSON request over HTTP(S) to the Loader server and gives back the parsed JSON answer. An error
 * answer is thrown as SqoopException with the server's message.
 */
package org.apache.sqoop.client.request;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.apache.sqoop.common.ErrorCode;
import org.apache.sqoop.common.SqoopException;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public final class ServerRequest {
    /** Errors of the client's exchange with the server. */
    public enum ClientError implements ErrorCode {
        SERVER_ERROR("The server refused the request"),
        CONNECTION_FAILURE("Failed to talk to the server");

        private final String message;

        ClientError(String message) {
            this.message = message;
        }

        @Override
        public String getCode() {
            return name();
        }

        @Override
        public String getMessage() {
            return message;
        }
    }

    private ServerRequest() {
    }

    public static Object send(String method, String url, Object body) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(JSONValue.toJSONString(body).getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            Object answer;
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                answer = JSONValue.parse(reader);
            }
            if (code >= 400) {
                throw new SqoopException(ClientError.SERVER_ERROR,
                        code + " " + ((JSONObject) answer).get("message"));
            }
            return answer;
        } catch (IOException e) {
            throw new SqoopException(ClientError.CONNECTION_FAILURE, url, e);
        }
    }
}
