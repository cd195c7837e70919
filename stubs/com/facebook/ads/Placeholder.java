// Stand-in for Facebook Audience Network (com.facebook.ads): only the members this project calls.
// Builds the plain placeholder every ad here shows: a solid coloured "Ad" text view.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

class Placeholder {
    static final Handler mainHandler = new Handler(Looper.getMainLooper());

    static TextView view(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.rgb(59, 89, 152));
        view.setTextColor(Color.WHITE);
        return view;
    }

    static AdError noPlacement() {
        return new AdError(AdError.NO_FILL_ERROR_CODE, "empty placement id");
    }
}
