/*
 * doInBackground calls downloadInstructions, and onPostExecute hands its result to
 * onInstructionsLoaded. Downloading honours a per-slot back-off shared through
 * AbstractMediatedProvider.backoffs, then fetches and parses the instructions and applies their
 * options to the provider. onInstructionsLoaded stores the result and clears the provider's
 * loading flag. It then either loads the new instructions with an InstructionsListener attached or
 * reports AdError.UNKNOWN.
 */
package com.cyleno.mediation;

import com.cyleno.adevents.AdEventsManager;
import com.cyleno.common.android.BackgroundTask;
import com.cyleno.common.android.BuildFlags;
import com.cyleno.common.android.DurationFormatter;
import com.cyleno.common.android.ErrorReporter;
import com.cyleno.common.android.Logger;
import com.cyleno.mediation.logic.AnalyticsSampler;

import java.util.Locale;
import java.util.Map;

/** Downloads and parses mediation instructions in the background, then loads the resulting provider. */
class MediationInstructionsTask extends BackgroundTask {

  final AbstractMediatedProvider provider;

  MediationInstructionsTask(AbstractMediatedProvider provider) {
    this.provider = provider;
  }

  /** Tries to download and parse mediation instructions. @return The instructions or <code>null</code>. */
  protected MediationInstructions downloadInstructions(Void... params) {
    String instructionsData = null;
    MediationInstructions mediationInstructions = null;
    try {
      // While the back-off window is open the method returns null without a network call, which
      // onInstructionsLoaded reports as a failed load.
      if(!AbstractMediatedProvider.backoffs.get(provider.slotId).isRetryDue()) {
        if(Logger.isDebugEnabled()) {
          long retryDue = AbstractMediatedProvider.backoffs.get(provider.slotId).getNextAttemptTime();
          Logger.debug("back-off enforced for: " + provider.slotId + ". not attempting to get new mediation instructions. next time allowed: " + DurationFormatter.format(Locale.ENGLISH, retryDue - System.currentTimeMillis()));
        }
        return null;
      }

      instructionsData = provider.instructionsLoader.fetchInstructions();
      InstructionsParser parser = new InstructionsParser();
      mediationInstructions = parser.parse(instructionsData);

      Map<String,String> instructionOptions = parser.getOptions();
      String analyticsSamplingRate = instructionOptions.get("mediationAnalyticsSampling");
      // A missing option gives 0.0; a non-numeric value throws NumberFormatException, caught
      // below, which discards the instructions already parsed.
      double samplingRate = 0.0;
      if(analyticsSamplingRate!=null) {
        samplingRate = Double.valueOf(analyticsSamplingRate);
      }

      /** DEBUG PURPOSES: turn off mediation domain sampling. */
      if(BuildFlags.isTestDevice()) {
        Logger.debug("Enabling debug- turning off mediation analytics sampling.");
        samplingRate = 1.0d;
      }

      // Each successful parse replaces the previous sampler before the refresh rate is read, so a
      // later option error leaves this new sampler in place.
      provider.analyticsSampler = new AnalyticsSampler(provider.slotId, samplingRate);

      String bannerRefreshRates = instructionOptions.get("bannerRefreshRateSeconds");
      if(bannerRefreshRates != null) {
        // Without this option the provider keeps its earlier refresh rate; a non-integer value
        // fails the whole download like a bad sampling rate.
        provider.bannerRefreshRateSeconds = Integer.parseInt(bannerRefreshRates);
      }

      /** DEBUG PURPOSES: use a short banner refresh interval. */
      if(BuildFlags.isAnalyticsBlocked()) {
        Logger.debug("Enabling debug- turning off mediation analytics sampling.");
        provider.bannerRefreshRateSeconds = 10;
      }

      String adEventSlotIds = instructionOptions.get("disableAdEventCollectionFor");
      if(adEventSlotIds != null && !adEventSlotIds.isEmpty()) {
        // The split does not trim: "a,b" becomes ["a","b"], but "a, b" keeps the leading space in
        // " b".
        String[] ids = adEventSlotIds.split(",");
        AdEventsManager.getInstance().ignoreSlotIds(ids);
        Logger.debug("Disabling AdEvents collection for: " + adEventSlotIds);
      }
    } catch (Throwable e) {
      Logger.debug(provider.slotId + " error downloading or parsing mediation instructions: ", e);

      // Only validation exceptions touch the back-off or the cache. A bad file resets the
      // back-off; any other validation failure clears the cache, reports the raw text and records
      // a back-off failure. IO and other errors leave both unchanged.
      if(e instanceof InstructionsValidationException) {
        if(((InstructionsValidationException) e).isBadFile()) {
          Logger.warn("bad file received, not enabling backoff.");
          AbstractMediatedProvider.backoffs.get(provider.slotId).reset();
        } else {
          Logger.warn("mediation-instructions received, but contain syntax error");
          /** IMPORTANT: clear the whole cache so the next request gets a full response and not a 304. */
          provider.instructionsLoader.clearCache();
          ErrorReporter errorReporter = ErrorReporter.getInstance();
          errorReporter.setExtra("instructions", instructionsData);
          errorReporter.report(e);
          AbstractMediatedProvider.backoffs.get(provider.slotId).recordFailure();
        }
      }

      mediationInstructions = null;
    }

    return mediationInstructions;
  }

  /**
   * Clearing loading before load lets the provider's accessors reach the new instructions; a
   * non-null result also resets the slot's back-off.
   */
  protected void onInstructionsLoaded(MediationInstructions instructions) {
    Logger.debug();
    provider.instructions = instructions;
    provider.loading.set(false);

    if (provider.instructions != null) {

      AbstractMediatedProvider.backoffs.get(provider.slotId).reset();

      provider.instructions.setListener(new InstructionsListener(this));
      Logger.debug("calling provider.load() for: " + provider.slotId);
      provider.instructions.load(provider.context);

    } else {
      Logger.warn(provider.slotId + " download and parsing instructions failed, notifying listener");
      if (provider.listener != null) {
        provider.listener.onFailedToLoad(AdError.UNKNOWN);
      }
      // The sampler notified here may be one left from an earlier successful parse, or null if
      // none was ever created.
      if (provider.analyticsSampler != null) {
        provider.analyticsSampler.onFailedToLoad(AdError.UNKNOWN);
      }
    }
  }

  @Override protected Object doInBackground(Object[] params) {
    return downloadInstructions();
  }

  @Override protected void onPostExecute(Object mediationInstructions) {
    onInstructionsLoaded((MediationInstructions) mediationInstructions);
  }
}
