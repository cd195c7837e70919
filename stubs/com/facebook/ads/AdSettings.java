// Stand-in for Facebook Audience Network (com.facebook.ads): only the members this project calls.
package com.facebook.ads;

import java.util.ArrayList;
import java.util.List;

/** Process-wide ad settings. */
public class AdSettings {
    static final List<String> testDevices = new ArrayList<String>();
    static boolean childDirected;

    public static void addTestDevice(String deviceHash) {
        testDevices.add(deviceHash);
    }

    public static void clearTestDevices() {
        testDevices.clear();
    }

    public static void setIsChildDirected(boolean isChildDirected) {
        childDirected = isChildDirected;
    }
}
