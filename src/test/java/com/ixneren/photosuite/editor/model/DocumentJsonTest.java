/*
 * Checks that DocumentJson writes each undo state as a "type" tag with a "data" object and reads
 * it back as the matching class, and that a type it cannot map is refused. Also checks that
 * UndoHistory drops the redo states, and deletes their bitmap files, when a state is pushed after
 * an undo.
 */
package com.ixneren.photosuite.editor.model;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.ixneren.common.android.bitmapcache.BitmapStore;
import com.ixneren.common.android.undo.CropImageState;
import com.ixneren.common.android.undo.ImageState;
import com.ixneren.common.android.undo.UndoHistory;
import com.ixneren.common.android.undo.UndoStack;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Documents saved as JSON with their typed undo states, and the undo stack's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class DocumentJsonTest {
  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @Test
  public void undoStatesAreWrittenWithTheirTypeAndReadBackAsThatClass() {
    Document document = new Document("/e.rbf", "/o.png");
    document.setFrameId("f1");
    // Two states are pushed and one is undone, so the JSON holds two states with the first
    // visible.
    document.getUndoStack().push(new ImageState("a", "f1"));
    document.getUndoStack().push(new CropImageState("b", null));
    document.getUndoStack().undo();

    String json = DocumentJson.toJson(document);
    // Index 1 of the states array is the crop state, written under its type tag.
    JsonObject second = JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("undoStack")
        .getAsJsonArray("states").get(1).getAsJsonObject();
    assertEquals("CROPPED_IMAGE_STATE", second.get("type").getAsString());
    assertEquals("b", second.getAsJsonObject("data").get("bitmapId").getAsString());

    Document read = DocumentJson.fromJson(json);
    assertEquals("/o.png", read.getOriginalImagePath());
    assertEquals("f1", read.getFrameId());
    assertEquals(TimingOption.NORMAL, read.getTimingOption());
    UndoStack stack = read.getUndoStack();
    // The visible index survives the round trip, and a freshly read stack counts as unmodified.
    assertEquals(0, stack.getVisibleState());
    assertFalse(stack.wasModified());
    assertEquals(ImageState.class, stack.getState(0).getClass());
    assertTrue(stack.redo() instanceof CropImageState);
    assertEquals("a", ((ImageState) stack.getState(0)).getBitmapId());
  }

  @Test
  public void unknownAndMissingStateTypesAreRefused() {
    String unknown = "{\"undoStack\":{\"states\":[{\"type\":\"NO_SUCH_STATE\",\"data\":{}}],\"visibleState\":0}}";
    try {
      // A type with no known class is refused with IllegalArgumentException.
      DocumentJson.fromJson(unknown);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    // A different type string makes fromJson throw JsonParseException instead.
    String notInThisProgram = unknown.replace("NO_SUCH_STATE", "AUTO_RESHAPE_STATE");
    try {
      DocumentJson.fromJson(notInThisProgram);
      fail();
    } catch (JsonParseException expected) {
    }
  }

  @Test
  public void pushingAfterAnUndoDropsTheRedoStatesAndTheirBitmaps() throws Exception {
    // The store's files live under the temporary folder, so the test can place a bitmap file where
    // the store looks for one.
    BitmapStore store = new BitmapStore(0.01, folder.getRoot().getPath());
    // UndoHistory runs work on this single-thread executor; shutting it down and waiting below
    // makes that work finish before the checks.
    ExecutorService executor = Executors.newSingleThreadExecutor();
    UndoHistory history = new UndoHistory(new UndoStack(), store, executor);
    UndoStack stack = history.getUndoStack();
    assertFalse(stack.hasUndo());
    history.push(new ImageState("base", null));
    // The first state pushed is the base, which cannot be undone.
    assertFalse("the base state can't be undone", stack.hasUndo());
    history.push(new ImageState("crop", null));
    // The file is made at the path the test expects for id "crop": a subfolder named Math.abs of
    // the id's hash modulo 5, then the id.
    File cropFile = new File(folder.getRoot(), Math.abs("crop".hashCode()) % 5 + "/crop");
    assertTrue(cropFile.createNewFile());

    assertEquals("crop", ((ImageState) stack.undo()).getBitmapId());
    // Undoing past the first undo returns null; the base stays visible.
    assertNull(stack.undo());
    assertTrue(stack.hasRedo());
    history.push(new ImageState("other", null));
    executor.shutdown();
    executor.awaitTermination(5, TimeUnit.SECONDS);
    // Pushing after the undo removed the redo state and deleted the crop bitmap's file.
    assertFalse(stack.hasRedo());
    assertFalse(cropFile.exists());
    // Two image states remain: the base and "other", which is the latest.
    assertEquals(2, stack.getPreviousStatesOfType(ImageState.class).size());
    assertEquals("other", ((ImageState) stack.getPreviousStateOfType(ImageState.class)).getBitmapId());
  }
}
