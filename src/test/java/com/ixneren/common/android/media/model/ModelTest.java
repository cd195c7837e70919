/*
 * Checks model types against Gson and Android resources. An Image with crop, face and tag is
 * serialised, its JSON field names are read back by key, and the parsed copy must be equal. Face
 * rectangles are scaled to fractions of the image size and must survive a Gson round trip with
 * their extras. AssetUri strings resolve to drawable ids through the application context, and
 * unknown or external names resolve to 0.
 */
package com.ixneren.common.android.media.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixneren.photosuite.R;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private final Gson gson = new Gson();

    @Test
    public void imageTravelsThroughGsonUnderItsFieldNames() {
        Image image = new Image(Image.TYPE_STICKER, "/sdcard/a.png", 3);
        image.setCenterXRatio(0.25f);
        image.setRotate(45);
        image.setCrop(new Crop("M0 0 L10 0 L10 10 Z", 0.5f, 0.4f, 2f, 90f));
        image.setFilterId("sepia");
        image.addTag("face");
        image.setProminentFace(new ImageAreaOfInterest(1, 2, 3, 4));

        String json = gson.toJson(image);
        JsonObject tree = gson.fromJson(json, JsonObject.class);
        // Reading the tree by key means a renamed field fails here even if the round trip would
        // still match.
        assertEquals("M0 0 L10 0 L10 10 Z", tree.getAsJsonObject("crop").get("path").getAsString());
        assertEquals(0.4f, tree.getAsJsonObject("crop").get("cy").getAsFloat(), 0);
        assertEquals(4f, tree.getAsJsonObject("prominentFace").get("bottom").getAsFloat(), 0);

        Image back = gson.fromJson(json, Image.class);
        // Equality after the round trip covers every field Image.equals compares; clearing the
        // filter id then makes the two differ, showing that field takes part in equals.
        assertEquals(image, back);
        assertTrue(back.hasTag("face"));
        assertEquals(90f, back.getCrop().getImageRotate(), 0);
        back.setFilterId(null);
        assertFalse(image.equals(back));
    }

    @Test
    public void faceRectsBecomeRelativeAndKeepTheirExtras() {
        List<ImageAreaOfInterest2> faces = Arrays.asList(new ImageAreaOfInterest2(100, 50, 300, 150, "sp=0.9"));
        // Dividing by 400x200 gives left 100/400 = 0.25, top 50/200 = 0.25, right 300/400 = 0.75
        // and bottom 150/200 = 0.75.
        List<ImageAreaOfInterest2> relative = ImageAreaOfInterest2.toRelative(faces, 400, 200);
        ImageAreaOfInterest2 face = gson.fromJson(gson.toJson(relative.get(0)), ImageAreaOfInterest2.class);
        assertEquals(0.25f, face.getLeft(), 1e-6);
        assertEquals(0.25f, face.getTop(), 1e-6);
        assertEquals(0.75f, face.getRight(), 1e-6);
        assertEquals(0.75f, face.getBottom(), 1e-6);
        assertEquals("sp=0.9", face.getExtras());
    }

    @Test
    public void assetUrisResolveToResourceIds() {
        Context context = RuntimeEnvironment.getApplication();
        AssetUri drawable = AssetUri.fromString("drawable://gallery_missing_thumbnail");
        assertTrue(drawable.isFromResources());
        assertEquals(R.drawable.gallery_missing_thumbnail, drawable.getResourceId(context));
        assertEquals(R.drawable.gallery_missing_thumbnail, AssetUri.fromString("res://gallery_missing_thumbnail").getResourceId(context));
        assertEquals("gallery_missing_thumbnail", AssetUri.fromDrawable("gallery_missing_thumbnail").getName());

        // An unknown raw name and an external path both give resource id 0.
        assertEquals(0, AssetUri.fromRaw("no_such_sound").getResourceId(context));
        AssetUri external = AssetUri.fromExternal("pack/a.png");
        assertTrue(external.isExternal());
        assertFalse(external.isFromResources());
        assertEquals(0, external.getResourceId(context));
        assertEquals("external://pack/a.png", external.toString());
    }
}
