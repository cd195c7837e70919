/*
 * Describes a content pack: its id, its description text or string resource name, its icon,
 * semicolon-separated tags, unlock day and period, items, and display flags. Fields are filled by
 * Gson from catalog JSON by name, or by the constructors. The array constructor builds a pack that
 * is hidden and kept out of the sticker picker. getDescription prefers the resource name over the
 * plain description.
 */
package com.ixneren.content.catalog;

import android.content.Context;

import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.media.model.AssetUri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ContentPack {
	
	/**
	 * Used as the default value of unlockDayOfYear.
	 */
	public static final int NO_UNLOCK_DAY = 0;
	
	private String id;
	private String description;
	private String descriptionResName;
	private AssetUri iconUri;
	private String tag;
	private int unlockDayOfYear = NO_UNLOCK_DAY;
	private int unlockPeriodDuration = 0;
	private List<ContentItem> items;
	private boolean isInstallAutomatically = false;
	private boolean isPreInstalled = false;
	/**
	 * Packs are shown in the picker unless the JSON or the array constructor turns this off.
	 */
	private boolean isShownInStickerPicker = true;
	private String backgroundColor;
	private boolean isHidden = false;
	
	public ContentPack(){
	}
	
	ContentPack(String id, String description, AssetUri iconUri, int unlockDayOfYear, int unlockPeriodDuration, List<ContentItem> contentItems) {
		this.id = id;
		this.description = description;
		this.iconUri = iconUri;
		this.unlockDayOfYear = unlockDayOfYear;
		this.unlockPeriodDuration = unlockPeriodDuration;
		this.items = contentItems;
	}

	public ContentPack(String id, ContentItem[] itemsArray) {
		this.id = id;
		isHidden = true;
		isShownInStickerPicker = false;
		// Arrays.asList wraps the given array, so the item list is fixed-size and writes through
		// to that array.
		items = Arrays.asList(itemsArray);
	}

	public String getId() {
		return id;
	}
	
	public String getDescription(Context context) {
		String descString;
		
		if (descriptionResName!=null) {
			// getIdentifier returns 0 for an unknown name. getString then throws, and that error
			// is logged while the description stays an empty string.
			int resId = context.getResources().getIdentifier(descriptionResName, "string", ActivityViews.getPackageName(context));
			
			descString ="";
			try {
				descString = context.getResources().getString(resId);
			} catch (Exception e) {
				String msg = String.format("nonexistingPackDescriptionResName. id=%s, res=%s", id, descriptionResName);
				Logger.getSink().logError(new IllegalStateException(msg, e));
			}
		} else {
			descString = this.description;
		}
		return descString;
	}
	
	public AssetUri getIconUri() {
		return iconUri;
	}

	public int getUnlockDayOfYear() {
		return unlockDayOfYear;
	}
	
	public int getUnlockPeriodDuration() {
		return unlockPeriodDuration;
	}

	public List<ContentItem> getItems() {
		return items;
	}

	public boolean isInstallAutomatically() {
		return isInstallAutomatically;
	}
	
	public boolean isPreInstalled() {
		return isPreInstalled;
	}
	
	public boolean isShownInStickerPicker() {
		return isShownInStickerPicker;
	}
	
	public boolean isHidden() {
		return isHidden;
	}
	
	public String getBackgroundColor() {
		return backgroundColor;
	}

	public boolean hasTag(String tag) {
		if (this.tag==null) {
			return false;
		}
		// Tags are split on ";", so the tag "holiday;winter" matches "winter" but not "win".
		// Matching is exact and case-sensitive.
		List<String> tags = Arrays.asList(this.tag.split(";"));
		
		return tags.contains(tag);
	}
	
	public List<String> getTags(){
		if (this.tag==null) {
			// With no tags this is a new modifiable list, while with tags the returned list is
			// read-only.
			return new ArrayList<String>();
		}
		
		return Collections.unmodifiableList(Arrays.asList(this.tag.split(";")));
	}

	@Override
	public String toString() {
		return String
				.format("ContentPack [id=%s, description=%s, descriptionResName=%s, iconUri=%s, tag=%s, unlockDayOfYear=%s, unlockPeriodDuration=%s, items=%s, isInstallAutomatically=%s]",
						id, description, descriptionResName, iconUri, tag,
						unlockDayOfYear, unlockPeriodDuration, items,
						isInstallAutomatically);
	}
	
}
