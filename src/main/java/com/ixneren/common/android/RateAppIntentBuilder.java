/*
 * Wraps an intent for RateAppDialogActivity. withFlag adds a boolean extra and returns the same
 * intent that getIntent gives.
 */
package com.ixneren.common.android;

import android.content.Context;
import android.content.Intent;

public class RateAppIntentBuilder {

  private Intent intent;

  public RateAppIntentBuilder(Context context) {
    intent = new Intent(context, RateAppDialogActivity.class);
  }

  public Intent withFlag(boolean flag) {   
    intent.putExtra("a", flag);
    return intent;
  }

  public Intent getIntent() {
    return intent;
  }

}
