/*
 * Shows a list of content-pack cards that the user can download and install, mixed with optional
 * native ad cards and an app-of-the-day banner card. onCreate connects the list to a
 * PackListAdapter and starts a LoadPacksTask that fills packs. Once packs is populated,
 * loadFbNativeAds may splice ad placeholders into that same list. Tapping a card's status label
 * calls startDownload, which queues an InstallPackTask on a single-thread executor. The static
 * sets and maps are shared with the adapter and the install task, so a card's status can be
 * redrawn from its pack id alone after views are recycled.
 */
package com.ixneren.content.downloads;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdError;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.plus.PlusOneButton;
import com.ixneren.common.android.ActivityListenerHolder;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.common.android.AnalyticsFactory;
import com.ixneren.common.android.HttpDownloader;
import com.ixneren.common.android.IntentArgs;
import com.ixneren.common.android.Logger2;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.content.packs.ContentPackUnlocker;
import com.ixneren.content.packs.ContentRegistry;
import com.ixneren.content.packs.PackInstaller;
import com.ixneren.content.packs.PackPreferences;
import com.ixneren.contentpacks.lib.R;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadPacksActivity extends AppCompatActivity {
    /**
     * Intent extra keys read in onCreate and written by PacksIntentBuilder; the two tag keys carry
     * String arrays and the preselect key carries one pack id.
     */
    public static final String ARG_EXCLUDE_TAGS_ = "f";
    public static final String ARG_REQUIRE_TAGS_ = "e";
    public static final String ARG_PRESELECT_PACK = "b";
    public static final String tag = DownloadPacksActivity.class.getSimpleName();
    /**
     * Pack ids whose install is queued or running; startDownload adds them and
     * InstallPackTask.onPostExecute removes them. Because the set is static it outlives this
     * activity instance, so a reopened list still shows in-flight downloads.
     */
    static final Set<String> downloadingIds = new HashSet<String>();
    /**
     * Pack ids whose last install returned false; the adapter shows a retry label for them until
     * startDownload removes the id again.
     */
    static final Set<String> failedIds = new HashSet<String>();
    /**
     * Two-way link between a pack id and the card view that currently shows it. The adapter
     * updates both maps together when it recycles a view, so each view maps to one id and each id
     * to one view.
     */
    static final Map<String, View> cardViewsById = new HashMap<String, View>();
    static final Map<View, String> idsByCardView = new HashMap<View, String>();

    /**
     * One worker thread, so installs run one after another in the order they were tapped, across
     * every instance of this activity.
     */
    private static ExecutorService downloadExecutor = Executors.newFixedThreadPool(1);

	/**
	 * The rows the adapter draws, in display order; besides real packs it can hold the adPack and
	 * appOfTheDayPack placeholders.
	 */
	ArrayList<ContentPack> packs = new ArrayList<ContentPack>();
	PackListAdapter adapter;
	PackInstaller installedPacks;
	ContentPackUnlocker packStats;
	LoadPacksTask loadTask;
	String[] excludedTags;
	String[] requiredTags;

	private View progressBar;
	String preselectedPackId = null;
	private boolean showNotificationsToggle;
	private PlusOneButton plusOneButton;

	NativeAdsManager adsManager;
    /**
     * Keeps ad placeholders from being inserted twice if the ads listener fires again.
     */
    boolean nativeAdsLoaded;
    boolean appOfTheDayShown = false;

    /**
     * Placeholder rows, each holding a single empty item; the adapter recognizes them by the ids
     * "__nativeAd" and "__aod" and draws an ad or banner card instead of a pack card.
     */
    static ContentPack adPack = new ContentPack("__nativeAd", new ContentItem[]{new ContentItem()});
    static ContentPack appOfTheDayPack = new ContentPack("__aod", new ContentItem[]{new ContentItem()});

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ActivityListenerHolder.getListener().onActivityCreated(this);

		setContentView(R.layout.content_packs_lib_activity_download_packs_cards);
		final ActionBar actionbar = getSupportActionBar();
		actionbar.setDisplayHomeAsUpEnabled(true);
		actionbar.setHomeButtonEnabled(true);

		final ListView listView = (ListView) findViewById(R.id.cards_container);
		adapter = new PackListAdapter(this);
		listView.setAdapter(adapter);
        
		progressBar = findViewById(R.id.progress_bar);
        
        installedPacks = ContentRegistry.getInstance().getPackInstaller();
        packStats = ContentRegistry.getInstance().getPackUnlocker();

		Intent intent = getIntent();
		IntentArgs args = new IntentArgs(intent);
		args.setPrefix("");

		showNotificationsToggle = args.hasNotificationsToggle();
        // The notifications checkbox is shown only when the intent asks for it; each toggle writes
        // the preference and saves it at once.
        if (showNotificationsToggle) {
			final PackPreferences prefs = PackPreferences.getInstance(this);

			final CheckBox checkBox = (CheckBox) findViewById(R.id.enable_notifications);
			checkBox.setVisibility(View.VISIBLE);
			checkBox.setChecked(prefs.isShowNotifications());
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					prefs.setShowNotifications(b);
					prefs.save();
				}
			});
		}

		excludedTags = intent.getStringArrayExtra(ARG_EXCLUDE_TAGS_);

        requiredTags = intent.getStringArrayExtra(ARG_REQUIRE_TAGS_);

        preselectedPackId = intent.getStringExtra(ARG_PRESELECT_PACK);

        // Shows the spinner before loading; LoadPacksTask.onPacksLoaded hides it and sets loadTask
        // back to null. The task runs on the shared thread pool rather than the serial default
        // AsyncTask executor.
        if (loadTask == null) {
            showProgress();
            loadTask = new LoadPacksTask(this);
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            Logger2.logError(tag, "not reload content packs list, a reload is already in progress");
        }
	}

    /**
     * Requests one ad per five packs, rounded up, and inserts adPack placeholders every fifth row
     * when the ads arrive. Must run after packs is filled, because both the ad count and the
     * insert positions depend on its size.
     */
    void loadFbNativeAds(final String placementId) {
        Logger2.logIfEnabled(packs.size() > 0, "loadFbNativeAd should be called only after packs are populated.");

        // For example, 12 packs gives ceil(12 / 5f) = ceil(2.4) = 3 ads.
        int ads = (int) Math.ceil(packs.size() / 5f);
        Logger2.logError(tag, "fetching " + ads + " ads.");
        adsManager = new NativeAdsManager(this, placementId, ads);
        adsManager.disableAutoRefresh();
        adsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                Logger2.logError(tag, "loaded native ads");
                Logger2.setEnabled(!nativeAdsLoaded);
                if (!nativeAdsLoaded) {
                    nativeAdsLoaded = true;
                    // initial ad position
                    int pos = 2;
                    if (appOfTheDayShown) {
                        pos = 5;
                    }
                    while (pos < packs.size()) {
                        packs.add(pos, adPack);
                        pos += 5;
                    }
                    adapter.notifyDataSetChanged();
                }

            }
            @Override
            public void onAdError(AdError adError) {
                Logger2.logError(tag, "No native ads available:" + adError.getErrorMessage());
            }
        });
        // Only icons are pre-cached, since the adapter shows the ad icon and no larger image.
        adsManager.loadAds(EnumSet.of(NativeAd.MediaCacheFlag.ICON));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ok;
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up/home finishes the activity directly only when the notifications toggle is
                // hidden; otherwise the default handling applies.
                if (!showNotificationsToggle) {
                    finish();
                    ok = true;
                } else {
                    ok = super.onOptionsItemSelected(item);
                }
                break;
            default:
                ok = super.onOptionsItemSelected(item);
        }
        return ok;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        boolean ok = false;
        // The +1 button goes into the action bar only when Play services are available, and the
        // menu is reported as shown only in that case. Request code 7 here matches the one passed
        // to startActivityForResult and the one used again in onResume.
        if (ActivityViews.isPlayServicesAvailable((Context) this)) {
            LayoutInflater inflater = LayoutInflater.from(this);
            ViewGroup plusOneWrapper = (ViewGroup) inflater.inflate(
                    R.layout.content_packs_lib_activity_download_packs_cards_actionbar_google_plus_one_button, null);
            plusOneButton = (PlusOneButton) plusOneWrapper.findViewById(R.id.plus_one_button);
            if (plusOneButton != null) {
                plusOneButton.setOnPlusOneClickListener(new PlusOneButton.OnPlusOneClickListener() {
                    @Override
                    public void onPlusOneClick(Intent intent) {
                        AnalyticsFactory.getAnalytics().trackEvent("downloadPacksListDialogPlusOne");
                        try {
                            startActivityForResult(intent, 7);
                        } catch (Throwable t) {
                            // failures to start the +1 activity are ignored
                        }
                    }
                });

                plusOneButton.initialize(ActivityViews.getPlusOneUrl(this), 7);

                ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                        Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                getSupportActionBar().setCustomView(plusOneWrapper, layoutParams);
                // show the +1 button
                boolean VISIBLE = true;
                getSupportActionBar().setDisplayShowCustomEnabled(VISIBLE);
            }
            ok = true;
        }
        return ok;
    }

	@Override
	protected void onDestroy() {
		// The static maps hold this activity's card views. Clearing them makes InstallPackTask
		// lookups return null, so a still-running install skips the views of a destroyed list.
		// downloadingIds and failedIds are kept.
		cardViewsById.clear();
		idsByCardView.clear();

        if (plusOneButton != null) {
            plusOneButton.setOnClickListener(null);
            plusOneButton = null;
        }
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Starting the analytics session in onStart and ending it here limits it to the time the
		// activity is visible.
		AnalyticsFactory.getAnalytics().endSession(this);
		super.onStop();
	}

	@Override
	protected void onStart() {
		AnalyticsFactory.getAnalytics().startSession(this);
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the +1 button state each time the activity returns to the foreground, for
        // example after the +1 activity started with request code 7 finishes.
        if (plusOneButton != null) {
            plusOneButton.initialize(ActivityViews.getPlusOneUrl(this), 7);
        }
    }

    /**
     * Starts installing the pack at position unless there is no network, which shows an error
     * toast, or the pack is already installed or downloading, so repeated taps never queue
     * duplicate installs. The card switches to the downloading state before the task runs.
     */
    final void startDownload(final View view, final int position) {
		if (!HttpDownloader.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.content_packs_lib_error_downloading_pack, Toast.LENGTH_LONG).show();
		} else {
			final String packId = packs.get(position).getId();
			if (!installedPacks.isInstalled(packId)
					&& !downloadingIds.contains(packId)) {
				view.playSoundEffect(SoundEffectConstants.CLICK);

				showDownloadProgress(view);
				setCardStatus(view, R.string.content_packs_lib_downloading, position);

				// The id leaves failedIds and enters downloadingIds before the task is queued, so
				// an adapter redraw in between already draws the downloading state.
				failedIds.remove(packId);
				downloadingIds.add(packId);
				new InstallPackTask(this, packId).executeOnExecutor(downloadExecutor, packId);
				AnalyticsFactory.getAnalytics().trackEventWithParams("extensionClicked", new String[] {packId});
			}
		}
	}

    private void showProgress() {
		progressBar.setVisibility(View.VISIBLE);
	}

	final void hideProgress() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	/**
	 * Draws a pack card's status label from a string resource, uppercased in the default locale.
	 * The installed state greys out and disables the label, and every other state enables it. The
	 * small "free" label shows only in the plain download state. A click calls startDownload for
	 * this card and position, and its own checks ignore installed or downloading packs.
	 */
	final void setCardStatus(final View view, final int textId, final int position) {
		TextView statusTextView = (TextView) view.findViewById(R.id.card_status);

		String text = view.getResources().getText(textId).toString().toUpperCase(Locale.getDefault());
		if (textId == R.string.content_packs_lib_installed) {
			statusTextView.setTextColor(view.getResources().getColor(R.color.content_packs_lib_card_action_disabled));
			statusTextView.setEnabled(false);
		} else {
			statusTextView.setTextColor(view.getResources().getColor(R.color.content_packs_lib_card_action_enabled));
			statusTextView.setEnabled(true);
		}

		TextView freeTextView = (TextView) view.findViewById(R.id.card_status_free);
		if (textId == R.string.content_packs_lib_download) {
			freeTextView.setVisibility(View.VISIBLE);
		} else {
			freeTextView.setVisibility(View.GONE);
		}

		statusTextView.setText(text);
		statusTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDownload(view, position);
			}
		});
	}

    /**
     * Ad and banner cards have no download progress bar, so both helpers skip them instead of
     * looking up a view those cards lack.
     */
    static void hideDownloadProgress(View view) {
        if (!isAdView(view) && !isAppOfTheDayView(view)) { // skip ad and app-of-the-day cards
            view.findViewById(R.id.downloading_progress_bar).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A card counts as an ad card when it contains an ad_unit child; a null view is neither an ad
     * card nor a banner card.
     */
    static boolean isAdView (View view) {
        return view != null && view.findViewById(R.id.ad_unit) != null;
    }

    /**
     * The banner card is marked by the "__aod" tag that PackListAdapter sets when it inflates that
     * card.
     */
    static boolean isAppOfTheDayView(View view) {
        return view != null && view.getTag() != null && view.getTag().equals("__aod");
    }

    static void showDownloadProgress(View view) {
        if (!isAdView(view) && !isAppOfTheDayView(view)) { // skip ad and app-of-the-day cards
            view.findViewById(R.id.downloading_progress_bar).setVisibility(View.VISIBLE);
        }
    }
}
