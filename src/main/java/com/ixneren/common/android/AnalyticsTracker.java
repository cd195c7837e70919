/*
 * Fans each screen view, event, referrer and session call out to Flurry and, once started, to
 * Google Analytics and Facebook analytics. The constructor configures Flurry and tags it with the
 * installation id, so Flurry needs no separate start step. The two start methods fetch the other
 * trackers and set flags that every tracking method checks before touching them. A failed start
 * leaves its flag false, so later calls skip that service. Event parameters reach Flurry and
 * Facebook as a map built by toParamMap, while Google Analytics takes them as separate arguments.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.appbrain.AppBrain;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {
	/**
	 * Set only by startGoogleAnalytics; gaTracker is used only while this is true.
	 */
	private boolean gaStarted = false;
	private Analytics gaTracker = null;
	
	private boolean fbaStarted = false;
	private FacebookAnalyticsTracker fbaTracker = null;
	
	public AnalyticsTracker(Context context, String flurryKey) {
		// Configure Flurry
        new FlurryAgent.Builder()
                        .withCaptureUncaughtExceptions(false)
                        .withLogEnabled(false)
                        .build(context, flurryKey);
        
        FlurryAgent.setUserId(InstallationId.getId(context));
	}
	
	/**
	 * Any Throwable during setup, including a missing library class, is caught and reported
	 * through the false return instead of propagating.
	 */
	public boolean startGoogleAnalytics(Context context, String key, double sampleRate) {
		try {
			gaTracker = Analytics.getInstance(context);
			gaTracker.initTracker(key, sampleRate);
			gaStarted = true;
		} catch (Throwable e) {
			gaStarted = false;
			Logger2.logError("Analytics", "Failed to start GA", e);
		}
		
		return gaStarted;
	}
	
	public boolean startFacebookAnalytics(Context context) {
		try {
		fbaTracker = FacebookAnalyticsTracker.getInstance(context);
		FacebookSdk.setIsDebugEnabled(false);
		fbaStarted = true;
		} catch (Throwable e) {
			fbaStarted = false;
			Logger2.logError("Analytics", "Failed to start FBA", e);
		}
		return fbaStarted;
	}
	
	public void trackScreenView(String screenName) {
		FlurryAgent.onPageView();
		
		// For example, screen "Settings" is logged as event "ScreenView_Settings" to every started
		// service, and Google Analytics also gets a plain screen view named "Settings".
		String trackKey = "ScreenView_" + screenName;
		FlurryAgent.logEvent(trackKey);
		
		if (gaStarted) {
			gaTracker.sendEvent(trackKey);
			gaTracker.sendScreenView(screenName);
		}
		
		if (fbaStarted) {
			fbaTracker.logEvent(trackKey);
		}
	}
		
	/**
	 * Pairs with endSession. The screen name comes from the context's class, so an activity class
	 * MainActivity gives "ScreenView_MainActivity". Failures are logged and swallowed.
	 */
	public void startSession(Context context) {
		try {
			AppBrain.init(context);
			FlurryAgent.onStartSession(context);
			FlurryAgent.onPageView();
			trackScreenView(context.getClass().getSimpleName());
			if (fbaStarted) {
				fbaTracker.startSession(context);
			}
		} catch (Throwable t) {
			Logger2.logError2("Analytics", "Analytics exception: " + t);
		}
	}
		
	public void endSession(Context context) {
		try {
			FlurryAgent.onEndSession(context);
			if (fbaStarted) {
				fbaTracker.endSession(context);
			}
		} catch (Throwable t) {
			Logger2.logError2("Analytics", "Analitics exception: " + t);
		}
	}
	
	public void trackReferrer(Context context, String referrerString) {
		String sourceLabel;
		Map<String, String> refAnalyticsValues = new HashMap<>();
		
		if (referrerString != null) {
			// Pairs split on & or %26, key and value on = or %3D; e.g. "src=a&amp;m=b%20c" gives
			// {src=a, m=b c}.
			referrerString = referrerString.replaceAll("&amp;", "&");
			sourceLabel = referrerString;
			String[] refValuePairs = referrerString.split("%26|&");
			for (String refValuePair : refValuePairs) {
				
				String[] refValue = refValuePair.split("%3D|=");
				// For "a=1&b&c=3" only {a=1} is kept: the first piece without exactly one
				// separator stops parsing, and the pairs already collected are still logged.
				if (refValue.length != 2) {
					// something's wrong, aborting
					break;
				}
				refAnalyticsValues.put(refValue[0], refValue[1].replaceAll("%20", " "));
			}
		} else {
			// With no referrer, an empty parameter map is still logged and Google Analytics gets
			// the campaign label "NA".
			sourceLabel = "NA";
		}
		
		FlurryAgent.logEvent("Referrer", refAnalyticsValues);
		if (fbaStarted) {
			fbaTracker.logEvent("Referrer", refAnalyticsValues);
		}

		if (gaStarted) {
			gaTracker.sendCampaignScreenView(sourceLabel);
		}
	}
	
	public void trackEvent(String eventName) {
		Logger2.logInfo("onCreate", "tracking events from onCreate will not work as expected if you don't have a valid flurry session");
		FlurryAgent.logEvent(eventName);
		
		if (gaStarted) {
			gaTracker.sendEvent(eventName);
		}
		
		if (fbaStarted) {
			fbaTracker.logEvent(eventName);
		}
	}
	
	/**
	 * Track an event with parameters.
	 * @param params comes in pairs: key, value, key, value
	 */
	public void trackEventWithParams(String eventName, String... params) {
		Logger2.logInfo("onCreate", "tracking events from onCreate will not work as expected if you don't have a valid flurry session");
		FlurryAgent.logEvent(eventName, toParamMap(params));
		
		if (gaStarted) {
			// Google Analytics takes at most three values in order, and a third must parse as a
			// long. ("cat","lbl","42") sends 42, while "4x" logs a warning and sends nothing
			// there; zero or four and more values also send nothing to it.
			switch (params.length) {
				case 1: gaTracker.sendEvent(eventName, params[0]);break;
				case 2: gaTracker.sendEvent(eventName, params[0], params[1]); break;
				case 3: // simple numerical value
					try {
						long numericValue = Long.parseLong(params[2]);
						gaTracker.sendEvent(eventName, params[0], params[1], numericValue); break;
					} catch (NumberFormatException e) {
						Logger2.logWarn("Analytics", "Could not send GA event, expecting numerical value, but got: " + params[2]);
						break;
					}
						
				default:
					Logger2.logInfo("Invalid event sent to GA");
			}
		}
		
		if (fbaStarted) {
			fbaTracker.logEvent(eventName, toParamMap(params));
		}
	}
	
	public void trackBooleanEvent(String eventName, boolean booleanValue) {
		// The single value becomes the map {value=true} or {value=false} for Flurry and Facebook
		// through toParamMap.
		trackEventWithParams(eventName, String.valueOf(booleanValue));
	}
	
	public void trackException(String event, String description, Throwable t) {
		// Only the exception's simple class name is sent as the single value, e.g. an IOException
		// gives {value=IOException}.
		if (t != null) {
			String className = t.getClass().getSimpleName();
			trackEventWithParams(event, className);
		} else {
			trackEvent(event);
		}
	}
	
	public static Map<String, String> singleValueMap(String value) {
		Map<String, String> m = new HashMap<>(1);
		m.put("value", value);
		return m;
	}
	/**
	 * A single value becomes {value=v}; otherwise values pair up as key, value, and an odd
	 * trailing one is dropped, e.g. ("k","v","x") gives {k=v}. No values give an empty map.
	 */
	public static Map<String, String> toParamMap(String... params) {
		Map<String, String> result;
		if (params.length == 1) {
			result = singleValueMap(params[0]);
		} else {
			result = new HashMap<>((params.length + 1) / 2);
			for (int i = 0; i < params.length - 1; i += 2) {
				result.put(params[i], params[i+1]);
			}
		}
		return result;
	}
}
