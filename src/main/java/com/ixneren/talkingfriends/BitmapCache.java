/*
 * Holds at most one decoded image, keyed by file path, so repeated loads of the same file reuse
 * it. Loading a different path recycles the previous bitmap first, so a bitmap handed out earlier
 * may be recycled later by any loadBitmap or clear call.
 */
package com.ixneren.talkingfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Display;
import android.view.WindowManager;

import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.DecodedBitmap;

import java.io.File;

public class BitmapCache {

    private Bitmap cachedBitmap;
    private String cachedPath;

    private static BitmapCache instance = null;

    public static synchronized BitmapCache getInstance() {
        if (instance == null) {
            instance = new BitmapCache();
        }
        return instance;
    }

    private BitmapCache() {
    }

    public void clear() {
        if (cachedBitmap != null) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
        cachedPath = null;
    }

    /**
     * Returns null when decoding fails, and the cache is left empty.
     */
    public Bitmap loadBitmap(final Context context, final String filename) {
        if (filename.equals(cachedPath) && cachedBitmap != null) {
            return cachedBitmap;
        }
        
        clear();
        
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Reads only the image dimensions, to choose a sample size before the real decode.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filename, opts);
        
        int v = Math.max(opts.outHeight, opts.outWidth);
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        float target = Math.max(display.getWidth(), display.getHeight()) * 1.2f;
        // Example: a 4000 px longest side on a 1920 px display gives a target of 2304. Then 4000 /
        // 2304 + 0.5 = 2.24, so inSampleSize is 2.
        int inSampleSize = Math.max(1, (int) (v / target + 0.5f));
        
        // Raises the sample size until the sampled longest side is at most 4096 px.
        while (v / inSampleSize > 4096) {
            inSampleSize++;
        }
        
        DecodedBitmap decodedBitmap = BitmapHelper.loadImageFileRetry(new File(filename), inSampleSize, 3);
        if (decodedBitmap != null) {
            cachedBitmap = decodedBitmap.getBitmap();
            cachedPath = filename;
            
            return cachedBitmap;
        }
        
        return null;
    }

}
