package com.cyleno.adevents;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The DB of ad events waiting for upload (SQLite "cyleno_adevents.db"). Used from the events
 * handler thread only.
 */
class EventStore extends SQLiteOpenHelper {

    EventStore(Context context) {
        super(context, "cyleno_adevents.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, created_at INTEGER NOT NULL, event TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    void deleteBefore(long timestampMs) {
        getWritableDatabase().delete("events", "created_at < ?", new String[]{String.valueOf(timestampMs)});
    }

    void add(String serializedEvent) {
        ContentValues values = new ContentValues();
        values.put("created_at", System.currentTimeMillis());
        values.put("event", serializedEvent);
        getWritableDatabase().insert("events", null, values);
    }

    /**
     * @return null when nothing is stored, else the highest row id of the batch and the report of
     * all stored events ({@link EventReportFormatter})
     */
    String[] getBatch() {
        Cursor cursor = getReadableDatabase().query("events", new String[]{"_id", "event"}, null, null, null, null, "_id");
        try {
            List<AdEvent> events = new ArrayList<AdEvent>();
            long lastRowId = -1;
            while (cursor.moveToNext()) {
                lastRowId = cursor.getLong(0);
                events.add(AdEvent.parse(cursor.getString(1)));
            }
            String report = EventReportFormatter.buildReport(events);
            return report == null ? null : new String[]{String.valueOf(lastRowId), report};
        } finally {
            cursor.close();
        }
    }

    /** Deletes the events of a batch: every row up to its highest row id. */
    void remove(String rowId) {
        getWritableDatabase().delete("events", "_id <= ?", new String[]{rowId});
    }
}
