package com.ixneren.content.packs;

import android.content.Context;

import com.ixneren.common.MultiTypeMap;
import com.ixneren.common.Stopwatch;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.media.model.AssetUri;
import com.ixneren.common.android.media.model.Frame;
import com.ixneren.content.catalog.CatalogManager;
import com.ixneren.content.catalog.ContentItem;
import com.ixneren.content.catalog.ContentPack;
import com.ixneren.content.catalog.ContentType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A cache for content items.
 *
 * <p>It can be loaded with all the items in a pack (via
 * {@link #loadPackById(Context, String)}), and is loaded with the packs that are already installed
 * when the instance is created.
 */
public class ContentItemCache {

	private static final String LOG_TAG = ContentItemCache.class.getSimpleName();
	private static ContentItemCache instance;
	/**
	 * Returned by getItemsByType for every type with no loaded items, so all such callers get this
	 * same list instance.
	 */
	private static final List<ContentItem> EMPTY_LIST = new LinkedList<ContentItem>();

	/**
	 * Keyed by item id, so a later item with an id already present replaces the earlier entry
	 * here.
	 */
	private Map<String, ContentItem> itemsById;
	private Map<ContentType, List<ContentItem>> itemsByType;
	/**
	 * Maps type, then pack id, to items. An item is also listed under each of its linked pack ids.
	 */
	private Map<ContentType, Map<String, List<ContentItem>>> itemsByTypeAndPack;
	private Set<String> recentlyAddedIds;
	/**
	 * Holds the content types found in every catalog and preference pack, installed or not.
	 */
	private Map<String, Set<ContentType>> packTypes;
	private int loadedPackCount = 0;

	public ContentItemCache() {
		itemsById = new HashMap<String, ContentItem>();
		itemsByType = new HashMap<ContentType, List<ContentItem>>();
		itemsByTypeAndPack = new HashMap<ContentType, Map<String, List<ContentItem>>>();
		recentlyAddedIds = new HashSet<String>();
		packTypes = new HashMap<String, Set<ContentType>>();
	}

	/**
	 * Returns the singleton instance.
	 */
	public static synchronized ContentItemCache getInstance(Context context) {
		// The catalog loads once, under the class lock, before the instance is handed to any
		// caller.
		if (instance == null) {
			instance = new ContentItemCache();
			instance.loadCatalog(context);
		}
		return instance;
	}


	/**
	 * Returns a list of the items of a given type.
	 * Returns empty list if there is no loaded item for this type.
	 */
	public synchronized List<ContentItem> getItemsByType(ContentType type) {
		// The returned list is the cache's own index list, so later adds and removes show up in
		// it.
		List<ContentItem> l = itemsByType.get(type);
		return l != null ? l : EMPTY_LIST;
	}


	/**
	 * Load into cache all items for a content pack.
	 * If the pack id doesn't exist, an error is logged and nothing is thrown.
	 * @param packId
	 */
	public void loadPackById(Context context, String packId) {
		// The catalog lookup runs outside the lock. Only the index update holds it.
		ContentPack cp = CatalogManager.getInstance(context).getCatalog().getPackById(packId);
		if (cp != null) {
			synchronized (this) {
				addPackItems(cp);
			}
		} else {
			String errorMsg = "[" + packId + "] asked to be load but doesn't exist";
			Logger2.logWarn2(errorMsg);
			Logger.getSink().logError(new IllegalArgumentException(errorMsg));
		}
	}

	/**
	 * Add a pack's items to the cache.
	 *
	 * <p>Blocked method - using synchronized method externally
	 */
	private void addPackItems(ContentPack contentPack) {
		// A pack with a null item list adds nothing and is not counted in loadedPackCount.
		if (contentPack.getItems() == null) {
			return;
		}
		for (ContentItem contentItem : contentPack.getItems()) {
			addItem(contentItem, contentPack);
		}
		loadedPackCount++;
	}

	/**
	 * Loads all the items from the installed content packs.
	 */
	private synchronized void loadCatalog(Context context) {
		// Track the amounts read to measure performance.
		PackInstaller installer = ContentRegistry.getInstance().getPackInstaller();
		List<ContentPack> packs = CatalogManager.getInstance(context).getCatalog().getAllContentPacks();

		// Add downloaded packs saved in the preferences
		Collection<ContentPack> preDownloadedPacks = PackPreferences.getInstance(context).getPacks();
		// Catalog packs come first and preference packs after them. A pack present in both is
		// processed twice.
		List<ContentPack> allPacks = new ArrayList<ContentPack>(packs.size() + preDownloadedPacks.size());
		allPacks.addAll(packs);
		allPacks.addAll(preDownloadedPacks);

		Stopwatch timer = Stopwatch.start("loadCatalog");
		// Pre-installed packs get install times 0, 1, 2 and so on in list order, not a clock time.
		// This keeps their order and puts them far outside the one-day recent window in addItem.
		long installTime = 0L;
		for (ContentPack contentPack : allPacks) {
			if (contentPack.isPreInstalled()) {
				installer.markInstalled(context, contentPack.getId(), installTime++);
			}

			// Types are gathered even for packs that are not installed.
			Set<ContentType> tagSet = new HashSet<ContentType>();
			List<ContentItem> items = contentPack.getItems();
			if (items != null) {
				for (ContentItem contentItem : items) {
					tagSet.add(contentItem.getType());
					// Only items of installed packs enter the indices.
					if (installer.isInstalled(contentPack.getId())) {
						addItem(contentItem, contentPack);
					}
				}
			}
			packTypes.put(contentPack.getId(), tagSet);
		}
		timer.stop();
		// The count is of distinct item ids, not of index entries.
		Logger2.logError(LOG_TAG, String.format(Locale.US, "Loaded %d content items from catalog. %s", itemsById.size(), timer.toString()));
	}
	public void unloadPack(Context context, ContentPack contentPack) {
		// Items leave the cache before the pack is marked uninstalled. A missing install record is
		// only reported, not thrown.
		removePackItems(contentPack);

		boolean removed = ContentRegistry.getInstance().getPackInstaller().markUninstalled(context, contentPack.getId());
		if (!removed) {
			String errorMsg = contentPack.getId() + " removed but wasn't marked as installed";
			Logger.getSink().logError(new IllegalStateException(errorMsg));
		}
	}

	/**
	 * Adds a {@link ContentItem} to all the indices.
	 */
	private void addItem(ContentItem contentItem, ContentPack contentPack) {
		// A duplicate id overwrites this map, but the type and pack lists keep both entries.
		itemsById.put(contentItem.getId(), contentItem);

		ContentType tag = contentItem.getType();

		List<ContentItem> li = itemsByType.get(tag);
		if (li == null) {
			li = new LinkedList<ContentItem>();
			itemsByType.put(tag, li);
		}
		li.add(contentItem);

		String packId = contentPack.getId();

		Map<String, List<ContentItem>> byPack = itemsByTypeAndPack.get(tag);
		if (byPack == null) {
			byPack = new HashMap<String, List<ContentItem>>();
			itemsByTypeAndPack.put(tag, byPack);
		}
		List<ContentItem> packList = byPack.get(packId);
				if (packList == null) {
			packList = new LinkedList<ContentItem>();
			byPack.put(packId, packList);
		}
		packList.add(contentItem);

		PackInstaller installer = ContentRegistry.getInstance().getPackInstaller();
		// 86400000 ms is 24 hours. Items count as recent only if their pack was installed within
		// the last day.
		long timeThreshold = System.currentTimeMillis() - 86400000L;
		Long installTime = installer.getInstallTime(contentPack.getId());

		if (installTime != null && installTime > timeThreshold) {
			// Packs that install automatically or are pre-installed never mark their items as
			// recent.
			if (!contentPack.isInstallAutomatically() && !contentPack.isPreInstalled()) {
				recentlyAddedIds.add(contentItem.getId());
			}
		}

		// Also index the item under each of its linked packs.
		String[] linkedPacks = contentItem.getLinkedPacks();
		// Linked packs are indexed under this item's type. A linked pack id may therefore hold
		// items in that map without owning any of them.
		if (linkedPacks != null) {
			for (String linkedPackId : linkedPacks) {
				List<ContentItem> items = byPack.get(linkedPackId);
				if (items == null) {
					items = new ArrayList<ContentItem>();
					byPack.put(linkedPackId, items);
				}
				items.add(contentItem);
			}
		}
	}

	private void removeItem(ContentItem contentItem) {
		itemsById.remove(contentItem.getId());
		ContentType type = contentItem.getType();
		// Precondition: the item was added earlier, so its type list exists. A linked pack's list
		// is gone when that pack was unloaded first.
		itemsByType.get(type).remove(contentItem);
		recentlyAddedIds.remove(contentItem.getId());
		String[] linkedPacks = contentItem.getLinkedPacks();
		if (linkedPacks != null) {
			for (String linkedPackId : linkedPacks) {
				List<ContentItem> linkedItems = itemsByTypeAndPack.get(type).get(linkedPackId);
				if (linkedItems != null) {
					linkedItems.remove(contentItem);
				}
			}
		}
	}
	/**
	 * Removes a pack's items from the cache.
	 */
	private synchronized void removePackItems(ContentPack contentPack) {
		if (contentPack.getItems() == null) {
			return;
		}
		// The pack's own lists are dropped whole for every type. removeItem then clears the
		// remaining indices item by item.
		for (ContentType type : itemsByTypeAndPack.keySet()) {
			itemsByTypeAndPack.get(type).remove(contentPack.getId());
		}
		for (ContentItem contentItem : contentPack.getItems()) {
			removeItem(contentItem);
		}
		loadedPackCount--;
	}

	private static MultiTypeMap buildFrameAttributes(String iconUri, float[] posInfo) {
		MultiTypeMap mtm = new MultiTypeMap();
		mtm.put("iconUri", iconUri);
		mtm.putFloatArray("posInfo", posInfo);
		return mtm;
	}
	public List<Frame> getFrames() {
		List<ContentItem> items = getItemsByType(ContentType.FRAME);
		// One extra slot holds the leading "no frame" entry.
		List<Frame> frames = new ArrayList<Frame>(items.size() + 1);
		// The "no frame" option comes first.
		frames.add(toFrame(new ContentItem("no_frame", ContentType.FRAME, null, null,
				buildFrameAttributes(AssetUri.fromDrawable("ic_remove").toString(), null))));
		for (ContentItem item : items) {
			frames.add(toFrame(item));
		}
		return frames;
	}

	/**
	 * Returns null when no frame has this id.
	 */
	public static Frame findFrameById(List<Frame> frames, String frameId) {
		for (Frame frame : frames) {
			if (frame.getId().equals(frameId)) {
				return frame;
			}
		}
		return null;
	}

	/**
	 * Converts a frame {@link ContentItem} to a {@link Frame}.
	 * @param item The frame content item
	 * @return The equivalent frame.
	 */
	private static Frame toFrame(ContentItem item) {
		// A frame item needs an "iconUri" attribute, and its "posInfo" may be null, as for
		// "no_frame".
		return new Frame(item.getId(), AssetUri.fromAssetUriString(item.getAttributes().getString("iconUri")),
				item.getAssetUri(), item.getAttributes().getFloatArray("posInfo"));
	}


}
