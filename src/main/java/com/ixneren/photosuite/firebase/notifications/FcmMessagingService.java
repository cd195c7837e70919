/*
 * Answers remote data messages by measuring something on the device and reporting it as an
 * analytics event. init subscribes to the two command topics and stores the DocumentCounter in a
 * static field, so it must run before any "send_number_of_documents" message arrives.
 * onMessageReceived reads the "command" key and dispatches to one handler. Most handlers first
 * take the event name from "event_name" through getRequiredParam, then compute a count or a bucket
 * label and track it under that name. Handlers that query MediaStore, load the face database or
 * list packages do their work on a new background thread; the rest run on the calling thread.
 */
package com.ixneren.photosuite.firebase.notifications;

import android.database.Cursor;
import android.os.Process;
import android.provider.MediaStore;

import com.facebook.device.yearclass.YearClass;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AnalyticsTracker;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.photoshoot.PhotoshootDetectorService;
import com.ixneren.content.packs.ContentRegistry;
import com.ixneren.facedetection.FaceDatabase;

import java.util.Map;

public class FcmMessagingService extends FirebaseMessagingService {
    static final String logTag = FcmMessagingService.class.getSimpleName();

    /**
     * Set only by init and read by sendDocumentCount; while it is null, that command throws and
     * the outer catch logs the failure.
     */
    private static DocumentCounter documentCounter;

    public static void init(DocumentCounter documentCounter) {
        FirebaseMessaging messaging = FirebaseMessaging.getInstance();
        messaging.subscribeToTopic("commandsTopic");
        messaging.subscribeToTopic("globalTopic");
        FcmMessagingService.documentCounter = documentCounter;
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // Every failure thrown on this thread, including a missing event name, ends here and is
        // logged, never re-thrown; work on the handlers' own threads is caught inside those
        // threads.
        try {
            Map<String, String> pairs = message.getData();
            Logger2.logError(logTag, "Data: " + pairs.toString());
            // An empty payload is ignored without any logging.
            if (!pairs.isEmpty()) {
                String command = pairs.get("command");
                // If the payload lacks "command", switching on the null string throws
                // NullPointerException, which the catch below logs.
                switch (command) {
                    case "send_number_of_documents":
                        sendDocumentCount(pairs);
                        break;
                    case "count_listeners":
                        sendListenerCount(pairs);
                        break;
                    case "send_number_of_images_in_face_db":
                        sendFaceDbImageCount(pairs);
                        break;
                    case "send_number_of_packs_installed":
                        sendPacksInstalledCount(pairs);
                        break;
                    case "send_number_of_ixneren_apps_installed":
                        sendIxnerenAppsCount(pairs);
                        break;
                    case "send_number_of_images_in_camera_folders":
                        sendCameraFolderImageCount(pairs);
                        break;
                    case "send_year_class":
                        sendYearClass(pairs);
                        break;
                    default:
                        Logger2.logError2(logTag, "Received unknown message: " + pairs.toString());
                        break;
                }
            }

        } catch (Throwable ex) {
            Logger.getSink().logError(ex);
        }
    }

    /**
     * Uses the fixed event name "yearClass" and ignores the message's parameters, so this command
     * needs no "event_name".
     */
    private void sendYearClass(final Map<String, String> pairs) {
        int yearClass = YearClass.get(this.getApplicationContext());
        AnalyticsFactory.getAnalytics().trackEventWithParams("yearClass", new String[]{String.valueOf(yearClass)});
    }

    private void sendCameraFolderImageCount(final Map<String, String> pairs) {
        // The event name is read before the thread is created, so a missing one throws on the
        // calling thread and no thread starts.
        final String eventName = getRequiredParam(pairs, "event_name");
        Thread t = new Thread() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // Stays "unknown" when the query throws or returns a null cursor, and the event is
                // still tracked with that value.
                String countOfImages = "unknown";
                Cursor cursor = null;
                try {
                    cursor = PhotoshootDetectorService.queryImages(
                            getApplicationContext(),
                            0, new String[]{MediaStore.Images.ImageColumns._ID},
                            true,
                            100000);

                    if (cursor != null) {
                        int count = cursor.getCount();
                        // Maps the row count to a coarse bucket; e.g. 300 rows fails the < 250
                        // test and passes < 500, giving "250..499".
                        if (count < 50) {
                            countOfImages = "<50";
                        } else if (count < 100) {
                            countOfImages = "51..99";
                        } else if (count < 250) {
                            countOfImages = "100..249";
                        } else if (count < 500) {
                            countOfImages = "250..499";
                        } else if (count < 1000) {
                            countOfImages = "500..999";
                        } else if (count < 2500) {
                            countOfImages = "1000..2499";
                        } else if (count < 5000) {
                            countOfImages = "2500..4999";
                        } else {
                            countOfImages = ">5000";
                        }
                    }

                } catch (Throwable ex) {
                    Logger2.logError(logTag, "Error: ", ex);

                } finally {
                    // The cursor is closed before the event is tracked, whether or not counting
                    // succeeded.
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                AnalyticsFactory.getAnalytics().trackEventWithParams(eventName, new String[]{countOfImages});
            }
        };
        t.start();
    }

    private void sendIxnerenAppsCount(final Map<String, String> pairs) {
        final String eventName = getRequiredParam(pairs, "event_name");
        Thread t = new Thread() {
            @Override
            public void run() {
                // If listing packages fails part-way, the count reached so far is still reported.
                int countOfIxnerenApps = 0;

                try {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    for (String packageName : ActivityViews.getInstalledPackages(FcmMessagingService.this.getApplicationContext())) {
                        // Any package whose name starts with "com.ixneren" counts; the total is
                        // sent as a plain number.
                        if (packageName.startsWith("com.ixneren")) {
                            countOfIxnerenApps++;
                        }
                    }
                } catch (Throwable ex) {
                    Logger2.logError(logTag, "Error: ", ex);
                }
                AnalyticsFactory.getAnalytics().trackEventWithParams(eventName, new String[]{String.valueOf(countOfIxnerenApps)});
            }
        };
        t.start();
    }

    private void sendPacksInstalledCount(Map<String, String> pairs) {
        String eventName = getRequiredParam(pairs, "event_name");
        // Runs on the calling thread, unlike the count handlers that start their own thread.
        int countOfInstalledPacks = ContentRegistry.getInstance().getPackInstaller().getInstalledCount();
        AnalyticsFactory.getAnalytics().trackEventWithParams(eventName, new String[]{String.valueOf(countOfInstalledPacks)});
    }

    private void sendFaceDbImageCount(final Map<String, String> pairs) {
        final String eventName = getRequiredParam(pairs, "event_name");
        Thread t = new Thread() {
            @Override
            public void run() {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                // "none" is reported if loading the database or reading the count throws.
                String facesBucket = "none";
                try {
                    FaceDatabase database = FaceDatabase.getInstance2();
                    // The service itself is passed as the context, and loading happens before
                    // getFaceCount is read.
                    database.loadOrRebuild(FcmMessagingService.this);

                    int faceCount = database.getFaceCount();
                    // E.g. 750 faces fails < 500 and passes < 1000, giving "500..999".
                    if (faceCount < 10) {
                        facesBucket = "<10";
                    } else if (faceCount < 100) {
                        facesBucket = "10..99";
                    } else if (faceCount < 500) {
                        facesBucket = "100..499";
                    } else if (faceCount < 1000) {
                        facesBucket = "500..999";
                    } else if (faceCount < 5000) {
                        facesBucket = "1000..4999";
                    } else if (faceCount < 10000) {
                        facesBucket = "5000..9999";
                    } else {
                        facesBucket = ">10000";
                    }
                } catch (Throwable ex) {
                    Logger2.logError(logTag, "Error: ", ex);
                }
                AnalyticsFactory.getAnalytics().trackEventWithParams(eventName, new String[]{facesBucket});
            }
        };
        t.start();
    }

    private void sendDocumentCount(Map<String, String> pairs) {
        String eventName = getRequiredParam(pairs, "event_name");

        // documentCounter must have been set by init; otherwise this line throws
        // NullPointerException, which onMessageReceived logs.
        int countOfDocs = documentCounter.countDocuments(getApplicationContext());
        AnalyticsFactory.getAnalytics().trackEventWithParams(eventName, new String[]{String.valueOf(countOfDocs)});
    }

    private void sendListenerCount(Map<String, String> pairs) {
        AnalyticsTracker tracker = AnalyticsFactory.getAnalytics();
        // The session is started before the event name is checked, so it starts even when
        // "event_name" is missing and the method then throws.
        tracker.startSession(this.getApplicationContext());

        String eventName = getRequiredParam(pairs, "event_name");
        tracker.trackEvent(eventName);
    }

    /**
     * Returns the value for any key or, when the key is absent, logs the whole payload and throws
     * IllegalStateException; handlers call it first so a bad message stops before anything is
     * tracked.
     */
    final String getRequiredParam(Map<String, String> pairs, String paramName) {
        String eventName = pairs.get(paramName);
        if (eventName == null) {
            String errorMsg = "invalid data: " + pairs.toString();
            Logger2.logInfo(errorMsg);
            throw new IllegalStateException(errorMsg);
        }
        return eventName;
    }
}
