/*
 * An ImageButton that reports when a press starts and when it ends to a PressListener. It passes
 * only down, up and cancel events on to the normal button handling. Every touch event is consumed,
 * even while the button is disabled.
 */
package com.ixneren.photosuite.editor.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class ShowAllChangesButton extends ImageButton {

    /**
     * While this is null, touches still reach the superclass, but nothing is reported.
     */
    private PressListener pressListener = null;

    public ShowAllChangesButton(Context context) {
        super(context);
    }

    public ShowAllChangesButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowAllChangesButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShowAllChangesButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnPressListener(PressListener pressListener) {
        this.pressListener = pressListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only defers to ImageButton; it adds no drawing.
        super.onDraw(canvas);
    }

    /**
     * Only DOWN, UP and CANCEL reach the listener and the superclass; other actions and all events while
     * disabled are dropped. The listener fires before the superclass sees the event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int pointerAction = event.getActionMasked();
        if(isEnabled()) {
            switch(pointerAction) {
                case MotionEvent.ACTION_DOWN:
                    if(pressListener !=  null) {
                        pressListener.onPress(this);
                    }
                    // ImageButton still sees the down and the matching up or cancel, so its
                    // pressed-state and click handling run on those two events. It never sees
                    // moves.
                    super.onTouchEvent(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if(pressListener !=  null) {
                        pressListener.onRelease(this);
                    }
                    super.onTouchEvent(event);
                    break;
            }
        }
        // Returning true for every action keeps the rest of the gesture coming to this view, even
        // when it is disabled. It also stops the parent from handling these touches.
        return true;
    }
}
