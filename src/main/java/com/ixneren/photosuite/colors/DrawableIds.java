/*
 * Gives the suite's code a fixed set of drawable ids under constant names, each a static final int
 * copied from the matching R.drawable field when the class loads, to be passed wherever Android
 * expects a drawable resource id.
 */
package com.ixneren.photosuite.colors;

import com.ixneren.photosuite.R;

/**
 * Drawable resource identifiers, each read from the generated R, so this holder and the resource table agree.
 */
public final class DrawableIds {
    /**
     * Each value is copied from a field of R, so renaming or removing the drawable makes this line
     * fail to compile rather than leave a stale number.
     */
    public static final int ic_crop = R.drawable.ic_crop;

    public static final int ic_done = R.drawable.ic_done;

    public static final int ic_done_accent = R.drawable.ic_done_accent;

    public static final int ic_podium_grey = R.drawable.ic_podium_grey;

    /**
     * These two promo button fields, and promo_arrow and promo_ripple below, also appear in
     * Drawables in this package; both copies read the same R field, so they always hold the same
     * id.
     */
    public static final int photosuite_background_promo_button = R.drawable.photosuite_background_promo_button;

    public static final int photosuite_background_promo_button_hilighted = R.drawable.photosuite_background_promo_button_hilighted;

    public static final int photosuite_drawer_ic_menu = R.drawable.photosuite_drawer_ic_menu;

    public static final int photosuite_fc2_ear = R.drawable.photosuite_fc2_ear;

    /**
     * Nothing in this class ties these numbered ids to one another, so code that picks one of the
     * et or fat images by number has to name each field itself.
     */
    public static final int photosuite_fc2_et_0a = R.drawable.photosuite_fc2_et_0a;

    public static final int photosuite_fc2_et_1a = R.drawable.photosuite_fc2_et_1a;

    public static final int photosuite_fc2_et_2a = R.drawable.photosuite_fc2_et_2a;

    public static final int photosuite_fc2_et_3a = R.drawable.photosuite_fc2_et_3a;

    public static final int photosuite_fc2_et_4a = R.drawable.photosuite_fc2_et_4a;

    public static final int photosuite_fc2_fat_1a = R.drawable.photosuite_fc2_fat_1a;

    public static final int photosuite_fc2_fat_2a = R.drawable.photosuite_fc2_fat_2a;

    public static final int photosuite_fc2_fat_3a = R.drawable.photosuite_fc2_fat_3a;

    public static final int photosuite_fc2_fat_4a = R.drawable.photosuite_fc2_fat_4a;

    public static final int photosuite_fc2_helmet = R.drawable.photosuite_fc2_helmet;

    public static final int photosuite_fc2_promo_icon = R.drawable.photosuite_fc2_promo_icon;

    public static final int photosuite_fc2_promo_img1 = R.drawable.photosuite_fc2_promo_img1;

    public static final int photosuite_fc2_promo_img3 = R.drawable.photosuite_fc2_promo_img3;

    public static final int photosuite_fc2_promo_toolbar = R.drawable.photosuite_fc2_promo_toolbar;

    public static final int photosuite_ic_new_photo = R.drawable.photosuite_ic_new_photo;

    public static final int photosuite_ic_play_diffgame = R.drawable.photosuite_ic_play_diffgame;

    public static final int photosuite_ic_play_quiz = R.drawable.photosuite_ic_play_quiz;

    public static final int photosuite_promo_arrow = R.drawable.photosuite_promo_arrow;

    public static final int photosuite_promo_ripple = R.drawable.photosuite_promo_ripple;
  }
