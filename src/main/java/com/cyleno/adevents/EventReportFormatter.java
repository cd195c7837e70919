/*
 * Counts events per day and slot through AdEventAggregator and returns the report text, or null
 * when the list is empty.
 */
package com.cyleno.adevents;

import java.util.List;

/**
 * Formats ad events into an aggregated report.
 */
public class EventReportFormatter {
    public static String buildReport(List<AdEvent> events) {
        AdEventAggregator aggregator = new AdEventAggregator();
        for (AdEvent event : events) {
            aggregator.add(event);
        }

        if (!aggregator.aggregates.isEmpty()) {
            return aggregator.toReportString();
        }
        return null;
    }
}
