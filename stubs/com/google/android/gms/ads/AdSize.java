// Stand-in for Google Mobile Ads (play-services-ads): only the members this project calls.
package com.google.android.gms.ads;

/** Banner size; the stand-in's placeholder banner fills the width, 50 dp high. */
public class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();
}
