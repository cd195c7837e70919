package com.cyleno;

import static com.cyleno.CylenoTestSupport.base;
import static com.cyleno.CylenoTestSupport.pointAtServer;
import static com.cyleno.CylenoTestSupport.resetSdk;
import static com.cyleno.CylenoTestSupport.respond;
import static com.cyleno.CylenoTestSupport.startServer;
import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import com.cyleno.common.android.AnalyticsTracker;
import com.cyleno.common.android.RemoteConfig;
import com.cyleno.common.android.RemotePrefsSource;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.logic.AnalyticsSampler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CyleNoTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        resetSdk();
        app = RuntimeEnvironment.getApplication();
    }

    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void initConfiguresTheSdkOnceFromTheKeptRemoteSettings() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
        pointAtServer(app, "http://127.0.0.1:1");

        CyleNo.init(app, "acct");
        CyleNo.init(app, "other");

        assertEquals("acct", CyleNo.getAccountId());
        assertTrue(CyleNo.getDeviceHash().matches("[A-Z0-9+/]{22}"));
        assertEquals("http://127.0.0.1:1", PiqPreferences.getInstance(app).getServerBase());
    }

    @Test
    public void deviceHashIsUnknownWithoutAnAndroidId() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, null);

        CyleNo.setDeviceHash(app);

        assertEquals("__UNKNOWN__", CyleNo.getDeviceHash());
    }

    @Test
    public void remoteSettingsAreDownloadedWhenNoneAreKept() throws Exception {
        HttpServer server = startServer();
        server.createContext("/prefs", exchange -> respond(exchange, 200, "mediation_instuctions_base_server=http://127.0.0.1:2\n"));
        final String url = base(server) + "/prefs";
        RemoteConfig.setPrefsSource(new RemotePrefsSource() {
            @Override
            public String getRemotePrefsUrl() {
                return url;
            }
        });

        RemoteConfig.getInstance().load(app);
        try {
            waitFor(() -> PiqPreferences.getInstance(app).getServerBase().equals("http://127.0.0.1:2"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void sampledLoadResultsAreSentAsAnalyticsEvents() {
        AnalyticsTracker.init(app);

        new AnalyticsSampler("s1", 1.0).onLoaded("FacebookNativeAdProvider");
        new AnalyticsSampler("s2", 0.0).onFailedToLoad(AdError.NO_FILL);

        assertTrue(logged("mediation:s1"));
        assertTrue(logged("loaded:FacebookNativeAdProvider"));
        assertTrue(!logged("mediation:s2"));
    }

    @Test
    public void anonymousUserIdFallsBackToAGeneratedOne() throws Exception {
        pointAtServer(app, "http://127.0.0.1:1");

        CyleNo.init(app, "acct");

        waitFor(() -> logged("setting anonymous user id: "));
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.startsWith("setting anonymous user id: ")) {
                assertTrue(item.msg.matches("setting anonymous user id: [0-9a-zA-Z]{32}"));
            }
        }
    }
}
