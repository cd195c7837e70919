// Stand-in for Amazon Mobile Ads (com.amazon.device.ads): only the members this project calls.
package com.amazon.device.ads;

public class AdTargetingOptions {
    boolean geoLocation;

    public AdTargetingOptions enableGeoLocation(boolean enable) {
        geoLocation = enable;
        return this;
    }
}
