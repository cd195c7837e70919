/*
 * Drives ImageLoader against a local HTTP server that serves one 12×10 magenta PNG at /cat.png,
 * counts its downloads and answers 404 for any other path. Loads from a file, a resource, a URL, a
 * broken disk copy, a missing URL and a MediaStore id are each judged by the bitmap finally shown
 * in an ImageView and the tag the loader leaves on it. Background loads are awaited by polling
 * until the LoadingDrawable is replaced; cache hits are read straight away.
 */
package com.ixneren.common.android.imagecache;

import static com.ixneren.TestUtil.png;
import static com.ixneren.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import com.ixneren.library.android.res.R;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaStore;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;
    private ImageLoader loader;

    @Before
    public void setUp() throws Exception {
        final byte[] png = png(12, 10, Color.MAGENTA);
        // Port 0 lets the system pick a free port, read back in url().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/cat.png");
            if (found) {
                downloads.incrementAndGet();
            }
            // A length of -1 sends the 404 with no body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                exchange.getResponseBody().write(png);
            }
            exchange.close();
        });
        server.start();
        loader = new ImageLoader(context, "test_thumbs", 10);
    }

    @After
    public void tearDown() {
        // Stops at once with no grace period; @Before starts a new server for each test.
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Lets the loading threads finish and the main thread show their result. */
    private static Drawable shown(ImageView view) throws Exception {
        // Only the loading drawable is waited out, so an error placeholder also ends the wait.
        waitFor(() -> !(view.getDrawable() instanceof LoadingDrawable));
        return view.getDrawable();
    }

    private static Bitmap bitmapOf(Drawable drawable) {
        return ((BitmapDrawable) drawable).getBitmap();
    }

    @Test
    public void loadsFileAndResource() throws Exception {
        File file = tmp.newFile("a.png");
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(png(20, 16, Color.CYAN));
        }
        ImageView view = new ImageView(context);
        loader.loadLocal(file.getPath(), view);
        Bitmap bitmap = bitmapOf(shown(view));
        assertEquals(20, bitmap.getWidth());
        assertEquals(Color.CYAN, bitmap.getPixel(3, 3));
        assertEquals("_F_" + file.getPath() + ",0", view.getTag());

        ImageView other = new ImageView(context);
        // The _R_ prefix is joined to a drawable id here, and at scale 0.5 the result must be
        // under 8 pixels wide.
        loader.loadImageScaled("_R_" + R.drawable.gallery_missing_thumbnail, other, 0.5f);
        assertTrue(bitmapOf(shown(other)).getWidth() < 8);
    }

    @Test
    public void downloadsUrlOnceThenServesFromCaches() throws Exception {
        ImageView view = new ImageView(context);
        loader.loadImage(url("/cat.png"), view);
        assertEquals(Color.MAGENTA, bitmapOf(shown(view)).getPixel(5, 5));

        // Memory, then (after clearCache) the disk cache serve it again without a download.
        ImageView second = new ImageView(context);
        loader.loadImage(url("/cat.png"), second);
        // Read without waiting, so a memory hit must set the drawable before loadImage returns.
        assertEquals(12, bitmapOf(second.getDrawable()).getWidth());
        loader.clearCache();
        ImageView third = new ImageView(context);
        // After clearCache the disk copy serves the load, again set before the call returns, and
        // the tag ends in ,1 rather than ,0.
        loader.loadImage(url("/cat.png"), third);
        assertEquals(12, bitmapOf(third.getDrawable()).getWidth());
        assertEquals(url("/cat.png") + ",1", third.getTag());
        // Three loads, one request to the server.
        assertEquals(1, downloads.get());
    }

    @Test
    public void undecodableDiskCopyIsDownloadedAgain() throws Exception {
        // Three bytes no decoder accepts are stored as the disk copy of the URL; the magenta
        // result shows the loader then downloads it.
        loader.diskCache.store(new ByteArrayInputStream(new byte[] {1, 2, 3}), url("/cat.png"));
        ImageView view = new ImageView(context);
        loader.loadImage(url("/cat.png"), view);
        assertEquals(Color.MAGENTA, bitmapOf(shown(view)).getPixel(5, 5));
    }

    @Test
    public void missingImageShowsThePlaceholder() throws Exception {
        ImageView view = new ImageView(context);
        loader.loadImage(url("/gone.png"), view);
        Drawable drawable = shown(view);
        // A 404 leaves the missing-thumbnail resource shown and no tag.
        assertEquals(R.drawable.gallery_missing_thumbnail, shadowOf(drawable).getCreatedFromResId());
        assertNull(view.getTag());
    }

    @Test
    public void loadsMediaStoreThumbnail() throws Exception {
        ShadowMediaStore.setStubBitmapForThumbnails(Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888));
        ImageView view = new ImageView(context);
        loader.loadMediaId(42, view);
        assertEquals(9, bitmapOf(shown(view)).getWidth());
        assertEquals("42,0", view.getTag());
        // The stub thumbnail is static shadow state, so reset clears it for later tests.
        ShadowMediaStore.reset();
    }
}
