/*
 * Groups images into a titled set kept in ascending dateTaken order. Every add re-sorts the whole
 * list, so the start and end times can be read from the first and last entries. Callers see the
 * list only through an unmodifiable view. The ImageInfo objects are shared: clone copies the list
 * but not the entries, and setImageInfoFaceRects changes an entry in place.
 */
package com.ixneren.common.android.photoshoot;

import com.ixneren.common.Proguard;
import com.ixneren.common.android.media.model.ImageAreaOfInterest2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Photoshoot implements Proguard.Keep, Cloneable {

	private List<ImageInfo> imageInfoList = new ArrayList<>();
	private String title;

	// only for internal use.
	private final transient Comparator<? super ImageInfo> byDateTakenComparator = new Comparator<ImageInfo>() {

		// Compares the longs directly instead of subtracting them, so large differences cannot
		// overflow the int result.
		@Override
		public int compare(ImageInfo item1, ImageInfo item2) {
			long date1 = item1.getDateTaken();
			long date2 = item2.getDateTaken();
			if (date1 < date2) return -1;
			else if (date1 == date2) return 0;
			else return 1;
		}
	};

	public Photoshoot() {

	}

	public Photoshoot(List<ImageInfo> imageInfoList) {
		setImageInfoList(imageInfoList);
	}

	public void add(ImageInfo imageInfo) {
		imageInfoList.add(imageInfo);
		// Collections.sort is stable, so images with equal dateTaken keep their insertion order;
		// each add pays for a full sort.
		Collections.sort(imageInfoList, byDateTakenComparator);
	}

	public List<ImageInfo> getImageInfoList() {
		return Collections.unmodifiableList(imageInfoList);
	}

	public void setImageInfoList(List<ImageInfo> imageInfoList) {
		// Builds a new list, so later changes to the argument do not affect this set; a null
		// argument throws NullPointerException.
		this.imageInfoList = new ArrayList<>(imageInfoList.size());
		for (ImageInfo imageInfo : imageInfoList) {
			add(imageInfo);
		}
	}

	public void setImageInfoFaceRects(int i, List<ImageAreaOfInterest2> faceRects) {
		imageInfoList.get(i).setFaceRects(faceRects);
	}

	public long getStartTime() {
		// Returns -1 for an empty set; otherwise the earliest date, since the list is sorted.
		return imageInfoList.isEmpty() ? -1 : imageInfoList.get(0).getDateTaken();
	}

	public long getEndTime() {
		return imageInfoList.isEmpty() ? -1 : getLastImage().getDateTaken();
	}

	public boolean isEmpty() {
		return imageInfoList.size() == 0;
	}

	public ImageInfo getLastImage() {
		// Throws IndexOutOfBoundsException on an empty set, so callers check isEmpty first as
		// getEndTime does.
		return imageInfoList.get(imageInfoList.size() - 1);
	}

	public int size() {
		return imageInfoList.size();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public Object clone() {
		Photoshoot copy = new Photoshoot();
		// The copied list is already sorted, and the new instance gets its own comparator from its
		// field initializer.
		copy.imageInfoList = new ArrayList<>(imageInfoList);
		copy.title = title;
		return copy;
	}

	@Override
	public String toString() {
		return "Photoshoot{" +
				"imageInfoList=" + imageInfoList +
				", title='" + title + '\'' +
				'}';
	}
}
