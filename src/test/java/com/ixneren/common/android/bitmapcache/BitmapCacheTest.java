/*
 * Exercises the bitmap caching layer under Robolectric with native graphics, so pixels written and
 * read back are real. Bitmaps go straight to the raw file format, into a DiskCache that spreads
 * keys over bucket directories under its root, into a byte-counted MemoryCache with eviction
 * callbacks, and through a BitmapStore that holds them in memory and on disk at once. Work the
 * store hands to an executor runs inline via NOW, so only results posted to the main looper need
 * an explicit idle.
 */
package com.ixneren.common.android.bitmapcache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import com.ixneren.common.FileUtils;
import com.ixneren.common.ProgressCallback;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapCacheTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Runs each task on the calling thread, so store writes and loads finish before the call
     * returns.
     */
    private static final Executor NOW = new Executor() {
        @Override
        public void execute(Runnable command) {
            command.run();
        }
    };

    /**
     * ARGB_8888 takes 4 bytes per pixel, so a w×h result is w*h*4 bytes; the byte counts below
     * rely on this.
     */
    private static Bitmap solid(int color, int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    @Test
    public void srbfFileHoldsHeaderAndPixels() throws IOException {
        String path = new File(tmp.getRoot(), "a.srbf").getPath();
        Bitmap bitmap = solid(Color.GREEN, 5, 3);
        bitmap.setPixel(4, 2, Color.RED);
        BitmapFiles.write(path, bitmap);

        // The header is six big-endian ints: the magic, the value 1, the pixel byte count (5*3*4 =
        // 60), width, height and the config ordinal.
        DataInputStream in = new DataInputStream(new FileInputStream(path));
        assertEquals(0x53524246, in.readInt()); // SRBF
        assertEquals(1, in.readInt());
        assertEquals(60, in.readInt());
        assertEquals(5, in.readInt());
        assertEquals(3, in.readInt());
        assertEquals(Bitmap.Config.ARGB_8888.ordinal(), in.readInt());
        in.close();
        // 24 header bytes plus 60 pixel bytes, so the file holds nothing else.
        assertEquals(24 + 60, new File(path).length());

        Bitmap back = BitmapFiles.read(path);
        assertEquals(5, back.getWidth());
        assertEquals(Color.RED, back.getPixel(4, 2));
        assertEquals(Color.GREEN, back.getPixel(0, 0));
        assertTrue(BitmapFiles.exists(path));
        assertEquals(3, BitmapFiles.readDimensions(path).y);
    }

    @Test
    public void compressAllTurnsEveryBucketToPngPastAMissingOne() throws IOException {
        String root = tmp.getRoot().getPath();
        DiskCache cache = new DiskCache(root);
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < 12; i++) {
            String key = DiskCache.randomKey();
            keys.add(key);
            cache.put(key, solid(Color.BLUE, 4, 4));
        }
        // Deleting bucket 0 drops whichever random keys landed there, and compressAll has to carry
        // on past the missing directory.
        FileUtils.deleteRecursively(new File(root, "0").getPath());

        cache.compressAll();
        for (String key : keys) {
            // Keys from the deleted bucket are no longer contained and are skipped; each remaining
            // one must fail the raw-format check yet decode through BitmapFactory with its colour
            // intact.
            if (cache.contains(key)) {
                assertFalse(BitmapFiles.exists(cache.pathFor(key)));
                assertEquals(Color.BLUE, BitmapFactory.decodeFile(cache.pathFor(key)).getPixel(1, 1));
            }
        }
    }

    @Test
    public void diskCacheTakesNewBitmapsAfterClear() throws IOException {
        DiskCache cache = new DiskCache(tmp.getRoot().getPath());
        cache.put("abc123", solid(Color.RED, 2, 2));
        cache.clear();
        assertFalse(cache.contains("abc123"));

        // After clear, a put under the same key must be stored and removable like a fresh one.
        cache.put("abc123", solid(Color.RED, 2, 2));
        assertTrue(cache.contains("abc123"));
        cache.remove("abc123");
        assertFalse(cache.contains("abc123"));
    }

    @Test
    public void memoryCacheCountsBytesAndEvictsTheOldest() {
        // Each 10×10 ARGB_8888 bitmap counts as 400 bytes, so the limit holds exactly three.
        MemoryCache cache = new MemoryCache(3 * 400);
        final List<String> evicted = new ArrayList<>();
        final List<String> removed = new ArrayList<>();
        // wasEvicted is true for removals forced by size and false for an explicit remove, so the
        // two lists keep them apart.
        cache.setEvictionListener(new EvictionListener() {
            @Override
            public void onEvicted(boolean wasEvicted, String key, Bitmap bitmap) {
                (wasEvicted ? evicted : removed).add(key);
            }
        });
        for (String key : new String[] {"a", "b", "c", "d"}) {
            cache.put(key, solid(Color.GRAY, 10, 10));
        }
        assertEquals(1200, cache.size());
        // Putting d pushed the total to 1600, so a, the oldest, was evicted to get back to 1200.
        assertNull(cache.get("a"));
        assertEquals(List.of("a"), evicted);

        // Here trimToSize(400) drops only b, the oldest left, leaving c and d at 800 bytes.
        cache.trimToSize(400);
        assertEquals(800, cache.size());
        assertEquals(List.of("a", "b"), evicted);
        cache.remove("c");
        assertEquals(List.of("c"), removed);
        assertNotNull(cache.get("d"));
    }

    @Test
    public void storeKeepsUndoBitmapsInMemoryAndOnDisk() {
        BitmapStore store = new BitmapStore(0.25, tmp.getRoot().getPath());
        Bitmap bitmap = solid(Color.YELLOW, 8, 6);
        // The key comes back as six characters and is already on disk, since NOW ran the write
        // inline.
        String key = store.put(bitmap, NOW);
        assertEquals(6, key.length());
        assertTrue(store.diskCache.contains(key));

        final Bitmap[] loaded = new Bitmap[1];
        ProgressCallback<Bitmap> callback = new ProgressCallback<Bitmap>() {
            @Override
            public void onProgress(Bitmap value) {
                loaded[0] = value;
            }
        };
        // With the bitmap still in memory and no size resolver, the callback gets the very
        // instance that was put.
        store.load(key, NOW, null, callback);
        assertSame(bitmap, loaded[0]);

        store.clearMemory();
        loaded[0] = null;
        // With memory cleared the load has to read from disk; the resolver answers 1 for every
        // path and the decoded copy keeps the full 8×6 size.
        store.load(key, NOW, new SizeResolver() {
            @Override
            public int resolve(String path) {
                return 1;
            }
        }, callback);
        // The disk result reaches the callback only once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(8, loaded[0].getWidth());
        assertEquals(Color.YELLOW, loaded[0].getPixel(7, 5));

        store.remove(key);
        assertFalse(store.diskCache.contains(key));
    }
}
