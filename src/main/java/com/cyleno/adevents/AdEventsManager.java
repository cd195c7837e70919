package com.cyleno.adevents;

import android.content.Context;

import com.cyleno.AdEventsConfig;
import com.cyleno.common.android.Logger;

import java.util.HashSet;
import java.util.Set;

/**
 * Provides hooks into tracking various ad events that happen from an adapter perspective:
 * requests, fills, impressions and clicks.
 */
public class AdEventsManager {

    private static final String TAG = AdEventsManager.class.getSimpleName();

    /**
     * Single instance of the manager class.
     */
    private static AdEventsManager instance;

    /**
     * Application context that we use for accessing various system services, adapters
     * and so on.
     */
    private static Context appContext;

    /**
     * Set of slot ids for which no events should be managed, e.g. filtered out.
     */
    private Set<String> ignoredSlotIds = new HashSet<String>();

    /**
     * The dispatcher is the component that manages a background thread to which it sends incoming
     * event messages, where they are stored and later uploaded to the server.
     */
    private AdEventsDispatcher dispatcher;

    /**
     * Singleton constructor. We initialize the dispatcher thread only if we are going to use the
     * ad events service.
     */
    private AdEventsManager() {
        // When events are disabled the dispatcher stays null, so every method that uses it checks
        // isEnabled first.
        if (AdEventsConfig.getInstance().isEnabled()) {
            dispatcher = AdEventsDispatcher.getInstance(appContext);
        }
    }

    /**
     * Convenience getter for the manager's singleton instance.
     */
    public static AdEventsManager getInstance() {
        if (instance == null) {
            // The constructor reads appContext, so init should run before the first getInstance.
            // Otherwise an enabled dispatcher gets a null context.
            instance = new AdEventsManager();
        }

        return instance;
    }

    /**
     * Sets up the context that the events manger needs and should be called
     * during SDK initialization.
     */
    public static void init(Context context) {
        // Only the first call takes effect. Later calls, including the one from AlarmReceiver,
        // never reschedule the alarm.
        if (appContext == null) {
            appContext = context.getApplicationContext();

            if (AdEventsConfig.getInstance().isEnabled()) {
                // Alarms are only scheduled when the ad-events service is enabled.
                AlarmScheduler.scheduleRepeatingAlarm(context);
            }
        }
    }

    /**
     * The public API for logging a particular kind of event for a specified adapter.
     *
     * @param eventType      The type of event to be logged.
     * @param slotAdSourceId the slot/ad source id for which the event is logged.
     */
    public void logEvent(EventType eventType, String slotAdSourceId) {
        // isEnabled is checked here because dispatcher is null whenever events are disabled.
        if (AdEventsConfig.getInstance().isEnabled() && !ignoredSlotIds.contains(slotAdSourceId)) {
            AdEvent adEvent = new AdEvent(System.currentTimeMillis(), slotAdSourceId, eventType);
            dispatcher.enqueue(adEvent);
        } else {
            Logger.debug("Ignoring event for slotAdSourceId: " + slotAdSourceId);
        }
    }

    /**
     * Adds one or more slot ids for which events shouldn't be queued up.
     *
     * @param slotIds slot ids to ignore; null and empty entries are skipped
     */
    public void ignoreSlotIds(String[] slotIds) {
        // A null array throws NullPointerException.
        for (String slotId : slotIds) {
            if (slotId != null && !slotId.isEmpty()) {
                // The set drops duplicate ids.
                ignoredSlotIds.add(slotId);
            }
        }
    }

    /**
     * Provides a public method that allows us to force flushing any enqueued events to remote server.
     */
    public void flush() {
        if (AdEventsConfig.getInstance().isEnabled()) {
            dispatcher.requestFlush();
        }
    }
}
