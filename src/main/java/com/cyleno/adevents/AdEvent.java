/*
 * Holds one counted ad event and converts it to and from its stored text line. EventStore keeps
 * serialize output and rebuilds events through parse. getDayDate gives the event's UTC calendar
 * day.
 */
package com.cyleno.adevents;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One ad event. Stored as text "timestampMs,TYPE,slotAdSourceId"; the id comes last, so it may
 * hold commas.
 */
public class AdEvent {
    private final long timestampMs;
    private final String slotAdSourceId;
    private final EventType type;

    public AdEvent(long timestampMs, String slotAdSourceId, EventType type) {
        this.timestampMs = timestampMs;
        this.slotAdSourceId = slotAdSourceId;
        this.type = type;
    }

    static AdEvent parse(String serialized) {
        // The limit of 3 keeps every comma after the second inside the id: "5,CLICK,a,b" gives 5,
        // CLICK and "a,b". Text with fewer than three parts, a non-numeric time or an unknown type
        // name throws.
        String[] parts = serialized.split(",", 3);
        return new AdEvent(Long.parseLong(parts[0]), parts[2], EventType.valueOf(parts[1]));
    }

    public String serialize() {
        return timestampMs + "," + type.name() + "," + slotAdSourceId;
    }

    public EventType getType() {
        return type;
    }

    /**
     * @return the UTC day of the event, e.g. "2016-05-31"
     */
    public String getDayDate() {
        // A new format is made on each call, because a SimpleDateFormat instance must not be
        // shared between threads without locking.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Without UTC the device zone could shift the day: 1464739200000 is 2016-06-01 in UTC but
        // 2016-05-31 in New York.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(timestampMs));
    }

    public String getSlotAdSourceId() {
        return slotAdSourceId;
    }
}
