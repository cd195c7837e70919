/*
 * Fills a GalleryFragment with the images listed in a content manifest. onPreExecute empties the
 * grid, doInBackground loads and parses the manifest and builds one PickedImage per file with its
 * full-size and thumbnail paths, publishing them in lists of 10 that onProgressUpdate adds to the
 * fragment on the UI thread. A missing manifest or bad JSON ends the task after showing the
 * fragment's error view.
 */
package com.ixneren.photopicker;

import android.content.Context;
import android.os.AsyncTask;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Downloads the custom images index file if necessary, parses it and publishes the images in batches.
 */
class ImagesLoadTask extends AsyncTask<Void, List<PickedImage>, Void> {
    private String contentId;
    private String baseDir;
    private String serverUrl;
    private Context context;
    final GalleryFragment fragment;

    ImagesLoadTask(GalleryFragment fragment, String serverUrl, String customImagesDir, String contentId) {
        this.fragment = fragment;
        this.contentId = contentId;
        this.baseDir = customImagesDir;
        this.serverUrl = serverUrl;
        // Captured here on the UI thread; doInBackground passes it to loadManifest.
        this.context = fragment.getActivity();
    }

    @Override
    protected void onPreExecute() {
        fragment.clearPhotos();
        fragment.updateGrid();
    }

    @Override
    protected Void doInBackground(Void... params) {
        Thread.currentThread().setName("CustomImagesLoadTask");
        String json = CustomImagesStore.loadManifest(context, baseDir, serverUrl, contentId);
        if (json == null) {
            fragment.showError();
            return null;
        }
        
        CustomImagesIndex index = null;
        try {
            index = CustomImagesIndex.parse(json);
        } catch (JSONException je) {
            Logger.getSink().logError(je);
            fragment.showError();
            return null;
        }

        List<PickedImage> batch = new ArrayList<PickedImage>(10);

            final String customImagesDir = CustomImagesStore.getCustomImagesDir(baseDir, contentId);
            for (String fileName: index.getFiles()) {
                // The thumbnail path is the base name plus "_th." plus the extension, in the same
                // directory.
                String thnmail = FileUtils.getNameWithoutExtension(fileName) + "_th." + FileUtils.getExtension(fileName);
                batch.add(new PickedImage(ImageOrigin.IXNEREN,
                        FileUtils.joinPath(customImagesDir, fileName),
                        FileUtils.joinPath(customImagesDir, thnmail)));
                // A fresh list replaces each published one, since the UI thread may still read the
                // old list after this thread moves on.
                if (batch.size() % 10 == 0) {
                    publishProgress(batch);
                    batch = new ArrayList<PickedImage>(10);
                }
            }
        
        
        // Publishes the remainder, which is empty when the file count is a multiple of 10,
        // including zero.
        publishProgress(batch);
        return null;
    }
    
    @SuppressWarnings("unchecked")
	@Override
    protected void onProgressUpdate(List<PickedImage>... values) {
        addImages(values);
    }

    @SuppressWarnings("unchecked")
	protected void addImages(List<PickedImage>... batch) {
        // Each publishProgress call passes a single list, so only the first element is used.
        List<PickedImage> newImages = batch[0];
        fragment.addPhotos(newImages);
        fragment.updateGrid();
    }
}
