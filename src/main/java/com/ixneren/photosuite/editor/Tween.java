package com.ixneren.photosuite.editor;

import com.ixneren.common.geometry.Interpolator2;

/**
 * Provides the current state of a single tween operation.
 */
public class Tween {
	/**
	 * Timing starts at construction, not at the first update.
	 */
	private long startTime = System.currentTimeMillis();
	
	private float scaleStart = 1f;
	private float scaleEnd = 1f;
	
	private float startX=0, endX=0;
	private float startY=0, endY=0;
	private float alphaStart = 0, alphaEnd = 0;
	
	private float currentX=0f;
	private float currentY=0f;
	private float currentScale=1f;
	private float currentAlpha=0f;
	private int durationMs;
	private long lastUpdate;
	
	
	/**
	 * Creates a tween with the specified duration. 
	 */
	public Tween(int durationMs) {
		this.startTime = System.currentTimeMillis();
		this.lastUpdate = startTime;
		this.durationMs = durationMs;
		
		this.currentX = startX;
		this.currentY = startY;
		this.currentScale = scaleStart;
	}
	
	
	/**
	 * Sets the beginning and end scaling. 
	 */
	public Tween setScale(float start, float end) {
		this.scaleStart = start;
		this.scaleEnd = end;
		this.currentScale = scaleStart;
		
		return this;
	}
	
	
	/**
	 * Sets the translation. 
	 */
	public Tween setTranslation(float startX, float startY, float endX, float endY) {
		this.startX = startX;
		this.startY = startY;
		this.endX = endX;
		this.endY = endY;
		
		this.currentX = startX;
		this.currentY = startY;
		
		return this;
	}
	
	
	/**
	 * Updates the tween.
	 * @return true if the tween has finished. 
	 */
	public boolean update() {
		long now = System.currentTimeMillis();
		// isFinished compares against this stored time, so it changes only after update is called.
		lastUpdate = now;
		
		boolean finished = isFinished();
		
        // Once finished, every value snaps exactly to its end value.
        if (finished) {
        	currentX = endX;
        	currentY = endY;
        	currentScale = scaleEnd;
        	currentAlpha = alphaEnd;
        } else {
	        long dt = (long)(now-startTime);
	        
	        currentX = Interpolator2.remap(0, durationMs, dt, startX, endX);
	        currentY = Interpolator2.remap(0, durationMs, dt, startY, endY);
	        currentScale = Interpolator2.remap(0, durationMs, dt, scaleStart, scaleEnd);
	        currentAlpha = Interpolator2.remap(0, durationMs, dt, alphaStart, alphaEnd);
        }
        
        return finished;
	}
	
	
	/**
	 * @return true if the tween has finished. 
	 */
	public boolean isFinished() {
		// With a duration of 0 the tween is finished on its first update.
		return lastUpdate >= (startTime + durationMs);
	}
	
	
	/**
	 * @return the current x value of the tween.
	 */
	public float getX() {
		return currentX;
	}
	
	
	/**
	 * @return the current y value of the tween.
	 */
	public float getY() {
		return currentY;
	}
	
	
	/**
	 * @return the current scale value of the tween.
	 */
	public float getScale() {
		return currentScale;
	}
}
