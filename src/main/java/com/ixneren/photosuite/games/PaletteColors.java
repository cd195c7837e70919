package com.ixneren.photosuite.games;

import android.graphics.Bitmap;

public class PaletteColors {

    public static int[] extractColors(Bitmap bitmap) {

        android.support.v7.d.c palette = new android.support.v7.d.d(bitmap).a();

        // Starts from palette.b() and switches to the palette.a() element with the largest c().
        // Ties keep the earlier one, and b() stays if no c() exceeds 0.
        android.support.v7.d.f selectedSwatch = palette.b();
        int selectedPopulation = 0;
        for (android.support.v7.d.f swatch : palette.a()) {
            if (swatch.c() > selectedPopulation) {
                selectedSwatch = swatch;
                selectedPopulation = swatch.c();
            }
        }

        return new int[] {selectedSwatch.a(), selectedSwatch.e()};
    }
}
