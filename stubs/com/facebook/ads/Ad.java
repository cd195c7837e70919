// Stand-in for Facebook Audience Network (com.facebook.ads): only the members this project calls.
package com.facebook.ads;

/** An ad object handed to the listener callbacks. */
public interface Ad {
}
