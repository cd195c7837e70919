package com.cyleno.adevents;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Message;

/**
 * Implements the dispatcher component responsible for managing a background thread
 * in which a handler can receive incoming event messages from outside our library.
 */
public class AdEventsDispatcher {

    /**
     * Tag named after this class.
     */
    private static final String TAG = AdEventsDispatcher.class.getSimpleName();

    /**
     * These integer constants are used to distinguish between different kind of
     * messages that can be sent to a handler instance for processing.
     */
    static int MSG_EVENT = 1;
    /**
     * These codes must match the checks in AdEventsHandler.handleMessage.
     */
    static int MSG_FLUSH = 2;

    /**
     * Singleton style instance static field.
     */
    private static AdEventsDispatcher instance;

    /**
     * A reference to the handler that we create with a background message looper
     * on which we send long running jobs in the context of this instance.
     */
    private AdEventsHandler handler;

    /**
     * The Android context that this dispatcher is operating in.
     */
    final Context context;

    /**
     * Constructor that creates a new dispatcher in a particular context, starts
     * a background thread with a message looper and registers a handler so it
     * can export work to this thread.
     *
     */
    private AdEventsDispatcher(Context context) {
        this.context = context;

        HandlerThread thread = new HandlerThread("AdEventsHandler");
        // The thread must be started before getLooper. getLooper then blocks until the looper
        // exists, and it returns null on a thread that was never started.
        thread.start();

        // All messages run on this one thread, so EventStore access is never concurrent.
        handler = new AdEventsHandler(this, thread.getLooper());
    }

    /**
     * The singleton style accessor we provide for the dispatcher instance.
     */
    public static AdEventsDispatcher getInstance(Context context) {
        if (instance == null) {
            // Only the first context is kept; later callers' contexts are ignored.
            instance = new AdEventsDispatcher(context);
        }

        return instance;
    }

    /**
     * Requests that pending events should be flushed to remote URL(s). Calling this method
     * will result in messages with type set to MSG_FLUSH being deliver to `handleMessage`
     */
    public void requestFlush() {
        Message msg = Message.obtain();
        msg.what = MSG_FLUSH;
        // Messages run in send order, so events enqueued before a flush are stored before the
        // flush uploads.
        handler.sendMessage(msg);
    }

    /**
     * Enqueues an event.
     *
     * @param event The event to be dispatched to external server
     */
    public void enqueue(AdEvent event) {
        // Obtaining message from a pool
        Message msg = Message.obtain();
        msg.what = MSG_EVENT;
        msg.obj = event;
        handler.sendMessage(msg);
    }
}
