/*
 * Makes plain URL requests that can carry a referer header: one reads the Last-Modified time and
 * one reads the response body as a String.
 */
package com.ixneren.common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class NetworkUtils {
    /**
     * A missing Last-Modified header makes getLastModified return 0. This method maps that to
     * Long.MAX_VALUE, so an unknown time compares as newer than any real one.
     */
    public static long lastModified(String urlString, String referrer) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        if (referrer != null) {
            conn.addRequestProperty("referer", referrer);
        }

        long lastModified = conn.getLastModified();
        conn.disconnect();

        return lastModified != 0 ? lastModified : Long.MAX_VALUE;

    }

    /**
     * The timeouts are in milliseconds, as URLConnection expects. The stream is closed in finally,
     * even when FileUtils.readString throws.
     */
    public static String downloadString(String urlString, String referrer, int timeout, int connectionTimeout, byte[] buffer) throws IOException {
        URL url = new URL(urlString);
        URLConnection connection = url.openConnection();
        connection.setReadTimeout(timeout);
        connection.setConnectTimeout(connectionTimeout);
        if (referrer != null) {
            connection.addRequestProperty("referer", referrer);
        }

        InputStream inputStream = connection.getInputStream();
        try {
            return FileUtils.readString(inputStream, buffer);
        } finally {
            inputStream.close();
        }
    }
}
