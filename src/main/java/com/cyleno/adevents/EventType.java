package com.cyleno.adevents;

/**
 * The kinds of ad events that are counted per day and slot/ad source id.
 */
public enum EventType {
    REQUEST, FILL, IMPRESSION, CLICK
}
