/*
 * Hosts the photo editor as a fragment. onCreateView loads the Document named by the "did"
 * argument, then wires an EditorView, PluginManager, BitmapLoader and UndoManager, and builds one
 * main-toolbar button per configured item. Tapping a button runs openPlugin, which activates that
 * plugin and recolors the bars. applyActivePlugin, handleBackPressed and closeEditor leave the
 * plugin, either committing its undo state or discarding it, and updateActionBar then restores the
 * default chrome. saveDocument writes the document files only when something changed.
 * onDestroyView calls releaseViews, which nulls most view fields, so onCreateView and
 * onViewCreated must run before openPlugin or saveDocument.
 */
package com.ixneren.photosuite.editor;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.AnchoredOverlay;
import com.ixneren.common.android.HorizontalAlignment;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.ThemeColors;
import com.ixneren.common.android.VerticalAlignment;
import com.ixneren.common.android.sound.SoundManager;
import com.ixneren.common.android.undo.UndoState;
import com.ixneren.common.geometry.MathUtils;
import com.ixneren.photosuite.PhotoSuitePrefs;
import com.ixneren.photosuite.colors.ColorResources;
import com.ixneren.photosuite.colors.DimenResIds;
import com.ixneren.photosuite.colors.DrawableIds;
import com.ixneren.photosuite.colors.Layout;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.editor.locator.EditorSession;
import com.ixneren.photosuite.editor.locator.EffectsLocator;
import com.ixneren.photosuite.editor.locator.SessionLocator;
import com.ixneren.photosuite.editor.locator.ToolbarController;
import com.ixneren.photosuite.editor.locator.ToolbarLocator;
import com.ixneren.photosuite.editor.model.Document;
import com.ixneren.photosuite.editor.model.DocumentJson;
import com.ixneren.photosuite.editor.plugin.EditorPlugin;
import com.ixneren.photosuite.editor.plugin.PluginManager;
import com.ixneren.photosuite.editor.plugin.PluginStatus;

/**
 * Photo editor shown as a fragment.
 * 
 */
public class EditorFragment extends Fragment implements EditorController {
	private static final String TAG = EditorFragment.class.getSimpleName();
	
	/**
	 * Created in onCreateView and nulled by releaseViews, which is why several methods test it for
	 * null first.
	 */
	private PluginManager pluginManager;
	private EditorView editorView;
	private ViewGroup pluginToolbarContainer;
	private RelativeLayout popupMenuContainer;
	private BitmapLoader imageManager;
	private AnchoredOverlay actionBar;
	private View popupMenuOverlay;
	private ViewGroup secondaryToolbarContainer;
	
	private String documentId;
	private UndoManager undoManager;
	ViewGroup mainToolbar;
	/**
	 * Sizing from toolbarItems works because static fields are set during class initialization,
	 * before any instance field initializer runs.
	 */
	private ImageView[] toolbarIcons = new ImageView[toolbarItems.length];

	/**
	 * Snapshot of the image position taken when a plugin opens; updateActionBar restores it if the
	 * closing plugin asks for that.
	 */
	private ImageTransform imageViewState = new ImageTransform();
	/**
	 * Set by applyPlugin and cleared by saveDocument; it is one of two signals saveDocument
	 * checks, the other being the undo manager's own modified flag.
	 */
	private boolean documentModified = false;

	/**
	 * Remembered so that a view built after suspendEditorView still starts out invisible.
	 */
	private boolean editorVisible = true;
	/**
	 * These four values are read once from EffectsLocator at class load and are shared by every
	 * instance.
	 */
	private static final int toolbarTint = EffectsLocator.getEffects().getToolbarTint();
	private static final int[] toolbarColors = EffectsLocator.getEffects().getToolbarColors();
	private static final EditorItemInfo[] toolbarItems = EffectsLocator.getEffects().getToolbarItems();
	private static final int accentColor = EffectsLocator.getEffects().getAccentColor();

	private Document document;
	private int fabMargin;
	private int fabMiniMargin;
	private SoundManager loadingIndicator;
	private ToolbarController sessionTracker;

	/**
	 * Resolved when the fragment is constructed; if null, every session call below is skipped.
	 */
	private EditorSession editorSessionHost = SessionLocator.getSession();
	/**
	 * Valid because instance initializers run in textual order, so editorSessionHost is already
	 * assigned here.
	 */
	private final boolean hasEditorSession = (editorSessionHost != null);
    private int pendingState = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState){
		View v = inflater.inflate(Layout.photosuite_editor_fragment_editor, container, false);
	
		// Needs fragment arguments holding the document id under "did"; with no arguments,
		// getArguments() returns null and this line throws.
		documentId = getArguments().getString("did");
		// The document must load first because the frame id and the undo stack below are read from
		// it.
		document = EditorFiles.loadDocument(getActivity(), documentId);

		editorView = (EditorView)v.findViewById(ViewIds.editor_view);
		pluginToolbarContainer = (ViewGroup)v.findViewById(ViewIds.plugin_toolbar_container);
		secondaryToolbarContainer = (ViewGroup)v.findViewById(ViewIds.plugin_secondary_toolbar_container);

		pluginManager = new PluginManager(getActivity(), editorView);

		editorView.setPluginManager(pluginManager);
		editorView.setController(this);
		
		imageManager = new BitmapLoader(getActivity());
		editorView.setImageManager(imageManager);
		editorView.setFrameId(document.getFrameId());

		undoManager = new UndoManager(getActivity(), v, editorView, documentId, document.getUndoStack());
		
		// Applies a suspendEditorView call that was made before this view existed.
		if (!editorVisible) {
			editorView.setVisibility(View.INVISIBLE);
		}

		// A cached bitmap is shown right away and only the original path is recorded; otherwise
		// the view loads from the edited and original paths.
		Bitmap transientImage = EditorFiles.getCachedImage(documentId);
		if (transientImage != null) {
			editorView.setImageBitmap(transientImage);
			editorView.setOriginalImagePath(document.getOriginalImagePath());
		} else {
			editorView.loadImage(document.getEditedImagePath(), document.getOriginalImagePath());
		}
		
		//setup main toolbar
		mainToolbar = (ViewGroup)v.findViewById(ViewIds.main_toolbar);
		for (int i=0; i<toolbarItems.length; i++) {
		    // Copied into a final local so the click listener opens the plugin for this button
		    // rather than for the loop variable.
		    final int toolbarIndex = i;
			final EditorItemInfo btnInfo = toolbarItems[i];
			View toolbarButton = inflater.inflate(Layout.photosuite_editor_main_toolbar_button, mainToolbar, false);
			// Colors cycle by index; with 5 items and 3 colors, item 3 reuses color 0. openPlugin
			// uses the same modulo so the plugin bar matches its button.
			toolbarButton.setBackgroundColor(toolbarColors[i % toolbarColors.length]);
			ImageView icon = (ImageView)toolbarButton.findViewById(ViewIds.icon);
			toolbarIcons[i] = icon;
			// mutate() gives this icon its own drawable state, so the tint does not spread to
			// other users of the same resource.
			Drawable d = getResources().getDrawable(btnInfo.getIconResId()).mutate();
			d.setColorFilter(toolbarTint, PorterDuff.Mode.SRC_ATOP);
			icon.setImageDrawable(d);
			TextView textView = (TextView)toolbarButton.findViewById(ViewIds.text);
			textView.setText(btnInfo.getTitleResId());
			mainToolbar.addView(toolbarButton);
			
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPlugin(toolbarIndex);
				}
			});

			if (accentColor != 0) {
			    // the click sound is played by openPlugin instead
			    icon.setSoundEffectsEnabled(false);
			}
		}

		// Child widths are 0 until the first layout pass, so padding is computed in a one-shot
		// layout listener that removes itself before running.
		mainToolbar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mainToolbar.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                updateToolbarPadding();
            }
        });

		popupMenuOverlay = v.findViewById(ViewIds.popup_menu_screen_overlay);
		popupMenuOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hidePopupMenu();
			}
		});

		popupMenuContainer = (RelativeLayout) v.findViewById(ViewIds.popup_menu_container);
	
		// The tracker reports to this fragment; onDestroyView stops it again.
		sessionTracker = ToolbarLocator.getToolbar();
	    sessionTracker.setListener(this);
	    sessionTracker.onStart();
	    
		return v;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // These margins must be set before openPlugin or setBottomBarOffset place the action
        // button.
        fabMargin = (int)getResources().getDimension(DimenResIds.photosuite_editor_fab_margin);
        fabMiniMargin = (int)getResources().getDimension(DimenResIds.photosuite_editor_fab_mini_margin);

        actionBar = getEditorActivity().getDoneButton();
        actionBar.setIconDrawableResource(DrawableIds.ic_done);
        // Lifts the done button above the main toolbar: its margin is fabMargin plus the toolbar
        // height.
        int bottomMargin = fabMargin + (int) getResources().getDimension(DimenResIds.photosuite_editor_toolbar_height);
        actionBar.positionAt(null, HorizontalAlignment.INNER_LEFT, fabMargin, VerticalAlignment.INNER_BOTTOM, bottomMargin);
        getEditorActivity().showActionTip('h', StringIds.help, StringIds.tip_actionbar_help);

        // Plays the tap feedback in openPlugin, so openPlugin depends on onViewCreated having run.
        loadingIndicator = new SoundManager(getContext(), new int[] {accentColor }, 1);
   }

	public void onStart() {
        Logger2.logInfo();
		super.onStart();
        if (hasEditorSession) {
            // Starts the session for this document; onStop and saveDocument both end it through
            // onDestroy.
            editorSessionHost.start(getContext(), getEditorActivity(), this, documentId);
        }
	}
	
    public void onStop(){
        super.onStop();
        Logger2.logInfo();
        if (hasEditorSession) {
            editorSessionHost.onDestroy();
        }
    }
    
    public void onDestroyView () {
        // Stops the tracker before releaseViews nulls the view fields.
        super.onDestroyView();
        sessionTracker.onStop();
        releaseViews();
    }
    
	public void onPause() {
	    Logger2.logInfo();
		// The active plugin and the session are paused before the fragment's own onPause.
		if (pluginManager.hasActivePlugin()){
			pluginManager.getActivePlugin().onPause();
		}

		if (hasEditorSession) {
            editorSessionHost.onPause();
        }
		
		super.onPause();
	}

    private EditorActivity getEditorActivity() {
        return (EditorActivity) getActivity();
    }
    	
	/**
	 * Pads the toolbar buttons so they spread over the screen width when they are narrower than the screen.
	 */
    final void updateToolbarPadding() {
    	// Returns early after releaseViews, or before layout while the width is still 0, so the
    	// method is harmless to call at any time.
    	if (editorView == null) {
    		return;
    	}
    	
        int screenWidth = editorView.getWidth();
        if (screenWidth == 0) {
            return;
        }

        int numItems = mainToolbar.getChildCount();
        int totalItemsWidth = 0;
        for (int i=0; i<numItems; i++) {
            View v = mainToolbar.getChildAt(i);
            // Padding from an earlier call is still counted in the width, so it is subtracted, and
            // then reset, which makes repeated calls give the same result.
            totalItemsWidth += v.getWidth() - v.getPaddingLeft() - v.getPaddingRight();
            v.setPadding(0, 0, 0, 0);
        }
        if (screenWidth > totalItemsWidth) {
            int spaceToExpand = screenWidth - totalItemsWidth;
            // Example: screen 1000 wide, 4 items totalling 800 gives spaceToExpand 200 and padding
            // 25, so each item gets 25 on each side.
            int padding = MathUtils.ceilAwayFromZero(((float)spaceToExpand)/numItems/2);
            for (int i=0; i<numItems; i++) {
                if (spaceToExpand <= 0){
                    break;
                }
                // The min calls cap the last paddings so their total never goes above the spare
                // space; once it is used up, the remaining items keep zero padding.
                int paddingLeft = Math.min(padding, spaceToExpand);
                spaceToExpand -= paddingLeft;
                int paddingRight = Math.min(padding, spaceToExpand);
                spaceToExpand -= paddingRight;
                mainToolbar.getChildAt(i).setPadding(paddingLeft, 0, paddingRight, 0);
            }
        }
    }

    final void openPlugin(int index) {
        // Ignores taps while a plugin is already open, so two quick taps cannot open two plugins.
        if (pluginManager == null || pluginManager.hasActivePlugin()) {
            return;
        }
        loadingIndicator.play(accentColor);
        EditorItemInfo i = toolbarItems[index];
        String pluginName = i.getTitle();

        // The toolbar title is used as the plugin name and must be registered; an unknown name is
        // a configuration error.
        if (pluginManager.checkPlugin(pluginName) == PluginStatus.NO_SUCH_PLUGIN) {
            throw new IllegalStateException("No such plugin [" + pluginName + "]");
        }
        
        // The position is captured before the plugin can move the image, so updateActionBar can
        // put it back.
        captureImageCenter();
        getEditorActivity().setPluginTitle(getResources().getString(i.getTitleResId()), false);
        actionBar.setIconResource(0xfff0f0f0);
        actionBar.setIconDrawableResource(DrawableIds.ic_done_accent);
        actionBar.setCompact(true);
        // Puts the action button back to its base position and drops any offset left by a plugin.
        setBottomBarOffset(0);

        AnalyticsFactory.getAnalytics().trackEventWithParams("openPlugin", new String[] {pluginName});

        int secondaryToolbarColor;
        int pluginIndex = index % toolbarColors.length;
        int bgColor = toolbarColors[pluginIndex];
        // A color of 0 means no per-plugin color: the secondary bar uses the default resource.
        // Otherwise both the plugin bar and the activity toolbar take that color, and the
        // secondary bar gets the selected overlay blended over it.
        if (bgColor == 0) {
            secondaryToolbarColor = getContext().getResources().getColor(ColorResources.photosuite_editor_background_secondary_toolbar);
        } else {
            pluginToolbarContainer.setBackgroundColor(bgColor);
            secondaryToolbarColor = ThemeColors.blendOver(bgColor, getContext().getResources().getColor(ColorResources.background_toolbar_selected));
            getEditorActivity().getToolbar().setBackgroundColor(bgColor);
        }
        secondaryToolbarContainer.setBackgroundColor(secondaryToolbarColor);

        // The plugin is activated first, and then the undo manager enters plugin mode.
        pluginManager.activate(pluginName, pluginToolbarContainer);
        undoManager.enterPlugin();

        // A help layout takes priority over a text description; with neither, no help is shown.
        if (i.getHelpLayoutResId() != 0) {
            getEditorActivity().showPluginHelp(i.getHelpToken(), i.getHelpLayoutResId());
        } else if (i.getDescription() != null) {
            getEditorActivity().showPluginHelpText(i.getHelpToken(), i.getDescription());
        }
    }
	
	/**
	 * Returns true only if a plugin was active. Its changes are committed only when preparePlugin
	 * is true and the plugin reports changes; otherwise the plugin is exited with nothing
	 * recorded. Either way the plugin is deactivated and the chrome restored.
	 */
	public boolean applyActivePlugin(boolean preparePlugin) {
		if (pluginManager != null) {
			EditorPlugin plugin = pluginManager.getActivePlugin();
			
			if (plugin != null) {
				if (preparePlugin && plugin.hasChanges()) {
					applyPlugin(plugin);
				} else {
					undoManager.exitPlugin();
				}
				
				updateActionBar();
				return true;
			}
		}
		return false;
	}

	private void updateActionBar() {
		// Queried before deactivate so the answer comes from the plugin that is being closed.
		boolean pluginNeedsToForceApply = (pluginManager.hasActivePlugin() && pluginManager.getActivePlugin().shouldRestoreView());
		
		pluginManager.deactivate(pluginToolbarContainer);

		if (pluginNeedsToForceApply) {
			editorView.restoreImagePosition(imageViewState.imageCenterX, imageViewState.imageCenterY, imageViewState.imageScale);
		}

		// Reverses what openPlugin did: accent icon color, normal done icon, full size, default
		// offset, and the primary toolbar color.
		actionBar.setIconResource(ThemeColors.getAccentColor(getActivity()));
		actionBar.setIconDrawableResource(DrawableIds.ic_done);
		actionBar.setCompact(false);
		actionBar.show();
		setBottomBarOffset(0);

		EditorActivity editorActivity = getEditorActivity();
		editorActivity.setPluginTitle(null, false);
		editorActivity.resetToolbar();
        editorActivity.getToolbar().setBackgroundColor(ContextCompat.getColor(getContext(), ColorResources.primary));

		// At most one tip per call. The compare tip comes before the undo tip, and both need the
		// compare button to be visible; the share tip shows only when neither of them did. Each
		// tip is keyed by a character that lacksChar checks in the prefs.
		boolean showedTip = false;
        if (undoManager.getShowAllChangesButton().getVisibility() == View.VISIBLE) {
            if (PhotoSuitePrefs.getInstance(getActivity()).lacksChar('c')) {
                getEditorActivity().showViewTip('c', undoManager.getShowAllChangesButton(), StringIds.tip_compare_before_after);
        		showedTip = true;
            } else if (PhotoSuitePrefs.getInstance(getActivity()).lacksChar('u')) {
                getEditorActivity().showViewTip('u', undoManager.getUndoButton(), StringIds.tip_undo);
                showedTip = true;
            }
        }

        if (!showedTip) {
            if (PhotoSuitePrefs.getInstance(getActivity()).lacksChar('s')) {
                getEditorActivity().showActionTip('s', StringIds.action_share, StringIds.tip_actionbar_share);
            }
        }
	}

	@Override
	public ViewGroup getSecondaryToolbarContainer() {
		return secondaryToolbarContainer;
	}
	
    @Override
    public View getSecondaryToolbarParent() {
        // The parent is assumed to be a View, so the cast fails if the container is attached to a
        // non-View parent.
        return (View) secondaryToolbarContainer.getParent();
    }

	public boolean handleBackPressed() {
		// Returns true when the back press is consumed. An active session swallows it completely.
		// An open plugin first gets its own onBackPressed, and if it declines it is closed,
		// keeping its changes if it has any. False leaves the press to the activity.
		if (hasEditorSession && editorSessionHost.isActive()) {
		    return true;
		}
		if (pluginManager != null && pluginManager.hasActivePlugin()) {
			EditorPlugin activePlugin = pluginManager.getActivePlugin();
			if (!activePlugin.onBackPressed()) {
				applyActivePlugin(activePlugin.hasChanges());
			}
			return true;
		}
		return false;
	}

	@Override
	public void showHostToolbar() {
	    // The activity is null while the fragment is detached, in which case nothing happens.
	    EditorActivity activity = getEditorActivity();
        if (activity != null) {
            activity.showToolbar();
        }
	}

    @Override
	public void hideHostToolbar() {
        EditorActivity activity = getEditorActivity();
        if (activity != null) {
            activity.hideToolbar();
        }
	}

	@Override
	public void hidePopupMenu() {
		// The fade and collapse run only if the menu is visible; the action button is shown again
		// in both cases.
		if (popupMenuOverlay.getVisibility() == View.VISIBLE) {
			AlphaAnimation fadeout = new AlphaAnimation(1, 0);
			fadeout.setDuration(150);
			popupMenuOverlay.startAnimation(fadeout);
	
			ScaleAnimation collapseToOrigin = new ScaleAnimation(1, 0, 1, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
	    	collapseToOrigin.setDuration(150);
			popupMenuContainer.startAnimation(collapseToOrigin);
	
			popupMenuOverlay.setVisibility(View.INVISIBLE);
	
			editorView.onPopupMenuHidden();
		}

		actionBar.show();
	}
	
	@Override
	public void pauseEditing() {
	    // Shows the action button and enables undo; resumeEditing below does the opposite.
	    actionBar.show();
	    undoManager.enable();
	}
	
	@Override
	public void resumeEditing() {
	    actionBar.hide();
	    undoManager.disable();
	}
	
	@Override
	public void setBottomBarOffset(int offset) {
		// Anchored to the editor view. Example: fabMargin 16 and offset 120 give a bottom margin
		// of 136. The undo controls receive the same offset.
		actionBar.positionAt(editorView, HorizontalAlignment.INNER_LEFT, fabMargin, VerticalAlignment.INNER_BOTTOM, fabMargin+offset);
		undoManager.setBottomOffset(offset);
	}
	
	@Override
	public String getDocumentId() {
		return documentId;
	}

	@Override
	public Document getDocument() {
		return document;
	}

	public void saveDocument() {
		// Skips saving when neither this fragment's flag nor the undo manager reports a change.
		if (!documentModified && (undoManager == null || !undoManager.isModified())) {
			Logger2.logError(TAG, "Document not modified, not saving.");
			return;
		}
		
		// After releaseViews the bitmap source is gone, so there is nothing to save.
		if (imageManager == null) {
			return;
		}

	    Bitmap currentImage = imageManager.getBitmap();
	    
	    Logger2.logError(TAG, "Saving.");

		Context ctx = getActivity().getApplicationContext();

	    // Writes the JSON, the images, the thumbnail, then deletes the previous export, which no
	    // longer matches the saved image.
	    EditorFiles.saveDocumentJson(ctx, documentId, DocumentJson.toJson(document));

	    EditorFiles.saveImages(ctx, documentId, currentImage, null);

	    EditorFiles.saveThumbnail(ctx, documentId, currentImage);

	    ImageExporter.deleteExport(ctx, documentId);

	    if (hasEditorSession) {
            editorSessionHost.onDestroy();
        }

	    // Both modified flags are cleared so the next save is skipped until something changes
	    // again.
	    documentModified = false;
        undoManager.setWasModified(false);
	}
	
	public boolean isDocumentModified() {
		// Reflects only plugin applies made here, not the undo manager's flag that saveDocument
		// also checks.
		return documentModified;
	}
	
	public void closeEditor() {
		// With a plugin open, this only closes the plugin; the editor finishes only when no plugin
		// is active.
		if (pluginManager != null && pluginManager.hasActivePlugin()) {
			applyActivePlugin(pluginManager.getActivePlugin().hasChanges());
		} else {
			getEditorActivity().finishEditing(true, -1, true);
		}
	}
	
	boolean isPluginActionEnabled(int actionId) {
		// False when no plugin is active.
		return pluginManager.hasActivePlugin() ? pluginManager.getActivePlugin().isActionEnabled(actionId) : false;
	}
	
	private void applyPlugin(EditorPlugin plugin) {
	    // apply runs first so the undo state taken next reflects the applied result.
	    plugin.apply();

	    UndoState state = plugin.getUndoState();

	    // Records the plugin's state on the undo stack and marks the document modified for
	    // saveDocument.
	    undoManager.exitPluginWithState(state);
		documentModified = true;
        sessionTracker.setPlugin(plugin);
	}
	
	void forwardActivityResult(int requestCode, Intent data) {
		EditorPlugin activePlugin = pluginManager.getActivePlugin();
		// Results that arrive with no active plugin are dropped.
		if (activePlugin != null) {
			activePlugin.onActivityResult(requestCode, data);
		}
	}
	
	public void shareDocument(ExportSize exportSize) {
	    PhotoSuitePrefs prefs = PhotoSuitePrefs.getInstance(getActivity());
        // Recording 's' stops updateActionBar from showing the share tip again.
        if (prefs.lacksChar('s')) {
            prefs.addChar('s').saveAsync();
        }
        // Without permission, this only asks for it and does not share; the caller has to share
        // again afterwards.
        if (!ShareHelper.hasPermission(getActivity())) {
            ShareHelper.requestPermission(getActivity());
        } else {
            // The open plugin is committed and the document saved before sharing, so the shared
            // image includes the pending edits.
            applyActivePlugin(true);
            saveDocument();
            getEditorActivity().share(getDocumentId(), exportSize);
        }
	}

	private void captureImageCenter(){
		if (editorView != null) {
		    imageViewState.imageCenterX = editorView.getImageScreenCenterX();
		    imageViewState.imageCenterY = editorView.getImageScreenCenterY();
		    imageViewState.imageScale = editorView.getImageScale();
		}
	}

	public void suspendEditorView() {
	    // The flag is kept so that a view created later also starts hidden.
	    editorVisible = false;
	    if (editorView != null) {
	        editorView.setVisibility(View.INVISIBLE);
	    }
	}

	public void resumeEditorView() {
	    editorVisible = true;
	    if (editorView != null) {
	        editorView.setVisibility(View.VISIBLE);
	        // Fades the background from the gallery color to the editing color over 200 ms;
	        // ObjectAnimator calls setBackgroundColor with ArgbEvaluator-blended values.
	        int startColor = getResources().getColor(ColorResources.photosuite_editor_background_gallery);
	        int endColor = getResources().getColor(ColorResources.photosuite_editor_background_editview);
	        ObjectAnimator backgroundAnim =
	                ObjectAnimator.ofObject(editorView, "backgroundColor", new ArgbEvaluator(), startColor, endColor);
	        int duration = 200;
	        backgroundAnim.setDuration(duration );
	        backgroundAnim.start();

	    }
	}

	public static Rect computeImageBounds(int screenWidth, int screenHeight, int imageWidth, int imageHeight) {
		return EditorView.computeImageBounds(screenWidth, screenHeight, imageWidth, imageHeight);
	}

	public void hideEditorView() {
		// Unlike suspendEditorView, this leaves editorVisible unchanged, so a rebuilt view shows
		// again.
		editorView.setVisibility(View.INVISIBLE);
	}

	public void recalculateLayout() {
		// Re-captures the image position and spreads the toolbar again after a layout change.
		captureImageCenter();
    	updateToolbarPadding();
	}
	
	public void releaseViews() {
	    // Drops view and manager references and unhooks click listeners, since the anonymous
	    // listeners hold this fragment; each step checks for null, so repeated calls are harmless.
	    pluginToolbarContainer = null;

        if (pluginManager != null) {
            pluginManager.release();
            pluginManager = null;
        }
        if (editorView != null) {
            editorView.release();
            editorView = null;
        }
        imageManager = null;
        if (undoManager != null) {
            undoManager.release();
            undoManager = null;
        }

        popupMenuContainer = null;
        secondaryToolbarContainer = null;

        for (int i=0; i<toolbarIcons.length; i++) {
            ImageView toolbarIcon = toolbarIcons[i];
            if (toolbarIcon != null) {
                toolbarIcon.setOnClickListener(null);
            }
        }
        
        if (popupMenuOverlay != null) {
            popupMenuOverlay.setOnClickListener(null);
        }
        popupMenuOverlay = null;
    }
	
	public boolean hasEditorSession() {
	    return hasEditorSession;
	}
	
	public EditorSession getEditorSessionHost() {
	    return editorSessionHost;
	}

}
