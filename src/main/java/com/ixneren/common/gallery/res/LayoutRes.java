/*
 * Gathers the layout ids of the gallery grid rows into one class, so row-inflating code reads them
 * here instead of from R directly.
 */
package com.ixneren.common.gallery.res;

import com.ixneren.common.android.R;

/**
 * Layout ids of the gallery grid rows, from the generated R.
 */
public final class LayoutRes {
    /**
     * Each constant copies the same-named R.layout field, so renaming or deleting a layout file
     * needs the same change here, or this class stops compiling.
     */
    public static final int gallery_row_document_card = R.layout.gallery_row_document_card;

    public static final int gallery_row_empty = R.layout.gallery_row_empty;

    public static final int gallery_row_generic_layout = R.layout.gallery_row_generic_layout;

    public static final int gallery_row_header = R.layout.gallery_row_header;

    public static final int gallery_row_items = R.layout.gallery_row_items;

    public static final int gallery_row_items_extension = R.layout.gallery_row_items_extension;

    public static final int gallery_row_rate = R.layout.gallery_row_rate;

    public static final int gallery_row_remove_ads_promotion = R.layout.gallery_row_remove_ads_promotion;
}
