/*
 * Sends one HTTP POST per call and returns the answer text through RequestCallback. post only
 * queues a task on a shared pool and returns at once. The task builds the URL, writes the body as
 * UTF-8 and reads a 200 answer fully into a string. It then calls onRequestOk with that text or,
 * for an IOException or any other status, onRequestError.
 */
package com.valrera.android.xsbusi.network;

import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.XSBusi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * POSTs JSON to the business server (the string resource server_url joined with the action). The
 * request runs on a background thread, and the callback is answered on that thread.
 */
public class HttpRequestHelper {
    /**
     * Four threads are shared by every caller, so at most four requests run at once and later ones
     * wait in the pool's queue.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(4);

    public interface RequestCallback {
        void onRequestOk(String data);

        void onRequestError();
    }

    public static void post(String action, String body, RequestCallback callback) {
        executor.execute(() -> {
            String text = null;
            try {
                String server = XSBusi.context.getString(R.string.server_url);
                // Only a doubled slash is removed; none is added. If the server lacks a trailing
                // slash, the action must bring the leading one.
                if (server.endsWith("/") && action.startsWith("/")) {
                    server = server.substring(0, server.length() - 1);
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(server + action).openConnection();
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // Connect and read each allow 10 s; a timeout raises an IOException and so ends in
                // onRequestError.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
                // Only status 200 sets text. Any other status, even one with a body, leaves text
                // null and leads to onRequestError.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[4096];
                        int n;
                        // Copies the stream in 4096-byte chunks until read returns -1 at its end.
                        while ((n = in.read(buffer)) != -1) {
                            bytes.write(buffer, 0, n);
                        }
                        // An empty 200 body gives "", which is not null and so goes to
                        // onRequestOk.
                        text = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                    }
                }
                connection.disconnect();
            } catch (IOException e) {
            }
            // Outside the try, so an exception thrown by the callback is not taken for a failed
            // request.
            if (text != null) {
                callback.onRequestOk(text);
            } else {
                callback.onRequestError();
            }
        });
    }
}
