// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): only the members this project calls.
package com.amazon.device.ads;

/** An ad object handed to the listener callbacks. */
public interface Ad {
}
