// Stand-in for Facebook Audience Network (com.facebook.ads): only the members this project calls.
// render builds a placeholder view: the ad's title on a solid background, of the type's height.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class NativeAdView {

    public enum Type {
        HEIGHT_100(100), HEIGHT_300(300);

        final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeAd nativeAd, Type type) {
        return render(context, nativeAd, type, null);
    }

    public static View render(Context context, NativeAd nativeAd, Type type, NativeAdViewAttributes attributes) {
        TextView view = Placeholder.view(context, nativeAd.getAdTitle());
        if (attributes != null) {
            view.setBackgroundColor(attributes.backgroundColor);
            view.setTextColor(attributes.titleTextColor);
        }
        nativeAd.registerViewForInteraction(view);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (type.height * context.getResources().getDisplayMetrics().density)));
        return view;
    }
}
