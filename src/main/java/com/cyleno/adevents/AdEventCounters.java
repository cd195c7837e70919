package com.cyleno.adevents;

import java.util.EnumMap;
import java.util.Map;

/**
 * Counts of each event type for one date and slot id.
 */
class AdEventCounters {
    Map<EventType, Integer> counts = new EnumMap<EventType, Integer>(EventType.class);

    /**
     * All four types start at zero so that increment and readers can unbox without null checks.
     */
    AdEventCounters() {
        counts.put(EventType.REQUEST, 0);
        counts.put(EventType.FILL, 0);
        counts.put(EventType.IMPRESSION, 0);
        counts.put(EventType.CLICK, 0);
    }

    void increment(EventType eventType) {
        // A type not seeded above would make get return null and throw on unboxing.
        int currentCount = counts.get(eventType);
        counts.put(eventType, currentCount + 1);
    }

}
