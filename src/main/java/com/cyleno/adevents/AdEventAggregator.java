package com.cyleno.adevents;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Builds map of {@link AdEvent} objects with particular day against slot id to
 * counts of each event type for that day/slot.
 */
class AdEventAggregator {
    Map<AdEventKey, AdEventCounters> aggregates = new HashMap<AdEventKey, AdEventCounters>();

    /**
     * @return string report using format {@code date,slot_adsource_id,requests,fills,impressions,clicks}
     */
    String toReportString() {
        StringBuilder sb = new StringBuilder();
        // HashMap iteration order is unspecified, so the report lines come in no fixed order.
        for (Map.Entry<AdEventKey, AdEventCounters> entry : aggregates.entrySet()) {
            String dayDate = entry.getKey().dayDate;
            String slotId = entry.getKey().slotAdSourceId;

            // AdEventCounters seeds all four types with zero, so these gets never return null and
            // unboxing cannot fail.
            int r = entry.getValue().counts.get(EventType.REQUEST);
            int f = entry.getValue().counts.get(EventType.FILL);
            int i = entry.getValue().counts.get(EventType.IMPRESSION);
            int c = entry.getValue().counts.get(EventType.CLICK);
            // For example, two requests and one fill for slot s1 on day D give "D,s1,2,1,0,0".
            sb.append(String.format(Locale.ENGLISH, "%s,%s,%s,%s,%s,%s", dayDate, slotId, r, f, i, c)).append("\n");
        }
        return sb.toString();
    }

    /**
     * Increment appropriate counter by matching event type and slotAdSourceId.
     */
    void add(AdEvent event) {
        AdEventKey key = AdEventKey.fromEvent(event);
        // Events with the same day and slot share one counters object.
        AdEventCounters counters = aggregates.get(key);
        if (null == counters) {
            counters = new AdEventCounters();
            aggregates.put(key, counters);
        }
        counters.increment(event.getType());
    }
}
