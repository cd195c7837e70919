// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): only the members this project calls.
package com.amazon.device.ads;

/** Properties of a loaded ad; the placeholder ad has none. */
public class AdProperties {
}
