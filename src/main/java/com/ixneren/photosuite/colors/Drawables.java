/*
 * Holds a second set of drawable ids, for the back arrow, the quiz answer background and the fe
 * promo screens, each copied from R.drawable when the class loads.
 */
package com.ixneren.photosuite.colors;

import com.ixneren.photosuite.R;

/**
 * Drawable resource identifiers, each read from the generated R, so this holder and the resource table agree.
 */
public final class Drawables {
    public static final int ic_arrow_back = R.drawable.ic_arrow_back;

    /**
     * The same R fields are also read by DrawableIds, so a change to one of these shared drawables
     * shows in both holders at once.
     */
    public static final int photosuite_background_promo_button = R.drawable.photosuite_background_promo_button;

    public static final int photosuite_background_promo_button_hilighted = R.drawable.photosuite_background_promo_button_hilighted;

    public static final int photosuite_background_quiz_answer = R.drawable.photosuite_background_quiz_answer;

    public static final int photosuite_fe_promo_black = R.drawable.photosuite_fe_promo_black;

    public static final int photosuite_fe_promo_icon = R.drawable.photosuite_fe_promo_icon;

    /**
     * The four numbered promo images are separate constants, so stepping through them means
     * listing each field.
     */
    public static final int photosuite_fe_promo_img1 = R.drawable.photosuite_fe_promo_img1;

    public static final int photosuite_fe_promo_img2 = R.drawable.photosuite_fe_promo_img2;

    public static final int photosuite_fe_promo_img3 = R.drawable.photosuite_fe_promo_img3;

    public static final int photosuite_fe_promo_img4 = R.drawable.photosuite_fe_promo_img4;

    public static final int photosuite_fe_promo_toolbar = R.drawable.photosuite_fe_promo_toolbar;

    public static final int photosuite_promo_arrow = R.drawable.photosuite_promo_arrow;

    public static final int photosuite_promo_hand = R.drawable.photosuite_promo_hand;

    public static final int photosuite_promo_press = R.drawable.photosuite_promo_press;

    public static final int photosuite_promo_ripple = R.drawable.photosuite_promo_ripple;
  }
