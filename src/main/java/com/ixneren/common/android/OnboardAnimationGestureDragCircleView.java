/*
 * Runs the same drag-gesture onboarding animation as OnboardAnimationGestureDragView, with the
 * paper drawn as a circle. Each constructor calls setPaperShape(PaperShape.CIRCLE) after the
 * superclass constructor has finished.
 */
package com.ixneren.common.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

public class OnboardAnimationGestureDragCircleView extends OnboardAnimationGestureDragView {
    public OnboardAnimationGestureDragCircleView(Context context) {
        super(context);
        initStroke(context);
    }

    public OnboardAnimationGestureDragCircleView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initStroke(context);
    }

    public OnboardAnimationGestureDragCircleView(Context context, AttributeSet attributeSet, int defaultStyle) {
        super(context, attributeSet, defaultStyle);
        initStroke(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OnboardAnimationGestureDragCircleView(Context context, AttributeSet attributeSet, int defaultStyle, int styleResourceId) {
        super(context, attributeSet, defaultStyle, styleResourceId);
        initStroke(context);
    }

    private void initStroke(Context context) {
        // Runs after the superclass constructor, so it replaces any shape chosen there.
        setPaperShape(PaperShape.CIRCLE);
    }
}
