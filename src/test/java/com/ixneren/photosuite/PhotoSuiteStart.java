/*
 * Robolectric test that resolves the package's launch intent and checks that it targets
 * EditorActivity. It then starts that activity through its full lifecycle and drains the main
 * looper. Finally it draws the window's decor view into a bitmap and saves it as a PNG. Native
 * graphics mode makes drawing produce real pixels, and the qualifier fixes the screen
 * configuration.
 */
package com.ixneren.photosuite;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ixneren.photosuite.editor.EditorActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Start example of the photo suite: the launcher the manifest names is built the way Android starts
 * it, the main looper runs, and the window is written to target/screens/photosuite.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PhotoSuiteStart {
  @Test
  public void start() throws Exception {
    // The package manager reads the manifest's MAIN/LAUNCHER entry; a null result would throw at
    // the next line's getComponent call.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    assertEquals(EditorActivity.class.getName(), launch.getComponent().getClassName());

    EditorActivity activity = Robolectric.buildActivity(EditorActivity.class, launch).setup().get();
    // Runs pending main-thread work so the view tree is laid out before it is measured and drawn.
    shadowOf(Looper.getMainLooper()).idle();

    View window = activity.getWindow().getDecorView();
    // createBitmap throws if either dimension is zero, so this relies on the layout above.
    Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(screen));
    File dir = new File("target/screens");
    dir.mkdirs();
    try (FileOutputStream out = new FileOutputStream(new File(dir, "photosuite.png"))) {
      // PNG is lossless, so the quality argument has no effect.
      screen.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
  }
}
