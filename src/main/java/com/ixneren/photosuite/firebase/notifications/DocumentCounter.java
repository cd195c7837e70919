/*
 * Supplies a count of documents for a context, reported by FcmMessagingService.
 */
package com.ixneren.photosuite.firebase.notifications;

import android.content.Context;

public interface DocumentCounter {
	int countDocuments(Context context);
}
