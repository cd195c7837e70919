/*
 * Wraps Google Analytics in a lazily created, process-wide singleton that holds two trackers. The
 * ads tracker is created in the constructor from a resource id, and the app tracker only when
 * initTracker is called. Every public send method goes through sendScreenViewTo or sendEventTo.
 * These build the hit, skip sending with an info log when the tracker is null, and log any
 * Throwable instead of rethrowing it, so analytics failures never reach callers. App hits are
 * dropped until initTracker runs, and ads hits are dropped if creating the ads tracker failed.
 */
package com.ixneren.common.android;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.ixneren.library.common.res.XmlRes;

public class Analytics {
	
	private static final String tag = Analytics.class.getSimpleName();
	
	private static Analytics instance = null;

	private Context appContext;
	private Tracker appTracker;
	private Tracker adsTracker;
	
	
	/**
	 * Not synchronized. The context passed on the first call builds the instance, and contexts
	 * passed on later calls are ignored.
	 */
	public static Analytics getInstance(Context context) {
		if (instance == null) {
			instance = new Analytics(context);
		}
		
		return instance;
	}
	
	private Analytics(Context context) {
		// Keeps the application context so that the long-lived singleton holds no reference to a
		// short-lived context such as an Activity.
		appContext = context.getApplicationContext();
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		analytics.getLogger().setLogLevel(2);

		// Any failure leaves adsTracker null, which turns sendAdsScreenView and sendAdsEvent into
		// silent no-ops.
		try {
			adsTracker = analytics.newTracker(XmlRes.ads_tracker);
			adsTracker.enableAdvertisingIdCollection(true);
		} catch (Throwable e) {
			Logger.getSink().logError(e);
		}		
		
	}	
	
	/**
	 * Each call builds a new tracker that replaces the previous app tracker. Until the first call,
	 * every app-level send only logs that the tracker is null.
	 */
	public void initTracker(String gaTrackingId, double gaSampleRate) {
		Logger2.logError(tag, "Enabling GA app analytics");
		appTracker = GoogleAnalytics.getInstance(appContext).newTracker(gaTrackingId);
		appTracker.setSampleRate(gaSampleRate);
		appTracker.enableAdvertisingIdCollection(true);
		
	}
	
	
	public void sendEvent(String category){
		sendEventTo(appContext, appTracker, category,null,null,null);
	}
	
	public void sendEvent(String category,String action){
		sendEventTo(appContext, appTracker, category,action,null,null);
	}
	
	public void sendEvent(String category,String action,String label){
		sendEventTo(appContext, appTracker, category,action,label,null);
	}
	
	public void sendEvent(String category,String action,String label,Long value){
		sendEventTo(appContext, appTracker, category,action,label,value);
	}
	
	public void sendScreenView(String name){
		sendScreenViewTo(appContext, appTracker, name);
	}
	
	/**
	 * The same URL is used both as the tracker's referrer and as the source of campaign parameters
	 * for the screen-view hit.
	 */
	public void sendCampaignScreenView(String campaignUrl) {
		try {
			if(appTracker!=null){
				appTracker.setReferrer(campaignUrl);
				appTracker.send(new HitBuilders.ScreenViewBuilder().setCampaignParamsFromUrl(campaignUrl).build());
			} else{
				Logger2.logInfo("Tracker is null. One must be set before using GA");
			}
		} catch (Throwable t){
			Logger2.logError(tag, "GA throw exception ", t);//Not reporting.
		}
		
	}
	
	
	private static void sendScreenViewTo(Context context, Tracker tracker, String name){
		try {
			if(tracker!=null){
				tracker.setScreenName(name);
				tracker.send(new HitBuilders.ScreenViewBuilder().build());
			} else{
				Logger2.logInfo("Tracker is null. One must be set before using GA");
			}
		} catch (Throwable t){
			Logger2.logError(tag, "GA throw exception ", t);//Not reporting.
		}
	}

	/**
	 * Category is always set, while action, label and value are set only when non-null. For
	 * example, sendEvent("menu") sends a hit with only a category.
	 */
	private static void sendEventTo(Context context, Tracker tracker, String category,String action,String label, Long value){
		try {
			if(tracker!=null){
				HitBuilders.EventBuilder eventBuilder =new HitBuilders.EventBuilder();
				eventBuilder.setCategory(category);
				if(action!=null){
					eventBuilder.setAction(action);
				}
				if(label!=null){
					eventBuilder.setLabel(label);	
				}
				if(value!=null){
					eventBuilder.setValue(value);
				}
				tracker.send(eventBuilder.build());
			} else{
				Logger2.logInfo("Tracker is null. One must be set before using GA");
			}
		} catch (Throwable t){
			Logger2.logError(tag, "GA throw exception ", t);//Not reporting.
		}
	}
	
	
	/**
	 * Checking for null here avoids the "Tracker is null" info log that sendScreenViewTo would
	 * otherwise write.
	 */
	public void sendAdsScreenView(String name) {
		if (adsTracker != null) {
			sendScreenViewTo(appContext, adsTracker, name);
		}
	}
	
	public void sendAdsEvent(String category,String action,String label, Long value) {
		if (adsTracker != null) {
			sendEventTo(appContext, adsTracker, category,action,label,value);
		}
	}
}
