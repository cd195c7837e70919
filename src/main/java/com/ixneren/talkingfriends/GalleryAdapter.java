/*
 * Supplies square grid cells for a list of character ids. Each cell shows that id's stored
 * thumbnail file and a selection marker read from the owning MainActivity's selectedPositions.
 */
package com.ixneren.talkingfriends;

import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends BaseAdapter {
    final MainActivity activity;
    private List<String> items = new ArrayList<String>();
    
    public GalleryAdapter(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int position) {
        return items.get(position);
    }
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }
    
    /**
     * Copies the given ids into the adapter's own list, then refreshes the attached views.
     */
    final void setItems(List<String> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.gallery_item, null);
            // New cells get square layout params sized by activity.galleryItemSize. Recycled cells
            // keep the params they already have.
            convertView.setLayoutParams(new AbsListView.LayoutParams(activity.galleryItemSize, activity.galleryItemSize));
        }
        
        String characterId = (String) getItem(position);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_view);
        // Clearing the image first makes a recycled cell reload the file even when the path is
        // unchanged, because ImageView ignores a repeated identical URI.
        imageView.setImageURI(null);
        imageView.setImageURI(Uri.fromFile(new File(FileStorage.getThumbPath(activity, characterId))));
        
        View selectedView = convertView.findViewById(R.id.selected);
        selectedView.setVisibility(activity.selectedPositions.contains(position) ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }
}
