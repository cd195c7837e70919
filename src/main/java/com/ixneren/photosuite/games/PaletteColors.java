package com.ixneren.photosuite.games;

import android.graphics.Bitmap;
import android.support.v7.graphics.Palette;

public class PaletteColors {

    public static int[] extractColors(Bitmap bitmap) {

        Palette palette = new Palette.Builder(bitmap).generate();

        // Starts from the vibrant swatch and switches to the swatch with the largest population.
        // Ties keep the earlier one, and the vibrant one stays if no population exceeds 0.
        Palette.Swatch selectedSwatch = palette.getVibrantSwatch();
        int selectedPopulation = 0;
        for (Palette.Swatch swatch : palette.getSwatches()) {
            if (swatch.getPopulation() > selectedPopulation) {
                selectedSwatch = swatch;
                selectedPopulation = swatch.getPopulation();
            }
        }

        return new int[] {selectedSwatch.getRgb(), selectedSwatch.getBodyTextColor()};
    }
}
