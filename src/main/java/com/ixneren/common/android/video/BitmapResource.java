/*
 * Wraps an Android drawable resource as an ImageSource, decoding it lazily on the first render
 * and, when saturation is nonzero, redrawing it once through a color matrix filter. The cached
 * bitmap sits behind the instance lock, so render, getBitmap, release and isImmediate share one
 * state. Release recycles the bitmap, and the next render decodes it again.
 */
package com.ixneren.common.android.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class BitmapResource implements ImageSource {
	
    private Bitmap bitmap;
    private String key;
    private int resId;
    private int saturation = 0;
    
    public BitmapResource(int resId, int saturation) {
    	this.resId = resId;	
		this.saturation = saturation;
    	
    	// The key holds both resource id and saturation, so one resource at two saturations gets
    	// distinct keys; resId 7 with saturation 25 gives "res:7 color: 25".
    	key = "res:" + resId + " color: " + saturation;
    }
    
    public BitmapResource(int resId) {
        this(resId, 0);
    }
    
	@Override
	public String getKey() {
		return key;
	}

	@Override
	public synchronized Bitmap render(Context context, int frameWidth, int frameHeight) {
        // Frame size is ignored here. A null decode leaves the field null, so the next call
        // retries.
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
          
            if (saturation != 0 && bitmap != null) {
				applyColorFilter();    
            }
        }
        
        return bitmap;
	}

	@Override
	public synchronized Bitmap getBitmap() {
		return bitmap;
	}

	@Override
	public synchronized void release(Context context) {
		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	@Override
	public synchronized boolean isImmediate() {
		return bitmap != null;
	}
	
	private void applyColorFilter() {
		Paint colorPaint = new Paint();
		
		ColorFilter colorFilter = createSaturationFilter(saturation);
		
		colorPaint.setColorFilter(colorFilter);
		
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(result);
		
		c.drawBitmap(bitmap, 0, 0, colorPaint);
		
		bitmap = result;		
	}

	
	private static ColorFilter createSaturationFilter(float v){
		// Saturation becomes an angle of PI*v/50 radians, so 25 gives PI/2 (cos 0, sin 1), and 0
		// skips the matrix and leaves the identity.
		float r = (float)Math.PI*v/50;
		ColorMatrix mat = new ColorMatrix();
		if(r!=0){
			float c = (float)Math.cos(r);
			float s = (float)Math.sin(r);
			float val[] = {
					(1-0.213f)*c+ 0.213f+(-0.213f)*s,       (-0.715f)*c+ 0.715f- 0.715f* s,     (-0.072f)*c+0.072f+(1-0.072f)*s, 0, 0,
                    (-0.213f)*c+0.213f+   0.143f*s,    (1-0.715f)*c+ 0.715f+   0.140f*s,    (-0.072f)*c + 0.072f + (-0.283f) * s, 0, 0,
                    (-(1-0.213f))*s+ (-0.213f*c+0.213f),     0.715f*s+(-0.715f*c+0.715f),  (0.072f*s+((1-0.072f)*c+0.072f)), 0, 0,
                     0, 0, 0, 1, 0,
                     0, 0, 0, 0, 1};
			mat.postConcat(new ColorMatrix(val));
		}
			
		return new ColorMatrixColorFilter(mat);
	}	

}
