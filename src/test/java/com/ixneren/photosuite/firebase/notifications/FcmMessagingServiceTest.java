/*
 * Sends FcmMessagingService data messages with a "command" and an "event_name", and records the
 * analytics events it answers with through an AnalyticsTracker subclass set on AnalyticsFactory.
 * Answers may come on other threads, so events go into a synchronized list and waitForEvent polls
 * until the wanted one has arrived. The second test swaps the default uncaught-exception handler
 * to check that a command run on another thread with no event name throws nothing.
 */
package com.ixneren.photosuite.firebase.notifications;

import android.app.Application;
import com.ixneren.TestUtil;

import com.google.firebase.messaging.RemoteMessage;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AnalyticsTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FcmMessagingServiceTest {
  /**
   * Answers may be added from service threads while the test reads, so the list is synchronized.
   */
  private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

  private RemoteMessage message(String... pairs) {
    // Messages go to "commandsTopic"; the arguments alternate key and value.
    RemoteMessage.Builder builder = new RemoteMessage.Builder("commandsTopic");
    for (int i = 0; i < pairs.length; i += 2) {
      builder.addData(pairs[i], pairs[i + 1]);
    }
    return builder.build();
  }

  /**
   * count is 1-based: waitForEvent(3) waits for three events and returns the third.
   */
  private String waitForEvent(final int count) throws Exception {
    TestUtil.waitFor(() -> events.size() >= count);
    return events.get(count - 1);
  }

  @Test
  public void diagnosticCommandsAnswerWithAnEvent() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    AnalyticsFactory.setAnalytics(new AnalyticsTracker(app, "key") {
      @Override
      public void trackEventWithParams(String eventName, String... params) {
        // Each event is recorded as its name followed by Arrays.toString of its parameters, e.g.
        // "documents [2]".
        events.add(eventName + " " + Arrays.toString(params));
      }
    });
    // Two folders under layouts make the document count 2.
    assertTrue(new File(app.getExternalFilesDir(null), "layouts/doc1").mkdirs());
    assertTrue(new File(app.getExternalFilesDir(null), "layouts/doc2").mkdirs());
    FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);

    // The counter is the one the program's start handed to init.
    service.onMessageReceived(message("command", "send_number_of_documents", "event_name", "documents"));
    assertEquals("documents [2]", waitForEvent(1));

    service.onMessageReceived(message("command", "send_number_of_packs_installed", "event_name", "packs"));
    assertEquals("packs [0]", waitForEvent(2));

    service.onMessageReceived(message("command", "send_number_of_ixneren_apps_installed", "event_name", "apps"));
    assertEquals("apps [1]", waitForEvent(3));

    service.onMessageReceived(message("command", "send_year_class", "event_name", "ignored"));
    // The message's event name is not used here; the answer is sent as "yearClass".
    assertTrue(waitForEvent(4).startsWith("yearClass ["));

    // An empty face database is in the lowest bucket.
    service.onMessageReceived(message("command", "send_number_of_images_in_face_db", "event_name", "faces"));
    assertEquals("faces [<10]", waitForEvent(5));

    // Without an event name, and for an unknown command, nothing is sent and nothing is thrown.
    service.onMessageReceived(message("command", "send_number_of_documents"));
    // An unknown command must send nothing.
    service.onMessageReceived(message("command", "unknown", "event_name", "x"));
    // A 50 ms pause gives a stray answer time to arrive; the count must stay at the five answers
    // above.
    Thread.sleep(50);
    assertEquals(5, events.size());
  }

  @Test
  public void aThreadedCommandWithoutAnEventNameCrashesNoThread() throws Exception {
    final List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
    // The default handler is saved and put back in the finally block, so later tests keep the
    // usual handler.
    Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
    try {
      FcmMessagingService service = Robolectric.setupService(FcmMessagingService.class);
      service.onMessageReceived(message("command", "send_number_of_ixneren_apps_installed"));
      // The 200 ms pause lets the command's thread run while the recording handler is still
      // installed.
      Thread.sleep(200);
    } finally {
      Thread.setDefaultUncaughtExceptionHandler(handler);
    }
    assertEquals(Collections.emptyList(), uncaught);
  }
}
