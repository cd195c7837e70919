package com.cyleno;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;

/** Shared test set-up: the SDK's process-wide state, a local server, and waiting for the SDK's threads. */
public class CylenoTestSupport {

    /** The SDK keeps its state in statics, which outlive a Robolectric test: start each test afresh. */
    public static void resetSdk() throws Exception {
        setStatic("com.cyleno.CyleNo", "accountId", null);
        setStatic("com.cyleno.CyleNo", "deviceHash", null);
        setStatic("com.cyleno.PiqPreferences", "instance", null);
        setStatic("com.cyleno.adevents.AdEventsManager", "instance", null);
        setStatic("com.cyleno.adevents.AdEventsManager", "appContext", null);
        setStatic("com.cyleno.adevents.AdEventsDispatcher", "instance", null);
        setStatic("com.cyleno.common.android.RemoteConfig", "instance", null);
        setStatic("com.cyleno.common.android.AnalyticsTracker", "instance", null);
        setStatic("com.cyleno.common.android.ScreenUtils", "initialized", false);
        ((Map<?, ?>) getStatic("com.cyleno.mediation.AbstractMediatedProvider", "backoffs")).clear();
        ((Map<?, ?>) getStatic("com.cyleno.providers.facebook.FacebookInterstitialProvider", "lastRequestTimes")).clear();
        AdsSettings.setAdsEnabled(true);
        CyleNo.setDebugLogEnabled(true);
    }

    private static Field field(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }

    private static Object getStatic(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    /** Keeps base as the remote setting of the mediation server, as freshly downloaded remote prefs. */
    public static void pointAtServer(Context context, String base) {
        context.getSharedPreferences("cylenoRemotePrefs", Context.MODE_PRIVATE).edit()
                .putString("mediation_instuctions_base_server", base)
                .putLong("remotePrefsLoadedAt", System.currentTimeMillis())
                .commit();
    }

    /** Starts the SDK afresh for a test, its server setting pointed at a new local server answering path. */
    public static HttpServer startSdk(Context context, String path, HttpHandler handler) throws Exception {
        resetSdk();
        HttpServer server = startServer();
        server.createContext(path, handler);
        pointAtServer(context, base(server));
        CyleNo.init(context, "acct");
        return server;
    }

    /** A server on 127.0.0.1 at a free port. */
    public static HttpServer startServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.start();
        return server;
    }

    public static String base(HttpServer server) {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void respond(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(code, code == 304 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        if (code != 304) {
            out.write(bytes);
        }
        out.close();
    }

    /** JSON written with single quotes. */
    public static String json(String singleQuoted) {
        return singleQuoted.replace('\'', '"');
    }
}
