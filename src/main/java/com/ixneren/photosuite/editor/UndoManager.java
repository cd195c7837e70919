/*
 * Drives the editor's undo, redo and show-all-changes buttons over two stacks: the global
 * UndoHistory, whose image states keep bitmaps in a BitmapStore, and the active plugin's own stack
 * while inPlugin is set. Each state change ends in updateButtons, which derives visibility, right
 * margins and enabled flags from the flags and stack contents. Global undo and redo skip image
 * states whose bitmap is gone, load the found bitmap on the single-thread executor, and broadcast
 * the old and new state types locally. release detaches listeners, clears cached bitmaps and shuts
 * that executor down.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.ixneren.common.android.DensityUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.bitmapcache.BitmapStore;
import com.ixneren.common.android.undo.ImageState;
import com.ixneren.common.android.undo.SizeChangeImageState;
import com.ixneren.common.android.undo.UndoHistory;
import com.ixneren.common.android.undo.UndoStack;
import com.ixneren.common.android.undo.UndoState;
import com.ixneren.photosuite.PhotoSuitePrefs;
import com.ixneren.photosuite.colors.DimenResIds;
import com.ixneren.photosuite.colors.ViewIds;
import com.ixneren.photosuite.editor.plugin.EditorPlugin;
import com.ixneren.photosuite.editor.ui.ShowAllChangesButton;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import com.ixneren.common.ProgressCallback;
import com.ixneren.common.Proguard;
import com.ixneren.common.android.bitmapcache.SizeResolver;
import com.ixneren.photosuite.editor.ui.PressListener;

public class UndoManager {
  private static final String tag = UndoManager.class.getSimpleName();
  public static final String operationAction;

  EditorView editorView;
  private ShowAllChangesButton showAllChangesButton;
  private ImageButton undoButton;
  private ImageButton redoButton;
  private UndoHistory undoHistory;
  private BitmapStore bitmapStore;
  /**
   * One worker shared by the history and the bitmap store, so bitmap saves and loads run one at a
   * time in submission order.
   */
  private ExecutorService executor;
  /**
   * inPlugin selects which stack undo, redo and updateButtons use; pluginModified lets the
   * show-all-changes button appear in a plugin before its stack has anything to undo.
   */
  private boolean inPlugin = false;
  private boolean pluginModified = false;
  /**
   * When false, updateButtons hides the whole button group whatever the stacks hold.
   */
  private boolean enabled = true;
  Context context;
  private static final Interpolator showInterpolator;
  private static final Interpolator hideInterpolator;
  private static final Interpolator translateInterpolator;
  /**
   * Pixel values converted from 16 and 48 dp; updateButtons uses them as stepped right margins.
   */
  private int smallMargin;
  private int largeMargin;

  static {
    // Action of the broadcast sent on each undo or redo of the global history:
    // com.ixneren.photosuite.editor.UndoManager.OPERATION.
    operationAction = (new StringBuilder()).append(UndoManager.class.getName()).append(".OPERATION").toString();
    // Showing decelerates into full size; hiding and sliding accelerate.
    showInterpolator = new DecelerateInterpolator();
    hideInterpolator = new AccelerateInterpolator();
    translateInterpolator = new AccelerateInterpolator();
  }

  UndoManager(final Context context, View rootView, final EditorView editorView, String saveName, UndoStack roundoHistory) {
    executor = Executors.newSingleThreadExecutor();
    this.context = context;
    this.editorView = editorView;
    editorView.setUndoManager(this);
    showAllChangesButton = (ShowAllChangesButton) rootView.findViewById(ViewIds.show_all_changes);
    // Starts invisible. updateButtons below sets the real visibility from the history passed
    // in.
    showAllChangesButton.setVisibility(View.INVISIBLE);
    showAllChangesButton.setOnPressListener(new BeforeImagePressListener(this, editorView));
    undoButton = (ImageButton) rootView.findViewById(ViewIds.undo);
    redoButton = (ImageButton) rootView.findViewById(ViewIds.redo);
    undoButton.setOnClickListener(new UndoClickListener(this));
    redoButton.setOnClickListener(new RedoClickListener(this));
    smallMargin = (int)DensityUtils.dpToPx(context, 16.0F);
    largeMargin = (int)DensityUtils.dpToPx(context, 48F);
    String undoDir = EditorFiles.getUndoDirectory(context, saveName);

    bitmapStore = new BitmapStore(0.18D, undoDir);

    undoHistory = new UndoHistory(roundoHistory, bitmapStore, executor);

    updateButtons();
  }

  /**
   * Listeners are cleared so the buttons no longer call back into this manager; after the executor
   * shuts down it rejects new tasks, so this must be the last call.
   */
  void release() {
    undoButton.setOnClickListener(null);
    redoButton.setOnClickListener(null);
    showAllChangesButton.setOnPressListener(null);
    bitmapStore.clearMemory();
    executor.shutdown();
  }

  void setPluginModified(boolean modified) {
    pluginModified = modified;
    updateButtons();
  }

  void enterPlugin() {
    Logger2.logInfo();
    inPlugin = true;
    // A new plugin session starts unmodified, so the group stays hidden until its stack or
    // setPluginModified shows it.
    pluginModified = false;
    updateButtons();
  }

  void exitPlugin() {
    Logger2.logInfo();
    inPlugin = false;
    updateButtons();
  }

  /**
   * Plugin mode is left before pushing, so the state goes to the global history with logging
   * switched on, and pushState's updateButtons reflects the global stack.
   */
  void exitPluginWithState(UndoState state) {
    Logger2.logInfo();
    inPlugin = false;
    pushState(state);
  }

  public void enable() {
    // The guard avoids re-running the button animations when the flag does not change.
    if (!enabled) {
      enabled = true;
      updateButtons();
    }
  }

  public void disable() {
    if (enabled) {
      enabled = false;
      updateButtons();
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public boolean isModified() {
    // Reads only the global stack's flag, which setWasModified sets; plugin stacks are not
    // consulted.
    return undoHistory.getUndoStack().wasModified();
  }

  public void setBottomOffset(int bottomOffset) {
    Resources res = context.getResources();
    // The same margin, offset plus the dimension resource, is applied to all three buttons.
    int margin = bottomOffset + res.getDimensionPixelOffset(DimenResIds.photosuite_editor_undo_redo_margin_bottom);
    animateBottomMargin(showAllChangesButton, margin);
    animateBottomMargin(undoButton, margin);
    animateBottomMargin(redoButton, margin);
  }

  private void animateBottomMargin(View button, int bottomMargin) {
    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
    // Example: bottomMargin moving from 30 to 50 lifts the button by 20 after layout, so the
    // animation starts 20 pixels lower, where it was drawn, and slides to 0; invisible buttons
    // just take the new margin.
    if (params.bottomMargin != bottomMargin) {
      // 0 is View.VISIBLE.
      if (button.getVisibility() == 0) {
        TranslateAnimation animation = new TranslateAnimation(0.0F, 0.0F, bottomMargin - params.bottomMargin, 0.0F);
        animation.setDuration(200L);
        button.startAnimation(animation);
      }
      params.bottomMargin = bottomMargin;
      showAllChangesButton.requestLayout();
    }
  }

  private void updateButtons() {
    boolean showAllChangesVisible = false;
    boolean canUndo = false;
    boolean canRedo = false;
    if (enabled) {
      if (inPlugin) {
        // The active plugin must be non-null whenever inPlugin is set; a plugin without undo
        // support hides the whole group.
        EditorPlugin plugin = editorView.getActivePlugin();
        if (plugin.supportsUndo()) {
          showAllChangesVisible = plugin.getUndoStack().hasUndo() || pluginModified;
          canUndo = plugin.getUndoStack().hasUndo();
          canRedo = plugin.getUndoStack().hasRedo();
        }
      } else {
        canUndo = undoHistory.getUndoStack().hasUndo();
        canRedo = undoHistory.getUndoStack().hasRedo();
        showAllChangesVisible = undoHistory.getUndoStack().hasUndo();
      }
    }
    // Undo and redo are shown together whenever either is possible, and enabled one by one below.
    boolean undoVisible = canUndo || canRedo;
    boolean undoGroupVisible = showAllChangesVisible || undoVisible;
    // With everything visible the show-all-changes button sits at smallMargin, redo at smallMargin
    // plus largeMargin and undo at smallMargin plus twice largeMargin, from 16, 64 and 112 dp; a
    // hidden group adds no offset, so the next button takes its place.
    int margin = smallMargin;

    updateButtonVisibility(showAllChangesButton, undoGroupVisible, margin);

    if (undoGroupVisible) {
      margin += largeMargin;
    }
    updateButtonVisibility(redoButton, undoVisible, margin);
    if (undoVisible) {
      margin += largeMargin;
    }
    updateButtonVisibility(undoButton, undoVisible, margin);

    // Enabled flags are set even on hidden buttons, so a button that reappears already has the
    // right state.
    showAllChangesButton.setEnabled(showAllChangesVisible);
    undoButton.setEnabled(canUndo);
    redoButton.setEnabled(canRedo);
  }


  protected ShowAllChangesButton getShowAllChangesButton() {
    return showAllChangesButton;
  }

  protected ImageButton getUndoButton() {
    return undoButton;
  }

  private void updateButtonVisibility(View button, boolean visible, int rightMargin) {
    boolean buttonWasVisible = button.getVisibility() == 0;
    Animation a = null;
    if (visible) {
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
      int oldMargin = params.rightMargin;
      // A newly shown button scales up from its centre over 200 ms; an already visible one whose
      // margin changed slides from its old spot instead, starting at newMargin minus oldMargin,
      // e.g. 32 to 128 starts 96 pixels right and slides left.
      if (!buttonWasVisible) {
        button.setVisibility(View.VISIBLE);
        a = new ScaleAnimation(0.0F, 1.0F, 0.0F, 1.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
        a.setDuration(200L);
        a.setInterpolator(showInterpolator);
      }
      if (oldMargin != rightMargin) {
        params.rightMargin = rightMargin;
        button.requestLayout();
        if (buttonWasVisible) {
          a = new TranslateAnimation(rightMargin - oldMargin, 0.0F, 0.0F, 0.0F);
          a.setDuration(200L);
          a.setInterpolator(translateInterpolator);
        }
      }
      // When a button both appears and moves, only the scale plays, since the slide is built only
      // for buttons already visible.
      if (a != null) {
        button.clearAnimation();
        button.startAnimation(a);
      }
    } else if (buttonWasVisible) {
      button.clearAnimation();
      a = new ScaleAnimation(1.0F, 0.0F, 1.0F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
      a.setDuration(150L);
      a.setInterpolator(hideInterpolator);
      button.startAnimation(a);
      button.setVisibility(View.INVISIBLE);
    }
  }

  public void recordInitialState(Bitmap bitmap, String frameId) {
    // Only a call on an empty history records a state; later calls do nothing, so the initial
    // image is stored once.
    if (undoHistory.getUndoStack().isEmpty()) {
      ImageState state = createImageState(bitmap, frameId);
      pushState(state);
    }
  }

  public void pushState(UndoState state) {
    Logger2.logWarn((new StringBuilder()).append("IsInPlugin? ").append(inPlugin).toString());
    // Each push switches logging off while a plugin is active and back on outside it.
    Logger2.setEnabled(!inPlugin);

    undoHistory.push(state);
    updateButtons();
  }

  /**
   * Pops one item from the undo stack and sets this as the current state. The state could be a {@link ImageState}.
   */
  final void undo() {
    PhotoSuitePrefs prefs = PhotoSuitePrefs.getInstance(context);
    // The 'u' marker is added to prefs only on the first undo and saved asynchronously.
    if (prefs.lacksChar('u')) {
      prefs.addChar('u');
      prefs.saveAsync();
    }

    if (!inPlugin) {
      ImageState imageState;
      UndoStack rawUndoStack = undoHistory.getUndoStack();
      while (rawUndoStack.hasUndo()) {
        // The state visible before undoing is kept to report as the old state type.
        UndoState state = rawUndoStack.getState(rawUndoStack.getVisibleState());
        UndoState undoneState = rawUndoStack.undo();
        // After undoing an image state, the image to show is the nearest earlier image state; if
        // there is none, or its bitmap is missing from the store, the loop undoes one more step,
        // so one tap can pass several states. A non-image state is reported and ends the loop.
        if ((undoneState != null) && (undoneState instanceof ImageState)) {
          imageState = (ImageState)rawUndoStack.getPreviousStateOfType(ImageState.class);
          if (imageState != null) {
            String id = imageState.getBitmapId();
            if (bitmapStore.contains(id)) {
              loadBitmap(id);
              editorView.setFrameId(imageState.getFrameId());
              broadcastStateChange(state, undoneState);
              break;
            }
            Logger2.logError(tag, (new StringBuilder()).append("could not find bitmap ").append(id).append(" for undo, skipping.").toString());
          }
        } else{
          broadcastStateChange(state, undoneState);
          break;
        }
      }
    } else{
      // In a plugin one step is undone on the plugin's own stack and applied by the plugin itself,
      // with no bitmap load or broadcast.
      UndoState undoneState = editorView.getActivePlugin().getUndoStack().undo();
      if (undoneState != null) {
        editorView.getActivePlugin().applyState(undoneState);
      }
    }

    updateButtons();
  }

  /**
   * Re-does one undone state and sets this as the current state. The state could be a {@link ImageState}.
   */
  final void redo() {
    UndoState redoneState;

    if (!inPlugin) {
      UndoStack rawUndoStack = undoHistory.getUndoStack();
      // Same skipping rule as undo, but the bitmap comes from the redone state itself.
      while (rawUndoStack.hasRedo()) {
        UndoState state = rawUndoStack.getState(rawUndoStack.getVisibleState());
        redoneState = rawUndoStack.redo();
        if ((redoneState != null) && (redoneState instanceof ImageState)) {
          String id = ((ImageState)redoneState).getBitmapId();
          if (bitmapStore.contains(id)) {
            loadBitmap(id);
            editorView.setFrameId(((ImageState)redoneState).getFrameId());
            broadcastStateChange(state, redoneState);
            break;
          }
          Logger2.logError(tag, (new StringBuilder()).append("could not find bitmap ").append(id).append(" for redo, skipping.").toString());
        } else{
          broadcastStateChange(state, redoneState);
          break;
        }
      }
    } else{
      redoneState = editorView.getActivePlugin().getUndoStack().redo();
      if (redoneState != null) {
        editorView.getActivePlugin().applyState(redoneState);
      }
    }

    updateButtons();
  }

  /**
   * Sent through LocalBroadcastManager, so only receivers in this process get it, and they get
   * only the class names of the two states.
   */
  private void broadcastStateChange(UndoState oldState, UndoState newState) {
    Intent intent = new Intent(operationAction);
    intent.putExtra("OLD_STATE_TYPE", oldState.getClass().getName());
    intent.putExtra("NEW_STATE_TYPE", newState.getClass().getName());
    
    android.support.v4.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public List<UndoState> getPreviousSizeChangeStates() {
    return undoHistory.getUndoStack().getPreviousStatesOfType(SizeChangeImageState.class);
  }

  /**
   * Progress shows at once; StoredBitmapLoadCallback hides it when the bitmap arrives.
   */
  private void loadBitmap(String id) {
    editorView.showProgress();
    bitmapStore.load(id, executor, new StoredBitmapSizeResolver(this), new StoredBitmapLoadCallback(this));
  }

  public ImageState createImageState(Bitmap unrenderedBitmap, String frameId) {
    try{
      // Any failure, whether a null copy, an OutOfMemoryError or another exception, is logged and
      // yields null, so callers get no state.
      Bitmap bitmapCopy = Bitmap.createBitmap(unrenderedBitmap);
      if (bitmapCopy != null) {
        String bitmapId = bitmapStore.put(bitmapCopy, executor);
        return new ImageState(bitmapId, frameId);
      }
      Logger2.logError2(tag, "Null from copy bitmap, probably OOM");
    } catch (OutOfMemoryError e) {
      Logger2.logError(tag, "OOM: ", e);
    } catch (Exception e) {
      Logger2.logError(tag, "Exception: ", e);
      Logger.getSink().logError(e);
    }
    return null;
  }

  public void setWasModified(boolean modified) {
    undoHistory.getUndoStack().setWasModified(modified);
  }

  static class BeforeImagePressListener implements PressListener {

    /**
     * Pressing shows the before image; releasing goes back to the edited one.
     */
    final EditorView editorView;

    @Override
    public void onPress(View v) {
      editorView.setShowBeforeImage(true);
    }

    @Override
    public void onRelease(View v) {
      editorView.setShowBeforeImage(false);
    }

    // constructor
    BeforeImagePressListener(final UndoManager manager, final EditorView editorView) {
      this.editorView=editorView;
    }
  }

  /**
   * Undo button click. undo picks the plugin or global stack.
   */
  static class UndoClickListener implements View.OnClickListener {
    final UndoManager undoManager;

    @Override
    public void onClick(View view) {
      undoManager.undo();
    }

    UndoClickListener(final UndoManager manager) {
      undoManager=manager;
    }
  }

  /**
   * Redo button click. redo picks the plugin or global stack.
   */
  static class RedoClickListener implements View.OnClickListener {
    final UndoManager undoManager;

    @Override
    public void onClick(View view) {
      undoManager.redo();
    }

    RedoClickListener(final UndoManager manager) {
      undoManager=manager;
    }
  }

  /**
   * The store gets each path's sample size from BitmapLoader.computeSampleSize using the manager's
   * context.
   */
  static class StoredBitmapSizeResolver implements SizeResolver {
    final UndoManager undoManager;

    @Override
    public int resolve(String path) {
      return BitmapLoader.computeSampleSize(undoManager.context, path);
    }

    StoredBitmapSizeResolver(final UndoManager manager) {
      undoManager=manager;
    }
  }

  static class StoredBitmapLoadCallback implements ProgressCallback<Bitmap> {
    final UndoManager undoManager;

    @Override
    public void onProgress(Bitmap bitmap) {
      // Bitmaps arriving after the editor view is no longer shown are dropped, and its progress
      // indicator is left as it is.
      if (undoManager.editorView.isShown()) {
        undoManager.editorView.hideProgress();
        if (bitmap != null) {
          // A change in width or height needs a layout refresh; a bitmap of the same size is just
          // swapped in.
          boolean sizeChanged = undoManager.editorView.getImageBitmapWidth() != bitmap.getWidth() || undoManager.editorView.getImageBitmapHeight() != bitmap.getHeight();
          undoManager.editorView.setImageBitmap(bitmap);
          if (sizeChanged) {
            undoManager.editorView.refreshLayout(12);
          }
        }
      }
    }

    StoredBitmapLoadCallback(final UndoManager manager) {
      undoManager=manager;
    }
  }

  public static class InitialPluginState implements UndoState, Proguard.Keep{
  }
}
