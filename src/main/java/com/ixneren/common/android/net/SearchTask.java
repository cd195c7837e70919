/*
 * Fetches the URL handed over by the search page on a background thread and passes the body back
 * to that page. The first string is the URL, and the rest are header name and value pairs. fetch
 * sets the headers, reads the body line by line and stores the status code and body in fields.
 * deliverResult then runs on the main thread. It either reports a failure to the callback, or it
 * puts the body in the controller's responseData and calls the page's parseResponse. cancel may
 * run on another thread. fetch checks the flag between steps, and deliverResult drops a cancelled
 * result.
 */
package com.ixneren.common.android.net;

import android.os.AsyncTask;

import com.ixneren.common.IoUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

class SearchTask extends AsyncTask<String, Object, Void> {

    final ImageSearchController controller;

    SearchTask(ImageSearchController controller) {
        this.controller = controller;
    }

    private int responseCode;

    /**
     * Volatile because cancel runs on the caller's thread while fetch polls the flag on the worker
     * thread.
     */
    private volatile boolean cancelled = false;
    private String responseBody = null;

    @Override
    protected Void doInBackground(String... params) {
        return fetch(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        deliverResult(result);

    }

    void cancel() {
        cancelled = true;
    }

    protected Void fetch(String... headers1) {
        Logger2.logError("ImageSearchController", "Running imageSearch on " + headers1[0]);
        String responseBody1 = null;
        InputStream in = null;
        HttpURLConnection conn = null;
        int responseCode1 = -1;
        try {
            URL obj = new URL(headers1[0]);
            conn = (HttpURLConnection) obj.openConnection();
            // Pairs start at index 1, and a trailing name without a value is skipped. For example,
            // with ["u","k1","v1","k2"] only k1 is set, because i = 3 is not below 3.
            for (int i = 1; i < headers1.length - 1; i += 2) {
                Logger2.logError("ImageSearchController", "Using header " + headers1[i] + ":" + headers1[i + 1]);
                conn.setRequestProperty(headers1[i], headers1[i + 1]);
            }
            if (cancelled) {
                return null;
            }
            responseCode1 = conn.getResponseCode();
            if (responseCode1 != HttpURLConnection.HTTP_OK) {
                this.responseCode = responseCode1;
                // errorCount lives on the controller, so it counts non-200 responses across all
                // tasks and is not reset here. From the fifth such response on, each one is also
                // sent to the error sink.
                controller.errorCount++;
                if (controller.errorCount > 4) {
                    Logger.getSink().logError(new IllegalStateException("Unexpected image search status code " + responseCode1
                            + "(" + controller.errorCount + ") " + headers1[0]));
                }
                conn.disconnect();
                return null;
            }
            in = new BufferedInputStream(conn.getInputStream());
        } catch (Exception e) {
            Logger2.logError("ImageSearchController", "error: ", e);
            // With the code at -1 and the stream still null, the body stays null and deliverResult
            // reports a failure.
            responseCode1 = -1; // Couldn't open connection
            if (conn != null) {
                conn.disconnect();
            }
        }
        if (cancelled) {
            if (in != null) {
                IoUtils.closeQuietly(in);
            }
            if (conn != null) {
                conn.disconnect();
            }
            return null;
        }

        StringBuilder sb = new StringBuilder();
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in));
            String inputLine;
            try {
                while ((inputLine = reader.readLine()) != null) {
                    // A cancel seen in the middle of reading returns at once; the finally block
                    // still closes the stream and disconnects.
                    if (cancelled) {
                        return null;
                    }

                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(inputLine);
                }
            } catch (IOException e) {
                // After a read error the lines read so far are kept, and since the code is still
                // 200 the partial body is delivered as the result.
                Logger2.logError("ImageSearchController", "error: ", e);
            } finally {
                IoUtils.closeQuietly(in);
                if (null != conn) {
                    conn.disconnect();
                }
            }
            responseBody1 = sb.toString();

        }
        this.responseCode = responseCode1;
        this.responseBody = responseBody1;

        return null;
    }

    protected void deliverResult(Void result) {
        // Clears the controller's reference only if no newer task has replaced it, so a late
        // result from an older task cannot clear the current one.
        if (controller.searchTask == this) {
            controller.searchTask = null;
        }

        if (cancelled) {
            return;
        }

        if (responseCode != HttpURLConnection.HTTP_OK) { // Connection error or error status
            if (controller.callback != null) {
                controller.callback.onSearchFailed();
            }
            return;
        }

        // The body is left here for the page to read back through the controller's getResponseData
        // JavaScript interface.
        controller.responseData = responseBody;
        controller.webView.loadUrl("javascript:parseResponse()");
    }
}
