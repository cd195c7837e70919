/*
 * Value key for AdEventAggregator's map: two events share a counter only when both their day date
 * and slot/ad source id are equal.
 */
package com.cyleno.adevents;

/**
 * Used by {@link com.cyleno.adevents.AdEventAggregator} to aggregate events by date and slot/adsource ids.
 */
class AdEventKey {
    String dayDate;
    String slotAdSourceId;

    static AdEventKey fromEvent(AdEvent event) {
        AdEventKey key = new AdEventKey();
        key.dayDate = event.getDayDate();
        key.slotAdSourceId = event.getSlotAdSourceId();
        return key;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdEventKey that = (AdEventKey) o;

        // Both equals and hashCode call methods on the two fields, so a key with a null field
        // throws NullPointerException.
        if (!dayDate.equals(that.dayDate)) return false;
        if (!slotAdSourceId.equals(that.slotAdSourceId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = dayDate.hashCode();
        result = 31 * result + slotAdSourceId.hashCode();
        return result;
    }
}
