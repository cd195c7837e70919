// Stand-in for the Google +1 button, which can't be had here; only the members the project calls.
package com.google.android.gms.plus;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Stand-in for the Google+ +1 button, which can't be had here: a plain button that, once
 * initialized with a url, hands its listener an intent to view that url. Only the members the
 * project calls.
 */
public class PlusOneButton extends Button {
  public static final int ANNOTATION_NONE = 0;

  private OnPlusOneClickListener listener;
  private String url;

  public PlusOneButton(Context context) {
    this(context, null);
  }

  public PlusOneButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setText("+1");
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(android.view.View v) {
        if (listener != null && url != null) {
          listener.onPlusOneClick(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
      }
    });
  }

  public void setOnPlusOneClickListener(OnPlusOneClickListener listener) {
    this.listener = listener;
  }

  public void setAnnotation(int annotation) {
  }

  public void initialize(String url, int activityRequestCode) {
    this.url = url;
  }

  public interface OnPlusOneClickListener {
    void onPlusOneClick(Intent intent);
  }
}
