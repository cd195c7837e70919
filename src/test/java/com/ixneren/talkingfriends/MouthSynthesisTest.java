/*
 * Renders the man1 mouth into viseme shapes and checks the output bitmaps pixel by pixel. setUp
 * builds the mouth frame and its MouthLandmarks from the eight anchor values that MouthType
 * supplies, passed in array order. render makes a new MouthRenderer with new TeethDrawables for
 * each call, so shapes share no renderer state. count finds the black mouth and the teeth by
 * colour.
 */
package com.ixneren.talkingfriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ixneren.talkingfriends.mouth.MouthLandmarks;
import com.ixneren.talkingfriends.mouth.MouthRenderer;
import com.ixneren.talkingfriends.mouth.TeethDrawables;
import com.ixneren.talkingfriends.mouth.TeethType;
import com.ixneren.talkingfriends.mouth.Viseme;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Lip-sync mouth synthesis: one mouth image warped into the viseme set, with the dark mouth and the
 * teeth drawn in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MouthSynthesisTest {
  private Resources res;
  private Bitmap frame;
  private MouthLandmarks landmarks;

  @Before
  public void setUp() {
    res = Scenes.context().getResources();
    MouthType man1 = MouthType.findByName("man1");
    MouthImage image = man1.createFrame(res);
    frame = image.getBitmap();
    int[] a = man1.getAnchorPoints();
    landmarks = new MouthLandmarks(frame, a[0], a[1], a[2], a[3], a[4], a[5], a[6], a[7]);
  }

  private Bitmap render(Viseme shape, TeethType teeth) {
    return new MouthRenderer(frame, landmarks, new TeethDrawables()).render(res, shape, teeth);
  }

  /** Counts black pixels and pixels of the given teeth colour (the placeholder art's). */
  private static int count(Bitmap b, int color) {
    int n = 0;
    for (int y = 0; y < b.getHeight(); y++) {
      for (int x = 0; x < b.getWidth(); x++) {
        int p = b.getPixel(x, y);
        // Each channel must be strictly within 8 and the pixel fully opaque; e.g. (255,252,240)
        // counts for (250,250,245), but the same colour at alpha 200 does not.
        if (Math.abs(Color.red(p) - Color.red(color)) < 8 && Math.abs(Color.green(p) - Color.green(color)) < 8
            && Math.abs(Color.blue(p) - Color.blue(color)) < 8 && Color.alpha(p) == 255) {
          n++;
        }
      }
    }
    return n;
  }

  @Test
  public void everyVisemeIsAWarpOfTheFrame() {
    // Every shape in SHAPES must keep the frame's width and height yet differ from the frame
    // itself.
    for (Viseme shape : MouthRenderer.SHAPES) {
      Bitmap mouth = render(shape, TeethType.NORMAL);
      assertEquals(frame.getWidth(), mouth.getWidth());
      assertEquals(frame.getHeight(), mouth.getHeight());
      assertFalse(shape.name(), mouth.sameAs(frame));
    }
  }

  @Test
  public void openShapesShowTheDarkMouthAndTeeth() {
    // (250,250,245) is the normal top-teeth colour; (250,245,215) below detects bunny teeth.
    int topTeeth = Color.rgb(250, 250, 245);
    Bitmap aaah = render(Viseme.AAAH, TeethType.NORMAL);
    assertTrue(count(aaah, Color.BLACK) > 0);
    assertTrue(count(aaah, topTeeth) > 0);
    // E hides the teeth; KISS has no open mouth; NONE draws no teeth.
    Bitmap e = render(Viseme.E, TeethType.NORMAL);
    assertTrue(count(e, Color.BLACK) > 0);
    assertEquals(0, count(e, topTeeth));
    assertEquals(0, count(render(Viseme.KISS, TeethType.NORMAL), Color.BLACK));
    assertEquals(0, count(render(Viseme.AAAH, TeethType.NONE), topTeeth));
    assertTrue(count(render(Viseme.AAAH, TeethType.BUNNY), Color.rgb(250, 245, 215)) > 0);
  }
}
