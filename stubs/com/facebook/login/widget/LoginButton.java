// Stand-in for the Facebook SDK's sign-in, a service that can't be had here; only the members the project calls.
package com.facebook.login.widget;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

/**
 * Stand-in for the Facebook SDK's sign-in button. Facebook sign-in can't be had here: a tap
 * reports an error through the registered callback.
 */
public class LoginButton extends Button {
  private FacebookCallback<LoginResult> callback;

  public LoginButton(Context context, AttributeSet attrs) {
    super(context, attrs);
    setText("Log in with Facebook");
    setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        if (callback != null) {
          callback.onError(new FacebookException("Facebook sign-in is not available"));
        }
      }
    });
  }

  public void setReadPermissions(String... permissions) {
  }

  public void setFragment(Fragment fragment) {
  }

  public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
    this.callback = callback;
  }
}
