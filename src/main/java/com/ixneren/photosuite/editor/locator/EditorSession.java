/*
 * Callbacks an editor session implements, named after the activity lifecycle. It adds start, which
 * takes the context, the editor activity, the fragment and a frame id, and isActive.
 */
package com.ixneren.photosuite.editor.locator;

import android.content.Context;

import com.ixneren.photosuite.editor.EditorActivity;
import com.ixneren.photosuite.editor.EditorFragment;

public interface EditorSession {
	
	void onCreate();
	
    void start(Context context, EditorActivity activity, EditorFragment fragment, String frameId);

	void onResume();
	
	boolean isActive();
	
	void onPause();
	
	void onDestroy();
}
