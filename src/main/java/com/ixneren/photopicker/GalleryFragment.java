/*
 * Shows the picker grid for one content id and starts an ImagesLoadTask to fill it when the base
 * fragment holds no photos yet. The content base URL and id travel in the argument bundle, so they
 * survive fragment re-creation, and onViewCreated reads them back. showError reveals the error
 * view and may be called from the task's background thread.
 */
package com.ixneren.photopicker;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixneren.common.android.StorageUtils;

public class GalleryFragment extends PhotoPickerBaseFragment {
    private static final String TAG = GalleryFragment.class.getSimpleName();

    View errorView;

    public static GalleryFragment newInstance(String contentBaseUrl, String contentId) {
        GalleryFragment fragment = new GalleryFragment();
        Bundle args = new Bundle(3);
        args.putString("ciid", contentId);
        args.putString("cibu", contentBaseUrl);
        fragment.setArguments(args);
        return fragment;
    }

    public GalleryFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.photopicker_fragment_gallery, container, false);
        errorView = v.findViewById(R.id.error);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String contentBaseUrl = getArguments().getString("cibu");
        String contentId = getArguments().getString("ciid");
        
        boolean hasPhotos = hasPhotos();
        if (hasPhotos) {
            updateGrid();
        } else {
            String contentServerUrl = StorageUtils.getContentDir(getActivity().getApplicationContext());
            if (contentServerUrl != null) {
                // Runs on the thread pool rather than AsyncTask's default serial executor, so it
                // does not queue behind other tasks.
                new ImagesLoadTask(this, contentServerUrl, contentBaseUrl, contentId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Without a local content directory the manifest has nowhere to be kept, so the
                // error shows at once.
                errorView.setVisibility(View.VISIBLE);
            }
        }
    }

    void showError() {
        final Activity activity = getActivity();
        if (activity != null) {
            // Posted to the UI thread because the loading task calls this from doInBackground; a
            // detached fragment, with a null activity, skips it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    errorView.setVisibility(View.VISIBLE);
                }
            });
        }
    }
}
