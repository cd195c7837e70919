/*
 * Checks three collage-maker pieces: BitmapLoader downsampling a JPEG from disk, Collage clamping
 * its factors and making deep clones while keeping its layout id in step with its layout, and
 * TextSpec surviving a Parcel round trip and a clone with equals and hashCode intact.
 */
package com.ixneren.common.android.collagemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import com.ixneren.common.android.collagemaker.model.Collage;
import com.ixneren.common.android.collagemaker.model.Layout;
import com.ixneren.common.android.media.model.Image;
import com.ixneren.common.android.textrendering.TextSpec;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class CollageAndTextSpecTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void loadsAPhotoDownsampledToTheWantedSize() throws Exception {
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        File file = tmp.newFile("photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // A 400×200 photo loaded at 100 keeps its 2:1 shape, giving 100×50.
        Bitmap small = BitmapLoader.loadBitmap(RuntimeEnvironment.getApplication(), file.getPath(), 100);
        assertEquals(100, small.getWidth());
        assertEquals(50, small.getHeight());
        // JPEG is lossy, so the red channel may be up to 8 off 255.
        assertEquals(255, Color.red(small.getPixel(50, 25)), 8);
    }

    @Test
    public void collageClampsFactorsAndClonesDeeply() {
        Collage collage = new Collage("7");
        // Out-of-range values are clamped: margin 1.5 becomes 1, shrink 0.4 becomes 0.25 and round
        // corner -1 becomes 0.
        collage.setMarginFactor(1.5f);
        collage.setAreaShrinkFactor(0.4f);
        collage.setRoundCornerFactor(-1f);
        assertEquals(1f, collage.getMarginFactor(), 0);
        assertEquals(0.25f, collage.getAreaShrinkFactor(), 0);
        assertEquals(0f, collage.getRoundCornerFactor(), 0);

        assertEquals("7", collage.getLayoutId());
        assertNull(collage.getLayout());
        // Setting a layout replaces the id given to the constructor with the layout's own id.
        collage.setLayout(new Layout("grid3"));
        assertEquals("grid3", collage.getLayoutId());
        collage.addImageInHole(new Image());
        collage.setSoundId("pop");

        Collage copy = collage.clone();
        assertEquals("grid3", copy.getLayoutId());
        // The clone must own separate layout, background and image objects, so edits to the copy
        // leave the original alone.
        assertNotSame(collage.getLayout(), copy.getLayout());
        assertNotSame(collage.getBackground(), copy.getBackground());
        assertEquals(1, copy.getImagesInHoles().size());
        assertNotSame(collage.getImagesInHoles().get(0), copy.getImagesInHoles().get(0));
        assertEquals(0.25f, copy.getAreaShrinkFactor(), 0);
        assertEquals("pop", copy.getSoundId());

        // Setting an id drops the attached layout, so id and layout cannot disagree.
        collage.setLayoutId("9");
        assertNull(collage.getLayout());
        assertEquals("9", collage.getLayoutId());
    }

    @Test
    public void textSpecTravelsThroughAParcel() {
        TextSpec spec = new TextSpec();
        spec.setText("Hello");
        spec.setFontName("dejavu");
        spec.setTextColor(0xff112233);
        spec.setRelativeStrokeWidth(0.1f);
        spec.setTextAlign(TextSpec.ALIGN_RIGHT);
        spec.setPadding(4);
        spec.setBubbleWidthFactor(1.5f);
        spec.setBubbleMirror(true);

        Parcel parcel = Parcel.obtain();
        spec.writeToParcel(parcel, 0);
        // Writing leaves the parcel position at the end; rewinding to 0 is needed before the
        // creator can read.
        parcel.setDataPosition(0);
        TextSpec back = TextSpec.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        assertEquals(spec, back);
        assertEquals(spec.hashCode(), back.hashCode());
        // A hint that was never set comes back as null.
        assertNull(back.getHint());
        assertTrue(back.isBubbleMirror());
        assertEquals(TextSpec.ALIGN_RIGHT, back.getTextAlign());

        TextSpec copy = spec.clone();
        assertEquals(spec, copy);
        // Padding takes part in equals, so changing it on the clone breaks equality with the
        // original.
        copy.setPadding(5);
        assertTrue(!spec.equals(copy));
    }
}
