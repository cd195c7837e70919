/*
 * Checks for an active network and sends name/value pairs as a URL-encoded form POST, returning
 * the raw response body. post blocks on network I/O for up to its timeouts, so it has to run off
 * the main thread.
 */
package com.cyleno.adevents;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cyleno.common.android.IoUtils;

import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Connectivity check and form upload for the events handler.
 */
class NetworkUtil {

    boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is up, and that case counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * POSTs the form as application/x-www-form-urlencoded.
     *
     * @return the response body
     */
    byte[] post(String url, List<NameValuePair> form) throws IOException {
        StringBuilder body = new StringBuilder();
        for (NameValuePair pair : form) {
            // The separator goes before every pair except the first: [(a,1),(b,"x y")] gives
            // "a=1&b=x+y".
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            // Each timeout is 20 seconds; reaching one throws SocketTimeoutException out of post.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = conn.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For 4xx and 5xx statuses, getInputStream throws an IOException, so error responses
            // reach the caller as exceptions rather than as bodies.
            return IoUtils.readBytes(conn.getInputStream(), new byte[1024]);
        } finally {
            // Runs even when the write or the read throws, so the connection is released on every
            // path.
            conn.disconnect();
        }
    }
}
