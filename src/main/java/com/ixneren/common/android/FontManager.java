package com.ixneren.common.android;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the typeface of a style key ("onboard", "help", ...), read from the asset
 * fonts/&lt;key&gt;.ttf, to text views and paints. A key without such an asset leaves the text as
 * it is.
 */
public class FontManager {
  private static FontManager instance;

  private final Map<String, Typeface> typefaces = new HashMap<String, Typeface>();

  public static synchronized FontManager getInstance() {
    if (instance == null) {
      instance = new FontManager();
    }
    return instance;
  }

  private synchronized Typeface getTypeface(Context context, String styleKey) {
    if (!typefaces.containsKey(styleKey)) {
      Typeface typeface = null;
      try {
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + styleKey + ".ttf");
      } catch (RuntimeException e) {
        Logger2.logWarn2("No font for " + styleKey);
      }
      typefaces.put(styleKey, typeface);
    }
    return typefaces.get(styleKey);
  }

  /**
   * Sets the key's typeface on every TextView in the tree under view.
   */
  public void applyTo(View view, String styleKey) {
    Typeface typeface = getTypeface(view.getContext(), styleKey);
    if (typeface == null) {
      return;
    }
    if (view instanceof TextView) {
      ((TextView) view).setTypeface(typeface);
    } else if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        applyTo(group.getChildAt(i), styleKey);
      }
    }
  }

  public void applyFont(Paint paint, Context context, String styleKey) {
    Typeface typeface = getTypeface(context, styleKey);
    if (typeface != null) {
      paint.setTypeface(typeface);
    }
  }
}
