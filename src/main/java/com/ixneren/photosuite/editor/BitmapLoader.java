/*
 * Holds one decoded image and starts background loads of it. load() stores the path, clears the
 * bitmap, sets loading and hands itself to a new BitmapLoadThread. That thread reads the path and
 * sample size back from this object and writes bitmap and loading under this object's lock. Only
 * the thread held in loadThread may write, so a new load silences any older one still running.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.bitmapcache.BitmapFiles;
import com.ixneren.common.geometry.MathUtils;

import java.io.IOException;

/**
 * Loads the high quality image to memory.
 */
public class BitmapLoader {
	static final String logTag = BitmapLoader.class.getSimpleName();
	
	private Context context;

	public BitmapLoader(Context context) {
		this.context = context;
		
		bitmapPaint = new Paint();
	    bitmapPaint.setFilterBitmap(true);
	    
	    filterPaint = new Paint();
	    filterPaint.setFilterBitmap(true);
	    
	    maskPaint = new Paint();
	    maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	}

	private Matrix matrix = new Matrix();
	Bitmap bitmap;
	private Paint bitmapPaint;
	private Paint filterPaint;
	private Paint maskPaint;
	String sourcePath;
	boolean loading = false;
	/**
	 * The newest load. One that a later load replaced leaves the fields and its listener alone.
	 */
	volatile BitmapLoadThread loadThread;
	
	public boolean hasBitmap() {
		return bitmap != null;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	/**
	 * Requires a loaded bitmap; bitmap is null from load() until its thread finishes decoding.
	 */
	public int getWidth() {
		return bitmap.getWidth();
	}
	
	public int getHeight() {
		return bitmap.getHeight();
	}
	
	public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;		
	}
	
	/**
	 * Loads the bitmap asynchronously
	 */
	public synchronized void load(String sourcePath, BitmapLoadListener bitmapLoadListener) {
		this.sourcePath = sourcePath;
		bitmap = null;
		loading = true;
		
		// Set before start() so the new thread already counts as newest when it first checks
		// loadThread.
		loadThread = new BitmapLoadThread(this, bitmapLoadListener);
		loadThread.start();
	}

	/**
	 * Returns decode sample size for specific image, based on screen size.
	 */
	public static int computeSampleSize(Context context, String sourcePath) {
        
        // Paths that BitmapFiles.exists accepts decode at full size; if that check throws, the
        // warning is logged and the estimate below is used instead.
        try {
			if (BitmapFiles.exists(sourcePath)) {
				return 1;
			}
		} catch (IOException e) {
			Logger2.logWarn(logTag, "Could not determine file type: " + sourcePath, e);
		}
        
        int sampleSize;    
        int imageSize = (int) (ActivityViews.getDensity() * 2048);
        Point pointSize = BitmapHelper.getImageSize(sourcePath);
            
        float sampleSizeX = (float) pointSize.x / imageSize;
        float sampleSizeY = (float) pointSize.y / imageSize;
        
        // Example: a 5000x3000 image at density 1 gives ratios 2.44 and 1.46 and a start of 2; the
        // loop doubles to 4 because 5000/2 exceeds 2048. At density 2 the result is also 4,
        // because the loop caps each edge at 2048 whatever the density.
        sampleSize = Math.max(1, MathUtils.round(MathUtils.max(sampleSizeX, sampleSizeY)));
        sampleSize = Integer.highestOneBit(sampleSize);
        
        while (pointSize.x / sampleSize > 2048 || pointSize.y / sampleSize > 2048) {
        	sampleSize *= 2;
        }
                
        return sampleSize;
	}
	
	public int computeSampleSize(String sourcePath) {
		return computeSampleSize(context, sourcePath);
		
	}

}
