package com.cyleno.mediation;

import android.content.Context;

import com.cyleno.common.android.BackgroundTask;
import com.cyleno.common.android.ExponentialBackoff;
import com.cyleno.mediation.logic.AnalyticsSampler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * An ad of one slot whose provider comes from the slot's mediation instructions: load downloads
 * them in the background (MediationInstructionsTask), then loads the providers they name.
 */
public abstract class AbstractMediatedProvider {

  /** Back-off of instructions downloads, per slot id: 2^failures seconds, at most an hour. */
  static final Map<String, ExponentialBackoff> backoffs = new ConcurrentHashMap<String, ExponentialBackoff>();

  Context context;
  final String slotId;
  final MediationInstructionsLoader instructionsLoader;
  final AtomicBoolean loading = new AtomicBoolean(false);
  MediationInstructions instructions;
  AdListener listener;
  AnalyticsSampler analyticsSampler;
  String loadedPartnerId;
  /** 0: the banner is not refreshed, unless the instructions set a rate. */
  int bannerRefreshRateSeconds;

  public AbstractMediatedProvider(Context context, String slotId) {
    this.context = context;
    this.slotId = slotId;
    instructionsLoader = new MediationInstructionsLoader(context, slotId);
    if (!backoffs.containsKey(slotId)) {
      backoffs.put(slotId, new ExponentialBackoff(2, 3600));
    }
  }

  public void setListener(AdListener listener) {
    this.listener = listener;
  }

  /** Downloads the instructions in the background; then they load with the given context. */
  protected void loadInBackground(Context context) {
    loading.set(true);
    this.context = context;
    new MediationInstructionsTask(this).executeOnExecutor(BackgroundTask.threadPoolExecutor);
  }
}
