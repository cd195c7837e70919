/*
 * Plays an Animation2 inside a view. It takes the time elapsed since setAnimatedObject, asks the
 * object for the frame at that time, and decodes that frame's drawable only when the resource id
 * changes. The frame is fitted inside the view, centered, with aspect ratio kept and optional
 * mirroring. The matrix is rebuilt only when the object, view size or frame bitmap changes. onDraw
 * needs setAnimatedObject to have been called first, and it reschedules itself only for
 * multi-frame objects.
 */
package com.ixneren.talkingfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

public class AnimatedObjectView extends View {

    private Animation2 animatedObject;
    private long startTime;
    private Matrix drawMatrix = new Matrix();
    private boolean matrixDirty = true;
    /**
     * Owned by this view and recycled when the frame changes; null while nothing is decoded.
     */
    private Bitmap frameBitmap = null;
    /**
     * Resource id of frameBitmap; 0 means none is loaded, so any real id forces a decode.
     */
    private int frameResId = 0;
    private Paint sweatPaint;
    
    public AnimatedObjectView(Context context) {
        super(context);
    }
    
    public void setAnimatedObject(Animation2 object){
        animatedObject = object;
        // Resets the clock so the new object starts from its frame at time 0.
        startTime = System.currentTimeMillis();
        matrixDirty = true;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        matrixDirty = true;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() == 0 || getHeight() == 0) {
            return;
        }
        
        // For an object named "sweat", a solid fill covers the whole view before the frame is
        // drawn.
        if(animatedObject.getName().equals("sweat")){
            if(sweatPaint == null){
                sweatPaint = new Paint();
                sweatPaint.setStyle(Paint.Style.FILL);
                sweatPaint.setColor(0xFFE8A793);
            }
            canvas.drawRect(0, 0, getWidth(), getHeight(), sweatPaint);
        }
        
        final long animTime = System.currentTimeMillis() - startTime;
        final Pair f = animatedObject.getFrameAtTime(animTime);
        final int resId = f.getSecond();
        if(resId != frameResId){
            if(frameBitmap != null){
                frameBitmap.recycle();
                frameBitmap = null;
            }
            frameResId = resId;
            matrixDirty = true;
            try {
                frameBitmap = BitmapFactory.decodeResource(this.getResources(), resId);
            } catch (OutOfMemoryError e) {
                // Clearing the id makes the next onDraw retry the decode; until then frameBitmap
                // stays null and nothing is drawn.
                frameResId = 0;
            }
        }
        
        if (frameBitmap != null) {
            if (matrixDirty) {
                drawMatrix.reset();
    
                final int bmpWidth = frameBitmap.getWidth();
                final int bmpHeight = frameBitmap.getHeight();
                float scale;
                // Fit-inside scale, e.g. a 400x300 view and a 200x200 bitmap give min(2, 1.5) =
                // 1.5.
                scale = Math.min((float) getWidth() / (float) bmpWidth, (float) getHeight() / (float) bmpHeight);
    
                // The bitmap center moves to the origin first so that scaling and the horizontal
                // mirror keep it centered. The final translate then moves it to the view center.
                drawMatrix.postTranslate(-bmpWidth / 2, -bmpHeight / 2);
                drawMatrix.postScale(scale, scale);
                if (animatedObject.isMirror()) {
                    drawMatrix.postScale(-1, 1);
                }
                drawMatrix.postTranslate(getWidth() / 2, getHeight() / 2);
                matrixDirty = false;
            }
    
            canvas.drawBitmap(frameBitmap, drawMatrix, null);
        }
        
        if(animatedObject.hasMultipleFrames()){
            // Each draw schedules the next, so multi-frame animation keeps running; single-frame
            // objects draw once.
            invalidate();
        }
    }
}
