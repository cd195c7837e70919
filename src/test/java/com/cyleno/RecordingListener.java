/*
 * Test AdListener that turns each ad callback into one string and appends it to a shared list, so
 * a test can assert the exact sequence of callbacks.
 */
package com.cyleno;

import com.cyleno.mediation.AdError;
import com.cyleno.mediation.AdListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Records the callbacks it gets, e.g. "loaded:MediatedProvider::X", "failed:NO_FILL", "clicked". */
public class RecordingListener implements AdListener {
    /**
     * The list is public so assertions read it directly, and it is copy-on-write so a test can
     * poll it while another thread appends.
     */
    public final List<String> calls = new CopyOnWriteArrayList<String>();

    @Override
    public void onClicked() {
        calls.add("clicked");
    }

    @Override
    public void onDismissed() {
        calls.add("dismissed");
    }

    @Override
    public void onFailedToLoad(AdError error) {
        calls.add("failed:" + error);
    }

    @Override
    public void onLoaded(String partnerId) {
        calls.add("loaded:" + partnerId);
    }
}
