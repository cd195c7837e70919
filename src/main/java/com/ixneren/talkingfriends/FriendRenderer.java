/*
 * Renders one frame of a talking character onto a canvas. Each frame draws a black fill, then the
 * background photo placed by the model's centre, scale and rotation, then a mouth bitmap chosen by
 * talk state, then animated overlay layers, and finally black bars over any letterbox margins. The
 * constructor fits the model to the canvas and sorts the supplied mouth bitmaps. draw is then
 * called once per frame with a time value that drives both mouth switching and layer animation,
 * while layer bitmaps persist in LayerState between calls.
 */
package com.ixneren.talkingfriends;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.ixneren.common.IntRange;
import com.ixneren.talkingfriends.mouth.Viseme;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FriendRenderer {
	/**
	 * Passed to IntRange.containsRange in draw to decide whether the mouth counts as talking at a
	 * given time.
	 */
	private ArrayList<IntRange> events;
	
    private Context context;
    private CharacterConfig model;
    private Bitmap background;
    private LayerState[] layers;
    
    private int canvasWidth;
    private int canvasHeight;
    /**
     * These stay -1 unless the constructor finds a horizontal or vertical margin. draw tests left
     * and top against 0.
     */
    private int letterboxLeft = -1;
	private int letterboxRight = -1;
	private int letterboxTop = -1;
	private int letterboxBottom = -1;
	
	private float scale;
	
    private Bitmap defaultMouth;
    private List<Bitmap> openMouthFrames = new ArrayList<Bitmap>();
    private List<Bitmap> closedMouthFrames = new ArrayList<Bitmap>();
    private int frameIndex = -1;
    private long lastFrameTime = 0;
	
	private Matrix matrix = new Matrix();
	private Paint fillPaint = new Paint();

	
    public FriendRenderer(Context context,
    		CharacterConfig model,
    		int canvasWidth,
    		int canvasHeight,
    		ArrayList<IntRange> events,
    		Map<Viseme, Bitmap> mouths) {
        this.context = context;
        this.model = model;
        this.events = events;
        background = BitmapCache.getInstance().loadBitmap(
                context,
                FileStorage.getImagePath(context, model.getId()));
        
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
		// Fit scale example: a 1080x1920 canvas and a 1000x1000 model give scale 1.08. The scaled
		// width of 1080 fills the canvas, but the scaled height of 1080 leaves a margin, so
		// letterboxTop is 420 and letterboxBottom is 1500.
		scale = Math.min(canvasWidth / (float)model.getWidth(), canvasHeight / (float)model.getHeight());
		
		int scaledWidth = (int)(model.getWidth() * scale);
		if (scaledWidth < canvasWidth) {
			letterboxLeft = (canvasWidth - scaledWidth)/2;
			letterboxRight = letterboxLeft + scaledWidth;
		} else {
			int scaledHeight = (int)(model.getHeight() *scale);
			if (scaledHeight < canvasHeight) {
				letterboxTop = (canvasHeight - scaledHeight)/2;
				letterboxBottom = letterboxTop + scaledHeight;
			}
		}
        

		fillPaint.setStyle(Style.FILL);
		fillPaint.setColor(Color.BLACK);

        layers = new LayerState[model.getObservations().size()];
        for (int i = 0; i < layers.length; i++) {
            LayerState state = new LayerState();
            ObservationElement part = model.getObservations().get(i);
            state.part = part;
            state.animation = Animation2.findByName(part.getName());
            layers[i] = state;
        }
        
        // The FLAT viseme is the fallback mouth, and it is null if the map lacks it.
        defaultMouth = mouths.get(Viseme.FLAT);
        // Map iteration order sets each bitmap's index in the open and closed lists. Null bitmaps
        // are skipped.
        for (Map.Entry<Viseme, Bitmap> entry : mouths.entrySet()) {
        	if (entry.getValue() != null) {
            	switch (entry.getKey()) {
            	case FLAT:
            	case SAD:
            	case SMILE_SMALL:
            	case SMILE_LARGE:
            		closedMouthFrames.add(entry.getValue());
            		break;
            	
            	case A:
            	case AA:
            	case AAA:
            	case AAAH:
            	case O:
            	case E:
            		openMouthFrames.add(entry.getValue());
            		break;
            	
            	}
            }
        }        
        
    }


    
    /**
     * The local scale multiplies the fit scale by the model's own scale and shadows the field.
     */
    void draw(Canvas canvas, int time) {
    	canvas.drawRect(0, 0, canvasWidth, canvasHeight, fillPaint);
    	
    	matrix.reset();
        float scale = this.scale * model.getScale();
        if (background != null && !background.isRecycled()) {
        	// The post calls apply in order: move the model centre to the origin, scale, rotate,
        	// then move it to the canvas centre.
        	matrix.postTranslate(-model.getCenterX(), -model.getCenterY());
            matrix.postScale(scale, scale);
            matrix.postRotate(model.getRotation());
            matrix.postTranslate(canvasWidth/2, canvasHeight/2);
            canvas.drawBitmap(background, matrix, null);
        }
        
        TimedElement mouthPart = model.getMotion();
        if (mouthPart != null) {
        	int newFrame = frameIndex;
        	// When not talking, or with no open frames, frameIndex becomes -1 and the default
        	// mouth is drawn. Resetting lastFrameTime to 0 lets the next talking call switch
        	// frames once time is at least 150.
        	boolean isTalking = !IntRange.containsRange(events, time, time);
        	if (!isTalking || openMouthFrames.size() <= 0) {
        		newFrame = -1;
        		lastFrameTime = 0;
        	} else {
        		// Switches the open frame at most once per 150 time units. The pick is random but
        		// never repeats the current frame when more than one exists: with 3 frames,
        		// current 2 and a random 2, it takes (2 + 1) % 3 = 0.
        		if (time >= lastFrameTime + 150) {
        			lastFrameTime = time;
        			newFrame = (int) (Math.random()*openMouthFrames.size());
        			if (newFrame == frameIndex) {
        				newFrame = (frameIndex + 1) % openMouthFrames.size();
        			}
        		} 
        	} 
        	frameIndex = newFrame;
        	
        	Bitmap b = null;
     	
        	if (frameIndex >= 0) {
        		
        		List<Bitmap> frames = isTalking ? openMouthFrames : closedMouthFrames;
        		
        		if (frameIndex < frames.size()) {
            		b = frames.get(frameIndex);
            	}
        	}
        	
        	if (b == null) {
        		b = defaultMouth;
        	}
        	
            if (b != null) {
                matrix.reset();
                // Centres the mouth on the origin, applies its own rotation and scale, and places
                // it at its centre in model coordinates. It then applies the same model-to-canvas
                // chain as the background.
                matrix.postTranslate(-b.getWidth() / 2,
                        -b.getHeight() / 2);
                matrix.postRotate(mouthPart.getRotation());
                matrix.postScale(mouthPart.getScaleX(), mouthPart.getScaleY());
                matrix.postTranslate(mouthPart.getCenterX(),
                        mouthPart.getCenterY());
                matrix.postTranslate(-model.getCenterX(), -model.getCenterY());
                matrix.postScale(scale, scale);
                matrix.postRotate(model.getRotation());
                matrix.postTranslate(canvasWidth/2, canvasHeight/2);
                canvas.drawBitmap(b, matrix, null);
            }
        }
        
        for (LayerState state : layers) {
            ObservationElement part = state.part;
            Animation2 animation = state.animation;
            
            Pair frame = animation.getFrameAtTime(time);
            // Decodes only when the animation's resource id changes, and recycles the old bitmap
            // first, so each layer holds at most one bitmap.
            if (frame.getSecond() != state.resId) {
                if (state.bitmap != null) {
                    state.bitmap.recycle();
                    state.bitmap = null;
                }
                try {
                    state.resId = frame.getSecond();
                    state.bitmap = BitmapFactory.decodeResource(
                            context.getResources(), state.resId);
                } catch(OutOfMemoryError oom) {
                    state.bitmap = null;
                    state.resId = 0;
                    continue;
                }
            }
            Bitmap bitmap = state.bitmap;
            
            matrix.reset();
            matrix.postTranslate(-bitmap.getWidth() / 2,
                    -bitmap.getHeight() / 2);
            matrix.postRotate(part.getRotation());
            matrix.postScale(part.getScaleX(), part.getScaleY());
            matrix.postTranslate(part.getCenterX(),
                    part.getCenterY());
            matrix.postTranslate(-model.getCenterX(), -model.getCenterY());
            matrix.postScale(scale, scale);
            matrix.postRotate(model.getRotation());
            matrix.postTranslate(canvasWidth/2, canvasHeight/2);
            canvas.drawBitmap(bitmap, matrix, null);
        }
        
        // The bars are drawn last, so they cover anything the model transform put into the
        // margins.
        if (letterboxLeft > 0) {
	        canvas.drawRect(0, 0, letterboxLeft, canvasHeight, fillPaint);
	        canvas.drawRect(letterboxRight, 0, canvasWidth, canvasHeight, fillPaint);
		} else if (letterboxTop > 0) {
			canvas.drawRect(0, 0, canvasWidth, letterboxTop, fillPaint);
			canvas.drawRect(0, letterboxBottom, canvasWidth, canvasHeight, fillPaint);
		}

    }
}
