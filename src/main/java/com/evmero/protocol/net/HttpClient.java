/*
 * Sends form-encoded POST requests to a shared base address and reports each outcome on a fresh
 * thread. post fixes the URL at once, then the worker encodes params, writes them, reads the body
 * and calls back with the status and text. setBaseUrl must run first, or the URL begins with the
 * text null. The callback runs on the worker thread, not the caller's.
 */
package com.evmero.protocol.net;

import com.evmero.protocol.util.VPLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * SDK 后台接口的 HTTP 客户端：表单 POST 到 baseUrl + 相对路径，在后台线程中执行，结果回调 (code, body)。
 * 网络错误时 code 为 -1，body 为错误信息。
 */
public class HttpClient {
    /** 后台地址，由应用设置（应用自己的后台地址） */
    private static volatile String baseUrl;

    private final boolean debug;

    public interface HttpCallback {
        void onResponse(int code, String body);
    }

    /** debug 为 true 时记录请求与回复 */
    public HttpClient(boolean debug) {
        this.debug = debug;
    }

    public static void setBaseUrl(String url) {
        // Adds a trailing slash if absent, so paths join as base/path; a null url throws
        // NullPointerException.
        baseUrl = url.endsWith("/") ? url : url + "/";
    }

    public void post(final String path, final Map<String, String> params, final HttpCallback callback) {
        // Read on the calling thread, so a later setBaseUrl does not change a request already
        // started.
        final String url = baseUrl + path;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                String body;
                try {
                    StringBuilder form = new StringBuilder();
                    // Values go through String.valueOf, so a null value is sent as the text null.
                    // An empty map sends an empty body.
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    try {
                        conn.setRequestMethod("POST");
                        conn.setConnectTimeout(15000);
                        conn.setReadTimeout(15000);
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
                        }
                        code = conn.getResponseCode();
                        // Statuses of 400 and above read the error stream, which can be null; a
                        // null stream gives an empty body.
                        InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
                        body = in == null ? "" : read(in);
                    } finally {
                        conn.disconnect();
                    }
                } catch (IOException e) {
                    // A connection or stream failure reports -1 with the exception message, and
                    // String.valueOf turns a missing message into the text null.
                    code = -1;
                    body = String.valueOf(e.getMessage());
                }
                if (debug) {
                    VPLogger.i("POST " + url + " -> " + code + " " + body);
                }
                // Reached both after a response and after an IOException, so the callback fires
                // once in either case.
                callback.onResponse(code, body);
            }
        }).start();
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // Loops until read returns a non-positive count. The bytes are decoded as UTF-8 only
            // at the end, so multibyte characters split across chunks stay intact.
            for (int n; (n = input.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
