/*
 * Relays callbacks from the instructions-built ad provider to the owning provider's listener and,
 * for load results, also to its analytics sampler; each target is skipped when null.
 */
package com.cyleno.mediation;

import com.cyleno.common.android.Logger;

class InstructionsListener implements AdListener {

  final MediationInstructionsTask task;

  InstructionsListener(MediationInstructionsTask task) {
    this.task = task;
  }

  @Override public void onClicked() {
    Logger.info(task.provider.slotId);
    if (task.provider.listener != null) {
      task.provider.listener.onClicked();
    }
  }

  @Override public void onDismissed() {
    Logger.info(task.provider.slotId);
    if (task.provider.listener != null) {
      task.provider.listener.onDismissed();
    }
  }

  @Override public void onFailedToLoad(AdError adError) {
    Logger.info(task.provider.slotId);
    if (task.provider.listener != null) {
      task.provider.listener.onFailedToLoad(adError);
    }
    if (task.provider.analyticsSampler != null) {
      task.provider.analyticsSampler.onFailedToLoad(adError);
    }
  }

  @Override public void onLoaded(String partnerAdUnitId) {
    // The raw partner id is stored on the provider first; the listener receives it prefixed with
    // "MediatedProvider::" while the sampler gets it unprefixed.
    task.provider.loadedPartnerId = partnerAdUnitId;
    Logger.info(task.provider.slotId);
    if (task.provider.listener != null) {
      task.provider.listener.onLoaded("MediatedProvider::" + partnerAdUnitId);
    }
    if (task.provider.analyticsSampler != null) {
      task.provider.analyticsSampler.onLoaded(partnerAdUnitId);
    }
  }
}
