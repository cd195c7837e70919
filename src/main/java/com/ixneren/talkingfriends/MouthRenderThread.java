/*
 * Background thread that builds the per-viseme mouth bitmaps for a DrawActivity. It clears the
 * disk cache and renders the MouthType's base frame, which is stored and saved as FLAT. For a
 * non-beard mouth with a mask, it erases the mask below a detected mouth contour and uses that
 * mask as the source image. Each shape in MouthRenderer.SHAPES is then rendered, saved and
 * published, so the activity receives partial results as they arrive. cancel() only sets a flag
 * that is checked between steps, so a shape already rendering still finishes.
 */
package com.ixneren.talkingfriends;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.imagecache.BitmapSource;
import com.ixneren.common.image.ImageWriter;
import android.graphics.Point;
import com.ixneren.talkingfriends.mouth.MouthContourFinder;
import com.ixneren.talkingfriends.mouth.MouthLandmarks;
import com.ixneren.talkingfriends.mouth.MouthRenderer;
import com.ixneren.talkingfriends.mouth.TeethDrawables;
import com.ixneren.talkingfriends.mouth.TeethType;
import com.ixneren.talkingfriends.mouth.Viseme;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

class MouthRenderThread extends Thread {
    final DrawActivity activity;
    /**
     * Volatile so a cancel from another thread is seen by run.
     */
    private volatile boolean cancelled = false;
    private MouthType frameSource;
    private TeethType mouthSettings;
    /**
     * The same map object is passed to setMouthBitmaps each time and keeps being filled
     * afterwards.
     */
    private Map<Viseme, Bitmap> mouthBitmaps = new EnumMap<Viseme, Bitmap>(Viseme.class);
    private Bitmap maskBitmap;

    MouthRenderThread(DrawActivity activity, MouthType frameSource, TeethType mouthSettings, Bitmap maskBitmap) {
        super();
        this.activity = activity;
        this.frameSource = frameSource;
        this.mouthSettings = mouthSettings;
        this.maskBitmap = maskBitmap;
    }
    
    void cancel(){
        this.cancelled = true;
    }

    @Override
    public void run() {
        // One step above normal priority.
        setPriority(Thread.NORM_PRIORITY + 1);

        final DrawActivity a = activity;
        FileStorage.clearMouthCache(a);
        Bitmap bitmap = frameSource.createFrame(activity.getResources()).getBitmap();

        if(!cancelled){
            final Viseme[] shapes;
            final int[] anchorPoints = frameSource.getAnchorPoints();
    
            shapes = MouthRenderer.SHAPES;
            
            mouthBitmaps.put(Viseme.FLAT, bitmap);
            FileStorage.saveMouthBitmap(a, Viseme.FLAT, bitmap);
            
            // clear the area below the mouth contour in the mask bitmap
            if (!frameSource.isBeard() && maskBitmap != null) {
                // From here on the mask, not the base frame, is the source for contour, landmarks
                // and every shape.
                bitmap = maskBitmap;

                MouthContourFinder f = new MouthContourFinder();
                final List<Point> contour = f.findContour(new BitmapSource(bitmap), 
                        anchorPoints[0], anchorPoints[2], 
                        (anchorPoints[1]+anchorPoints[3])/2, anchorPoints[7], ImageWriter.NOP);
                
                if(cancelled){
                    return;
                }
                
                // The path runs from the bottom-left corner along the contour to the bottom-right
                // corner, and filling closes it, enclosing everything below the contour.
                Path p = new Path();
                p.moveTo(0, bitmap.getHeight());
                for (Point pt : contour) {
                    p.lineTo(pt.x, pt.y);
                }
                p.lineTo(bitmap.getWidth(), bitmap.getHeight());
                Canvas canvas = new Canvas(bitmap);
                Paint clear = new Paint();
                // SRC_OUT keeps the source only where the destination is transparent, so the
                // filled area turns transparent over opaque mask pixels.
                clear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
                clear.setStyle(Paint.Style.FILL);
                canvas.drawPath(p, clear);
                if(cancelled){
                    return;
                }
            }
            // Publishes FLAT before the slower per-shape rendering begins.
            a.setMouthBitmaps(mouthBitmaps);

            TeethDrawables teethDrawables = new TeethDrawables();

            // Landmarks are computed once from the source bitmap and shared by every shape's
            // renderer.
            MouthLandmarks l = new MouthLandmarks(bitmap,
                    anchorPoints[0], anchorPoints[1],
                    anchorPoints[2], anchorPoints[3],
                    anchorPoints[4], anchorPoints[5],
                    anchorPoints[6], anchorPoints[7]);
            Logger2.logError("DrawActivity", "Start mouth transforms");
            for (Viseme shape : shapes) {
                if(cancelled){
                    return;
                }

                MouthRenderer mr = new MouthRenderer(bitmap, l, teethDrawables);
                try {
                    Bitmap mouthBitmap = mr.render(a.getResources(), shape, mouthSettings);
                    mouthBitmaps.put(shape, mouthBitmap);
                    FileStorage.saveMouthBitmap(a, shape, mouthBitmap);
                    a.setMouthBitmaps(mouthBitmaps);
                } catch (OutOfMemoryError e) {
                    continue;
                }
            }
            Logger2.logError("DrawActivity", "Ended mouth transforms");
        }
    }
}
