/*
 * Measures the display once and caches in statics whether it is a tablet and a pixel size derived
 * from that; isTablet and getDimension both trigger the measurement.
 */
package com.cyleno.common.android;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class ScreenUtils {
	private static boolean tablet;

	private static int dimension;
	
	private static boolean initialized = false;
	
	private static float dpToPx(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (float) (dp * scale);
	}

	public static boolean isTablet(Context context) {
		detectScreenSize(context);
		return tablet;
	}

	public static int getDimension(Context context) {
		detectScreenSize(context);
		return dimension;
	}

	private static void detectScreenSize(Context context) {
		// Later calls reuse the first result, even with another context.
		if (!initialized) {
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();

			int min = 0;

			if (Build.VERSION.SDK_INT >= 13) {
				Point size = new Point();
				display.getSize(size);
				min = Math.min(size.x, size.y);
			} else {
				min = Math.min(display.getWidth(), display.getHeight());
			}

			// Tablet when the shorter side reaches 600 dp; at density 2.0 a 1080 px side is under
			// 1200 px, so phone, and dimension is 100 px.
			tablet = min >= (int) dpToPx(context, 600);
			dimension = (int) dpToPx(context, tablet ? 90 : 50);

			initialized = true;
		}
	}
}
