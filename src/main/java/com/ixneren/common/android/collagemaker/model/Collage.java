/*
 * Mutable model of one collage: a background, a layout known by id or by object, images placed in
 * layout holes, free floating images, and styling values such as margin, area shrink, corner
 * rounding and border, plus sound and animation ids. Setters bound the fractional styling values
 * and keep the layout id and the layout object from disagreeing. The image lists are handed out
 * directly, so callers change the collage through them. clone builds an independent copy with
 * every nested object cloned.
 */
package com.ixneren.common.android.collagemaker.model;

import android.graphics.Color;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.geometry.Interpolator2;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a collage: background, layout, images and their placement in the layout holes.
 *
 */
public class Collage implements Proguard.Keep{
	private Background background = new Background();
	/**
	 * Only used while layout is null; getLayoutId prefers the id of the layout object whenever one
	 * is set.
	 */
	private String layoutId;
	private Layout layout;
	private List<Image> imagesInHoles = new ArrayList<Image>();
	private List<Image> floatingImages = new ArrayList<Image>();
	private float marginFactor = 0;
	private float areaShrinkFactor = 0;
	private float roundCornerFactor = 0;
	private float borderWidthRatio = 0.015f;
	private int borderColor = Color.WHITE;
	private String soundId;
	private String animationId;
	private boolean fromTemplate;
	
	public Collage(){
		this("0");
	}
	
	public Collage(String layoutId) {
		this.layoutId = layoutId;
	}

	public Background getBackground() {
		return background;
	}

	
	public void setLayoutId(String layoutId) {
		this.layoutId = layoutId;
		// The layout object is dropped because getLayoutId reads the object's id first, which
		// would otherwise hide the new id.
		this.layout = null;
	}
	
	/**
	 * The id is copied from the layout, so passing null here throws a NullPointerException from
	 * getId.
	 */
	public void setLayout(Layout layout) {
		this.layout = layout;
		this.layoutId = layout.getId();
	}
	
	public void setBackground(Background background) {
		this.background = background;
	}

	/**
	 * Returns the live list, not a copy, so adding or removing through it changes this collage.
	 */
	public List<Image> getImagesInHoles() {
		return imagesInHoles;
	}
	
	public void clearImagesInHoles() {
		imagesInHoles.clear();
	}
	
	public void addImageInHole(Image image) {
		imagesInHoles.add(image);
	}

	public void removeImageInHole(Image image) {
		imagesInHoles.remove(image);
	}
	
	public List<Image> getFloatingImages() {
		return floatingImages;
	}
	
	public void clearFloatingImages() {
		floatingImages.clear();
	}

	public void addFloatingImage(Image image) {
		floatingImages.add(image);
	}

	public String getLayoutId() {
		return layout != null ? layout.getId() : layoutId;
	}

	/**
	 * May be null
	 */
	public Layout getLayout() {
		return layout;
	}

	public void setMarginFactor(float marginFactor) {
		this.marginFactor = Interpolator2.clamp(marginFactor, 0, 1);
	}

	public float getMarginFactor() {
		return marginFactor;
	}

	public void setAreaShrinkFactor(float areaShrinkFactor) {
		// Bounded through Interpolator2.clamp to 0 and 0.25, a narrower range than the 0 and 1
		// used for the margin and corner factors.
		this.areaShrinkFactor = Interpolator2.clamp(areaShrinkFactor, 0, 0.25f);
	}

	public float getAreaShrinkFactor() {
		return areaShrinkFactor;
	}

	public float getRoundCornerFactor() {
		return roundCornerFactor;
	}

	public void setRoundCornerFactor(float roundCornerFactor) {
		this.roundCornerFactor = Interpolator2.clamp(roundCornerFactor, 0, 1);
	}

	public int getBorderColor() { return borderColor; }
	public void setBorderColor(int c) { this.borderColor = c; }

	public float getBorderWidthRatio() { return borderWidthRatio; }
	/**
	 * Stored exactly as given, without the clamping that the other factor setters apply.
	 */
	public void setBorderWidthRatio(float r) { borderWidthRatio = r; }

	public String getSoundId() {
		return soundId;
	}

	public void setSoundId(String soundId) {
		this.soundId = soundId;
	}

	public boolean isFromTemplate() {
		return fromTemplate;
	}

	public void setFromTemplate(boolean fromTemplate) {
		this.fromTemplate = fromTemplate;
	}

	public String getAnimationId() {
		return animationId;
	}

	public void setAnimationId(String animationId) {
		this.animationId = animationId;
	}

	@Override
	public Collage clone() {
		// Starting from getLayoutId keeps the effective id even when only a layout object is set;
		// the layout, background and each image are cloned so edits to the copy never reach this
		// collage.
		Collage c = new Collage(getLayoutId());
		if (layout != null) {
			c.layout = layout.clone();
		}
		c.background = background.clone();
		c.borderColor = borderColor;
		c.borderWidthRatio = borderWidthRatio;
		for (Image i : this.imagesInHoles) {
			c.imagesInHoles.add(i.clone());
		}
		for (Image i : this.floatingImages) {
			c.floatingImages.add(i.clone());
		}
		c.marginFactor = marginFactor;
		c.soundId = soundId;
		c.animationId = animationId;
		c.fromTemplate = fromTemplate;
		c.areaShrinkFactor = areaShrinkFactor;
		c.roundCornerFactor = roundCornerFactor;
		return c;
	}


}
