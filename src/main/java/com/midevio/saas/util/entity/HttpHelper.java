/*
 * Sends a form-encoded POST and returns the response body as UTF-8 text. It blocks the calling
 * thread until the exchange ends or a 10-second connect or read timeout fires.
 */
package com.midevio.saas.util.entity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class HttpHelper {

    /**
     * 以表单方式POST，返回应答内容
     */
    public static String post(String url, List<KeyValue> params) throws IOException {
        // Builds key=value pairs joined by '&', with each side URL-encoded as UTF-8; an empty list
        // sends an empty body.
        StringBuilder form = new StringBuilder();
        for (KeyValue param : params) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            // Any status other than 200, including 201 or 204, becomes an IOException naming the
            // code and url.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + url);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Copies the body in 4 KB chunks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } finally {
            // Runs after success or any exception, so the connection is released either way.
            connection.disconnect();
        }
    }
}
