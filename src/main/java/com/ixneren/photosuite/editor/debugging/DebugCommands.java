/*
 * Parses a typed debug command and runs it at once. The text before the first double quote names a
 * PhotosuiteCommand, and any quoted text supplies the arguments. Known commands can unlock all
 * packs, reinstall one pack in the background, reset tips, turn off ads, show memory figures or
 * start the cleanup service, and each confirms with a toast or a dialog. Text that matches no
 * command goes to the registered listeners.
 */
package com.ixneren.photosuite.editor.debugging;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.ixneren.ads.AdsConfig;
import com.ixneren.common.ProgressCallback;
import com.ixneren.common.TextUtils;
import com.ixneren.common.android.ActivityViews;
import com.ixneren.content.catalog.CatalogManager;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.content.packs.ContentItemCache;
import com.ixneren.content.packs.ContentRegistry;
import com.ixneren.photosuite.PhotoSuitePrefs;
import com.ixneren.photosuite.editor.CleanUpService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class DebugCommands {

	/**
	 * Static, so every call shares it. Each listener receives the trimmed raw text of any command
	 * that does not parse.
	 */
	private static List<ProgressCallback<String>> listeners = new ArrayList<ProgressCallback<String>>();

	public static void run(Context context, String rawCommand) {
		try {

			// For example, `reinstall pack "abc"` splits into "reinstall pack " and "abc".
			String[] parts = rawCommand.split("\"");

			// Matching ignores case and turns each space into an underscore, so "Reinstall Pack "
			// becomes REINSTALL_PACK. Two spaces in a row give a double underscore, which matches
			// nothing. Locale.ROOT keeps the upper-casing independent of the device language. An
			// unknown or empty name makes valueOf throw IllegalArgumentException, which is caught
			// below.
			PhotosuiteCommand command = PhotosuiteCommand.valueOf(parts[0].trim().toUpperCase(Locale.ROOT).replaceAll(" ", "_"));
			// Quoted texts sit at the odd positions of parts, so arguments[0] is the first quoted
			// text. For example, `a "x" "y"` gives the arguments x, a single space and y.
			String[] arguments = Arrays.copyOfRange(parts, 1, parts.length);

			// An IllegalArgumentException thrown while a command runs is caught by the same
			// handler as an unknown name, so its raw text also reaches the listeners.
			switch (command) {
			case UNLOCK_ALL_PACKS:
				ContentRegistry.getInstance().getPackUnlocker().unlockAllPacks();
				
				Toast.makeText(context, "Unlocked", Toast.LENGTH_LONG).show();
				break;
			case REINSTALL_PACK:
				String pack = arguments.length > 0 ? arguments[0] : null;

				if (pack == null) {
					Toast.makeText(context, "Please provide packid in double quotes", Toast.LENGTH_LONG).show();
					return;
				}

				ContentPack contentPack = CatalogManager.getInstance(context).getCatalog().getPackById(pack);
				if (contentPack == null) {
					Toast.makeText(context, "Coudn't find pack named " + pack, Toast.LENGTH_LONG).show();
					return;
				}
				// The pack's cached items are dropped here on the calling thread, before the
				// install starts in the background.
				ContentItemCache.getInstance(context).unloadPack(context, contentPack);
				
				new ReinstallTask(context, pack).execute();
				break;
			case RESET_TIPS:
				PhotoSuitePrefs.getInstance(context).reset().saveAsync();
				Toast.makeText(context, "Done", Toast.LENGTH_LONG).show();
				
				break;
			case REMOVE_ADS:
				// Marks the app as rated in the saved prefs and also switches ads off through
				// AdsConfig.
				PhotoSuitePrefs.getInstance(context).markRatedApp().saveAsync();
				
				AdsConfig.disableAds();
				Toast.makeText(context, "Removed ads", Toast.LENGTH_LONG).show();
				break;
			case MEMORY_PROFILE:
				Runtime runtime = Runtime.getRuntime();
				String message = String.format("Max: %s\nTotal %s\nFree: %s\nAvailable: %s\n", 
						TextUtils.formatBytes(runtime.maxMemory()),
						TextUtils.formatBytes(runtime.totalMemory()), 
						TextUtils.formatBytes(runtime.freeMemory()), 
						TextUtils.formatBytes(ActivityViews.getAvailableMemory()));
				
				new AlertDialog.Builder(context).setMessage(message).show();
				break;
			case RUN_CLEANUP:
				Intent service = new Intent(context, CleanUpService.class);
				context.startService(service);
				Toast.makeText(context, "Cleanup requested", Toast.LENGTH_LONG).show();
				break;
			}
		} catch (IllegalArgumentException e) {
			// Not a known command: pass it on to the listeners
			for (ProgressCallback<String> listener : listeners) {
				listener.onProgress(rawCommand.trim());
			}
		}
	}

}
