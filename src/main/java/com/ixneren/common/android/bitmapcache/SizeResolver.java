package com.ixneren.common.android.bitmapcache;

/**
 * resolves the required sample size of a bitmap
 */
public interface SizeResolver {
    /**
     * Called on the background executor with the disk path of the entry being loaded.
     */
    int resolve(String path);
}
