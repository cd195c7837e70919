/*
 * Tests the ad-event pipeline against a local upload endpoint. Events enqueued on
 * AdEventsDispatcher are expected to come back as a posted form whose data field holds a Base64
 * report, with one line per day and slot. A failed upload must keep its batch for the next flush.
 * The last test checks that AlarmReceiver stops the repeating events alarm once the stored
 * last-activity time is more than five days old. The server handler counts every request but
 * stores a parsed form only when the volatile status is 200, so flipping that field simulates a
 * failing server.
 */
package com.cyleno.adevents;

import static com.cyleno.CylenoTestSupport.resetSdk;
import static com.cyleno.CylenoTestSupport.respond;
import static com.cyleno.CylenoTestSupport.startSdk;
import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AdEventsTest {
    /**
     * One day in milliseconds, used to move an event onto the next report day and to age the
     * last-activity stamp.
     */
    private static final long DAY_MS = 24 * 3600 * 1000L;

    /** The forms posted to /events/upload. */
    private final List<Map<String, String>> uploads = new CopyOnWriteArrayList<Map<String, String>>();
    /**
     * Counts every request, failed ones included, so a test can wait for an upload that was
     * answered 500 and therefore never reached uploads.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Volatile because the server thread reads it while the test thread changes it between
     * flushes.
     */
    private volatile int status = 200;
    private HttpServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The handler decodes a form body: it splits on '&', then splits each field at its first
        // '=' only (limit 2), so an '=' inside a value survives, and URL-decodes the value.
        server = startSdk(app, "/events/upload", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
            requests.incrementAndGet();
            // Only uploads answered 200 are recorded, so uploads holds exactly the batches the
            // dispatcher should treat as delivered.
            if (status == 200) {
                Map<String, String> form = new HashMap<String, String>();
                for (String field : body.split("&")) {
                    String[] nameValue = field.split("=", 2);
                    form.put(nameValue[0], URLDecoder.decode(nameValue[1], "UTF-8"));
                }
                uploads.add(form);
            }
            respond(exchange, status, "ok");
        });
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Decodes the form's data field to get the newline-separated report text.
     */
    private static String report(Map<String, String> form) {
        return new String(Base64.decode(form.get("data"), Base64.DEFAULT));
    }

    @Test
    public void storedEventsAreUploadedAsADailyReportAndKeptWhileUploadFails() throws Exception {
        // The three s1 events lie minutes apart and fold into one report line; the s2 click, one
        // day later, gets a line of its own.
        long may31 = 1464652800000L + 3600000L;
        AdEventsDispatcher dispatcher = AdEventsDispatcher.getInstance(app);
        dispatcher.enqueue(new AdEvent(may31, "s1", EventType.REQUEST));
        dispatcher.enqueue(new AdEvent(may31 + 60000, "s1", EventType.REQUEST));
        dispatcher.enqueue(new AdEvent(may31 + 120000, "s1", EventType.FILL));
        dispatcher.enqueue(new AdEvent(may31 + DAY_MS, "s2", EventType.CLICK));
        // The upload runs in the background; waitFor idles the main looper until the first form
        // arrives.
        dispatcher.requestFlush();
        waitFor(() -> uploads.size() == 1);

        Map<String, String> form = uploads.get(0);
        assertEquals("acct", form.get("aid"));
        assertEquals(app.getPackageName(), form.get("pid"));
        // Each line is day, slot, then counts in the order REQUEST, FILL, IMPRESSION, CLICK: two
        // requests and one fill for s1 give 2,1,0,0, and one click for s2 gives 0,0,0,1. The lines
        // are compared as sets because the test does not fix their order.
        assertEquals(new HashSet<String>(Arrays.asList("2016-05-31,s1,2,1,0,0", "2016-06-01,s2,0,0,0,1")),
                new HashSet<String>(Arrays.asList(report(form).split("\n"))));

        // A failed upload keeps the batch; the next flush sends it, without the batch sent before.
        status = 500;
        // This flush is answered 500, so the s3 batch must stay queued; waiting on the request
        // count is needed because a failed upload never lands in uploads.
        dispatcher.enqueue(new AdEvent(may31, "s3", EventType.IMPRESSION));
        dispatcher.requestFlush();
        waitFor(() -> requests.get() == 2);
        status = 200;
        // The retry must carry only the s3 impression (0,0,1,0), proving that the batch delivered
        // earlier was dropped after its success.
        dispatcher.requestFlush();
        waitFor(() -> uploads.size() == 2);
        assertEquals("2016-05-31,s3,0,0,1,0\n", report(uploads.get(1)));
    }

    @Test
    public void noReportWithoutEvents() {
        // An empty event list yields null rather than an empty report.
        assertNull(EventReportFormatter.buildReport(Arrays.<AdEvent>asList()));
    }

    /**
     * Stores the given last-activity time, schedules an hourly repeating alarm for the events
     * action, then calls the receiver directly as if that alarm fired, and returns the
     * AlarmManager so the caller can see whether an alarm is still scheduled.
     */
    private AlarmManager scheduleAlarm(long lastActivity) {
        // commit writes synchronously, so the receiver invoked below already sees the stamp.
        app.getSharedPreferences("piqPrefs", Context.MODE_PRIVATE).edit().putLong("lalt", lastActivity).commit();
        Intent alarm = new Intent(app.getPackageName() + ".ALARM_PIQ_EVENTS");
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Only the alarm set here is looked at, not the one the photo suite's start sets.
        while (shadowOf(am).getNextScheduledAlarm() != null) {
        }
        am.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 3600000,
                PendingIntent.getBroadcast(app, 0, alarm, 0));
        // The very Intent used for the PendingIntent is passed to onReceive, so the receiver sees
        // the same action the alarm carries.
        new AlarmReceiver().onReceive(app, alarm);
        return am;
    }

    @Test
    public void alarmReceiverStopsTheAlarmFiveDaysAfterTheLastActivity() throws Exception {
        resetSdk();
        // Six days without activity is past the five-day limit, so no alarm may remain; four days
        // is within it, so the alarm must still be there.
        assertNull(shadowOf(scheduleAlarm(System.currentTimeMillis() - 6 * DAY_MS)).getNextScheduledAlarm());
        resetSdk();
        assertNotNull(shadowOf(scheduleAlarm(System.currentTimeMillis() - 4 * DAY_MS)).getNextScheduledAlarm());
    }
}
