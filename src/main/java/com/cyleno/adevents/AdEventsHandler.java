/*
 * Runs every message on the dispatcher's background looper, so all access to the event store
 * happens on one thread. MSG_EVENT serializes an AdEvent and stores it. MSG_FLUSH posts one stored
 * batch, when the device is online, and then deletes or keeps it depending on how the post ended.
 * The store is created on the first message of any type, and old rows are purged at that point.
 */
package com.cyleno.adevents;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;

import com.cyleno.AdEventsConfig;
import com.cyleno.CyleNo;
import com.cyleno.common.android.AndroidUtils;
import com.cyleno.common.android.Logger;
import com.cyleno.common.android.StringUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Handles messages sent to the SDK, queues them up and posts them to a given URL
 */
class AdEventsHandler extends Handler {
    final AdEventsDispatcher dispatcher;
    private EventStore dataStore;

    public AdEventsHandler(AdEventsDispatcher dispatcher, Looper looper) {
        super(looper);
        this.dispatcher = dispatcher;
    }

    /**
     * Posts all the given records to the URL of the remote server.
     */
    private void sendRecords(EventStore store) {
        NetworkUtil networkUtil = new NetworkUtil();

        // When offline, the method returns before reading the store, so the stored batch waits for
        // the next flush.
        if (!networkUtil.isConnected(dispatcher.context)) {
            Logger.debug("Not flushing data to because the device is not connected to the internet.");
            return;
        }

        Logger.debug("Sending records to server");
        postToUrls(store, new String[]{AdEventsConfig.getInstance().getUploadUrl(dispatcher.context)});
    }

    private void postToUrls(EventStore store, String[] urls) {
        final NetworkUtil networkUtil = new NetworkUtil();

        // getBatch returns the row id at index 0 and the raw text at index 1, or null when nothing
        // is stored. Each flush sends at most one batch.
        String[] batch = store.getBatch();
        if (batch == null) {
            Logger.debug("Nothing to send.");
            return;
        }
        String recordRowId = batch[0];
        String rawDataString = batch[1];
        String data = Base64.encodeToString(rawDataString.getBytes(), Base64.DEFAULT);

        String aid = CyleNo.getAccountId();
        // If init was never called, the account id is empty. The method then returns without
        // deleting, so the batch stays stored.
        if (StringUtils.isEmpty(aid) || StringUtils.isEmpty(data)) {
            Logger.warn("Empty encoded data or aid: " + aid);
            return;
        }

        List<NameValuePair> requestData = new ArrayList<>(1);
        requestData.add(new BasicNameValuePair("aid", aid));
        requestData.add(new BasicNameValuePair("data", data));
        requestData.add(new BasicNameValuePair("pid", AndroidUtils.getPackageName(dispatcher.context)));
        requestData.add(new BasicNameValuePair("pv", String.valueOf(AndroidUtils.getVersionCode(dispatcher.context))));

        boolean deleteData = true;
        // URLs are tried in order. A successful post, a malformed URL or OutOfMemoryError reaches
        // the break and leaves deleteData true. An IOException sets it to false and moves on to
        // the next URL. With the single upload URL from sendRecords, an IOException keeps the
        // batch for retry, and every other outcome deletes it.
        for (String url : urls) {
            try {
                byte[] response = networkUtil.post(url, requestData);
                // Once a post went through, the batch is not retried
                deleteData = true;
                // A null response still counts as sent, so the batch is deleted.
                if (response == null) {
                    Logger.debug("Response was null, unexpected failure posting to " + url + ".");
                } else {
                    String responseString;
                    try {
                        responseString = new String(response, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new RuntimeException("UTF not supported on this platform?", e);
                    }
                    Logger.debug("Successfully posted to " + url + ": \n" + rawDataString);
                    Logger.debug("Response was " + responseString);
                }
            } catch (MalformedURLException e) {
                Logger.debug("Cannot interpret " + url + " as a URL.", e);
            } catch (IOException e) {
                deleteData = false;
                Logger.debug("Cannot post message to " + url + ".", e);
                continue;
            } catch (OutOfMemoryError e) {
                Logger.debug("Out of memory when posting to " + url + ".", e);
            }
            break;
        }

        if (deleteData) {
            Logger.verbose("Not retrying this batch of events, deleting them from DB.");
            store.remove(recordRowId);
        } else {
            Logger.debug("Will retry this back of events next time.");
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Purging old rows before the first add or flush means expired events are never queued or
        // sent from this store.
        if (dataStore == null) {
            dataStore = new EventStore(dispatcher.context);
            dataStore.deleteBefore(System.currentTimeMillis() - 432000000L); // 5 days
        }
        try {
            if (msg.what == AdEventsDispatcher.MSG_EVENT) {
                AdEvent adEvent = (AdEvent) msg.obj;
                String serializedEvent = adEvent.serialize();
                Logger.debug("Queuing adEvent for sending later: " + serializedEvent);
                dataStore.add(serializedEvent);
            } else if (msg.what == AdEventsDispatcher.MSG_FLUSH) {
                Logger.debug("Flushing queue due to flush request");
                sendRecords(dataStore);
            } else {
                Logger.info("Unexpected message received by MessageHandler: " + msg);
            }
        } catch (Throwable e) {
            Logger.debug("error: ", e);
        }
    }

}
