/*
 * Plays the role of a host app. It serves per-slot mediation instructions from a local HTTP
 * server, stores that server's address in the library's remote preferences and initialises the
 * library. It then loads a native ad into a TextView and, once a banner has loaded, adds the
 * banner's view to a vertical layout. The main looper is pumped until both ads are present or ten
 * seconds pass, and the laid-out window is rendered to a 480x800 PNG. Finally both ads are
 * destroyed and the server is stopped. OnLoaded adapts a Runnable to AdListener so each ad's
 * follow-up step runs only after its load callback.
 */
package com.cyleno.example;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyleno.CyleNo;
import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;
import com.cyleno.mediation.MediatedBannerProvider;
import com.cyleno.mediation.NativeAd;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;

/**
 * Example host of the cyleno library: a local mediation server, the library initialised against
 * it, and an Activity showing a mediated native ad and a mediated banner. Run it with
 * {@code mvn -B -q -o test -Dtest=CylenoExample}; it writes the screen to
 * target/screens/cyleno-example.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CylenoExample {
    /** The mediation instructions the local server gives each slot. */
    private static final String NATIVE_SLOT = "{\"providers\":[{\"provider\":\"com.cyleno.providers.facebook.FacebookNativeAdProvider\",\"args\":[\"example-native-fan\",\"1234_5678\"]}]}";
    /**
     * Banner instructions with a 60 s refresh rate and one AdMob provider whose two arguments are
     * passed as written.
     */
    private static final String BANNER_SLOT = "{\"options\":{\"bannerRefreshRateSeconds\":60},\"providers\":[{\"provider\":\"com.cyleno.providers.admob.AdmobBannerProvider\",\"args\":[\"example-banner-admob\",\"ca-app-pub-0000000000000000/0000000000\"]}]}";

    @Test
    public void showsAMediatedNativeAdAndABanner() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through
        // getAddress().getPort() when the address is stored.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/mi", exchange -> {
            // A query containing "slotId=native&" gets the native instructions and anything else
            // gets the banner's; the match needs another parameter after slotId, because of the
            // trailing '&'.
            byte[] body = (exchange.getRequestURI().getQuery().contains("slotId=native&") ? NATIVE_SLOT : BANNER_SLOT).getBytes("UTF-8");
            // max-age=3600 lets the loader reuse this answer for an hour instead of asking again.
            exchange.getResponseHeaders().add("Cache-Control", "max-age=3600");
            // The content length is set to the exact body size before the body is written, and
            // close ends the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();

        // The host's part: the mediation server's address kept as the library's remote setting, then init.
        Context app = RuntimeEnvironment.getApplication();
        // The preferences must be committed before init so the library finds the base server
        // address and the loaded-at time when it starts; the key is used exactly as spelled.
        app.getSharedPreferences("cylenoRemotePrefs", Context.MODE_PRIVATE).edit()
                .putString("mediation_instuctions_base_server", "http://127.0.0.1:" + server.getAddress().getPort())
                .putLong("remotePrefsLoadedAt", System.currentTimeMillis())
                .commit();
        CyleNo.init(app, "example-account");

        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(screen);

        TextView nativeAdView = new TextView(activity);
        screen.addView(nativeAdView);
        // The slot id "native" is what sends this ad's request to the native branch of the
        // handler.
        NativeAd nativeAd = new NativeAd(activity, "native");
        // On load, the TextView shows title, body and call to action, and is then registered as
        // the ad's clickable view.
        nativeAd.setListener(new OnLoaded(() -> {
            nativeAdView.setText(nativeAd.getTitle() + ": " + nativeAd.getBody() + " [" + nativeAd.getCallToAction() + "]");
            nativeAd.registerView(nativeAdView);
        }));
        nativeAd.loadAd();

        MediatedBannerProvider banner = new MediatedBannerProvider(activity, "banner");
        // The banner's view is added only after it loads, so a second child on screen signals that
        // the banner arrived; the TextView is always the first child.
        banner.setListener(new OnLoaded(() -> screen.addView(banner.getView().getAdView())));
        banner.load(activity);

        // The library works in the background and answers on the main looper: let it run.
        long end = System.currentTimeMillis() + 10000;
        // idle runs the callbacks the library posted to the main looper, and the short sleep gives
        // its background threads time to progress; the loop also ends after ten seconds.
        while ((!nativeAd.isReady() || screen.getChildCount() < 2) && System.currentTimeMillis() < end) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails if the deadline passed before both ads were in place, including when OnLoaded only
        // printed a load failure.
        assertTrue(nativeAd.isReady() && screen.getChildCount() == 2);

        View window = activity.getWindow().getDecorView();
        // Nothing lays the window out by itself here, so the decor view is measured and laid out
        // at exactly 480x800, then drawn into a bitmap of the same size; native graphics mode
        // makes the drawing produce real pixels.
        window.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File png = new File("target/screens/cyleno-example.png");
        // Creates target/screens, relative to the working directory, when it does not exist yet.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Both ads are destroyed before the server stops, so no ad is left running against a
        // closed server.
        banner.destroy();
        nativeAd.destroy();
        server.stop(0);
    }

    /** Runs a step once the ad loaded. */
    private static class OnLoaded implements AdListener {
        /**
         * The step runs on each onLoaded call; a failure is only printed, which leaves the wait
         * loop to time out and the assertion to fail.
         */
        private final Runnable step;

        OnLoaded(Runnable step) {
            this.step = step;
        }

        @Override
        public void onLoaded(String partnerId) {
            step.run();
        }

        @Override
        public void onFailedToLoad(AdError error) {
            System.out.println("ad failed to load: " + error);
        }

        @Override
        public void onClicked() {
        }

        @Override
        public void onDismissed() {
        }
    }
}
