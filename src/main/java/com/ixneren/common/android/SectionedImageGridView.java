/*
 * Lays out a flat list of keyed images as list rows. Consecutive images with the same key form a
 * section, and each titled section gets its own row before its images, which are packed into rows
 * of up to columns cells. The column count and cell size come from the view width and the
 * preferred image size. Rows are rebuilt when the width changes, or when images are set on a view
 * that already has a width. The adapter created with this view is notified after every rebuild,
 * and clicks on rows of type 1 go to the image listener.
 */
package com.ixneren.common.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView with sections and images.
 */
public class SectionedImageGridView extends ListView implements
		AdapterView.OnItemClickListener {
	/**
	 * Source images, the sections derived from their keys, and the flattened rows; rebuildRows
	 * regenerates the last two together.
	 */
	public List<Keyed> images = new ArrayList<Keyed>();
	public List<ImageSection> sections = new ArrayList<ImageSection>();
	public List<GridRow> rows = new ArrayList<GridRow>();
	
	SectionedImageGridViewProvider viewAdapter;
	ImageItemListener imageClickListener;
	
	int columns = 1;
	private int preferredImageSize = 140;
	int imageSize = 140;
	private SectionedImageGridAdapter adapter = new SectionedImageGridAdapter(this);
	
	public SectionedImageGridView(Context context) {
		super(context);
		init(context);
	}

	public SectionedImageGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public SectionedImageGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context) {
		setDivider(null);
		setAdapter(adapter);
		setOnItemClickListener(this);
	}
	
	public void setPreferredImageSize(int preferredImageSize) {
		this.preferredImageSize = preferredImageSize;
	}
	
	public int getImageSize() {
		return imageSize;
	}
	
	public void setImages(List<? extends Keyed> images) {
		this.images.clear();
		this.images.addAll(images);
		
		// Before the first layout there is no width to pick columns from; onSizeChanged rebuilds
		// the rows then.
		if (getWidth() > 0) {
			rebuildRows();
		}
	}
	
	public Keyed getImage(int position) {
		return images.get(position);
	}
	
	public void setViewAdapter(SectionedImageGridViewProvider viewAdapter) {
		this.viewAdapter = viewAdapter;
	}

	public void setOnImageClickListener(ImageItemListener imageClickListener) {
		this.imageClickListener = imageClickListener;
	}
	
	/**
	 * Count the number of sections that have title
	 */
	public int getNumberOfSections() {
		int count = 0;
		
		for (ImageSection s : sections) {
			if (s.title != null && s.title.length() > 0) count++;
		}
		return count;
	}
	
	public List<String> getSectionNames() {
		List<String> names = new ArrayList<String>();
		for (ImageSection s : sections) {
			if (s.title != null && s.title.length() > 0) {
				names.add(s.title);
			}
		}
		return names;
	}
	
	@SuppressLint("NewApi")
	public void scrollToSection(String section) {
		int toPosition = -1;
		
		for (ImageSection s : sections) {
			if (s.title != null && s.title.equals(section)) {
				// For titled sections, length holds the row index of that section's title row, set
				// in rebuildRows.
				toPosition = s.length;
				break;
			}
		}
		
		if (toPosition >=0)  {
			// Jumps directly when the target is more than 24 rows from the first visible one, and
			// scrolls smoothly otherwise; API 11 and up also align it to the top edge.
			if (Math.abs(getFirstVisiblePosition() - toPosition) > 24) {
				setSelection(toPosition);
			} else {
				if (Build.VERSION.SDK_INT >= 11) {
					smoothScrollToPositionFromTop(toPosition, 0);
				} else {
					smoothScrollToPosition(toPosition);
				}
			}
		}
	}
	
	private void rebuildRows() {
        // First pass groups consecutive images by key; a null key never starts a new section, so
        // such images join the current one.
        sections.clear();
        ImageSection currentSection = null;
        int sectionStart = -1;
        for (int i =0; i < images.size(); i++) {
        	Keyed im = images.get(i);
        	String sectionName = im.getKey();
        	if (currentSection == null) {
        		currentSection = new ImageSection(sectionName, i);
        		sections.add(currentSection);
        		sectionStart = i;
        	} else if (sectionName != null && !sectionName.equals(currentSection.title) ) {
        		// start ends up holding the number of images in the section, e.g. keys A, A, A, B
        		// give 3 for A and 1 for B.
        		currentSection.start = i - sectionStart;
        		currentSection = new ImageSection(sectionName, i);
        		sections.add(currentSection);
        		sectionStart = i;
            } 
        }
        
        if (currentSection != null) {
        	currentSection.start = images.size() - sectionStart;
        }
        
        rows.clear();
        // Each rebuild begins with one row made of zeros; sections with a title then add a row
        // with first argument 1, and image runs add rows with first argument 2.
        rows.add(new GridRow(0, 0, 0));

        int imageType = 0;
        int remainingInSection;
        for (ImageSection section : sections) {
        	if (section.title != null) {
        		section.length = rows.size();
        		rows.add(new GridRow(1, section.type, 0));
        	}
        	imageType = section.type;
        	remainingInSection = section.start;
        	// Full rows take columns images each and the last row takes the remainder, e.g. 3
        	// images with 2 columns give a row of 2 starting at section.type and a row of 1
        	// starting at section.type + 2.
        	while (remainingInSection >= columns) {
        		rows.add(new GridRow(2, imageType, columns));
        		remainingInSection -= columns;
        		imageType += columns;
        	}

        	if (remainingInSection > 0) {
        		rows.add(new GridRow(2, imageType, remainingInSection));
        	}
        }
        
        adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w == 0 || w == oldw) return;
		
		// at least one column, also when the view is narrower than half the preferred size
		columns = Math.max(1, Math.round(w / (float)preferredImageSize));
		// E.g. a 1080 px width with a preferred size of 140 gives round(7.71) = 8 columns of 135
		// px each.
		imageSize = w / columns;
		
		rebuildRows();
	}
	
	/**
	 * Click handler for cell views: the clicked view carries its image as the tag, and its first
	 * child is passed along with the image.
	 */
	View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if (imageClickListener != null) {
				Keyed im = (Keyed) view.getTag();
				if (im != null) {
					ViewGroup parent = (ViewGroup) view;
					View child = parent.getChildAt(0);
					imageClickListener.onItemSelected(im, child);
				}
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		int headerCount = getHeaderViewsCount();
		// Positions count the list's header views, so they are shifted back before indexing rows;
		// only rows of type 1 report a click, using the image at the row's imageIndex.
		GridRow row = rows.get(position - headerCount);
		switch (row.type) {
		case 1:
			//header
			if (imageClickListener != null) {
				Keyed im = images.get(row.imageIndex);
				imageClickListener.onItemSelected(im);
			}
			break;
		default:
			break;
		}
		
	}
	

}
