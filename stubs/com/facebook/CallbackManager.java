// Stand-in for the Facebook SDK's sign-in, a service that can't be had here; only the members the project calls.
package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK's callback manager: no sign-in activity runs, so no result is ever
 * its own.
 */
public interface CallbackManager {

  boolean onActivityResult(int requestCode, int resultCode, Intent data);

  class Factory {
    public static CallbackManager create() {
      return new CallbackManager() {
        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
          return false;
        }
      };
    }
  }
}
