/*
 * Renders a document's edited image to a PNG in its export directory, optionally downscaled and
 * framed. export re-renders only when the file is missing or this process last rendered that path
 * at another size, which a static map tracks; otherwise it returns the existing path. renderBitmap
 * takes the cached image or reads the edited file, shrinks its longer edge to the small or medium
 * preference, then composes it with nine frame pieces on a new canvas. The static paint and
 * rectangles are reused by every render.
 */
package com.ixneren.photosuite.editor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.common.android.bitmapcache.BitmapFiles;
import com.ixneren.common.android.media.model.Frame;
import com.ixneren.content.packs.ContentItemCache;
import com.ixneren.photosuite.PhotoSuitePrefs;
import com.ixneren.photosuite.colors.StringIds;
import com.ixneren.photosuite.editor.model.Document;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Exports a document to a PNG file.
 */
public class ImageExporter {
	private static final String logTag = ImageExporter.class.getSimpleName();
	/**
	 * Filtering smooths frame pieces when they are stretched into their destination cells.
	 */
	private static Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
	/**
	 * Reused for each of the nine frame cells instead of being allocated per cell.
	 */
	private static Rect srcRect = new Rect();
	private static Rect dstRect = new Rect();
	/**
	 * Size each export path was last rendered at in this process.
	 */
	private static Map<String, ExportSize> exportedSizes = new HashMap<String, ExportSize>();
	
	
	/**
	 * Exports document to PNG.
	 * @return the result holding the path to the exported png, or null in case of a failure
	 */
	public static ExportResult export(Context context, String filePrefix, ExportSize exportSize) {
		
		Document document = EditorFiles.loadDocument(context, filePrefix);
		try {
			String exportedPath = getExportPath(context, filePrefix);
			File exportFile = new File(exportedPath);
			// After a process restart the map is empty, and a missing entry never equals a
			// requested size, so an existing file is rendered again once.
			if (!exportFile.exists() || exportedSizes.get(exportedPath) != exportSize) {
				Logger2.logError(logTag, "rendering image");	
				writePng(exportedPath, renderBitmap(context, document, filePrefix, exportSize));
				// Recorded only after writePng succeeds, so a failed write forces a new render
				// next time.
				exportedSizes.put(exportedPath, exportSize);
			} else {
				Logger2.logError(logTag, "Returning existing exported file.");
			}
			return new ExportResult(exportedPath, null);
		} catch (IOException e) {
			Logger.getSink().logError(e);
			Logger2.logError(logTag, "failed generating png", e);
			// Only IOException is turned into a null result; other failures reach the caller.
			return null;
		}
	}
	
	
	private static String getExportPath(Context context, String filePrefix) {
		String appName = context.getString(StringIds.app_name);
		// For example, prefix abc gives "<app name>_abc.png" in that document's export directory.
		return FileUtils.joinPath(EditorFiles.getExportDir(context, filePrefix), appName + "_" + filePrefix + ".png");
	}
	
	
	/**
	 * Deletes document exported PNG.
	 */
	public static void deleteExport(Context context, String filePrefix) {
		FileUtils.deleteFile(getExportPath(context, filePrefix));
	}
	
	public static void writePng(String path, Bitmap bitmap) throws IOException {
		OutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// PNG is lossless, so the quality value of 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			Logger2.logError(logTag, "created png: " + path);
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	
	private static Bitmap renderBitmap(Context context, Document document, String filePrefix, ExportSize exportSize) throws IOException {
		// The cached image is preferred; the edited image file is read only when no cache entry
		// exists.
		Bitmap bitmap = EditorFiles.getCachedImage(filePrefix);
		if (bitmap == null) {
			bitmap = BitmapFiles.read(document.getEditedImagePath());
		}
		
		if (exportSize != ExportSize.FULL) {
			int dimension = Math.max(bitmap.getWidth(), bitmap.getHeight());
			
			int scaledDimension;
			if (exportSize == ExportSize.SMALL) {
				scaledDimension = PhotoSuitePrefs.getInstance(context).getExportSizeSmall();
			} else {
				scaledDimension = PhotoSuitePrefs.getInstance(context).getExportSizeMedium(); 
			}
			// Only ever shrinks: an image whose longer edge is already within the preference keeps
			// its size.
			if (scaledDimension < dimension) {
				float w,h;
				float scaledWidth = bitmap.getWidth();
				float scaledHeight = bitmap.getHeight();
				
				// Example: a 4000x3000 image with a small size of 1000 becomes 1000x750, and
				// 3000x4000 becomes 750x1000; square images take the else branch and get both
				// edges equal.
				if (scaledWidth > scaledHeight) {
					w = scaledDimension;
					h = scaledDimension / scaledWidth * scaledHeight;  
				} else {
					h = scaledDimension;
					w = scaledDimension / scaledHeight * scaledWidth;
				}
				bitmap = Bitmap.createScaledBitmap(bitmap, (int)w, (int)h, true);
			}
		}
		
		String frameId = document.getFrameId();
		if (frameId != null && !frameId.equals("no_frame")) {
			ContentItemCache cache = ContentItemCache.getInstance(context);
			Frame frame = ContentItemCache.findFrameById(cache.getFrames(), frameId);
			// An unknown frame id is reported and the image is exported without a frame rather
			// than failing.
			if (frame == null) {
				IllegalStateException e = new IllegalStateException("Failed to find frame with id: " + frameId);
				Logger.getSink().logError(e);
			} else {
				
				Bitmap frameBitmap;
				
				if (frame.getImageUri().isFromResources()) {
					int resId = frame.getImageUri().getResourceId(context);
					frameBitmap = BitmapFactory.decodeResource(context.getResources(), resId);
				} else {
					String framePath = EditorFiles.getFramePath(context, frame);
					frameBitmap = BitmapFactory.decodeFile(framePath);
				}
				// m[0] and m[1] each hold four x,y pairs that split the frame bitmap and the
				// output into a 3x3 grid; dm[3] is the output size.
				int[][][] m = FrameCropper.computeCropMatrices(frame, frameBitmap, -1, -1, bitmap, 1);
				int[][] sm = m[0];
				int[][] dm = m[1];
				
				
				int outputWidth = dm[3][0];
				int outputHeight = dm[3][1]; 
				// RGB_565 has no alpha channel, so the composed result is opaque.
				Bitmap b = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.RGB_565);
				Canvas canvas = new Canvas(b);
								
				
				float leftForegroundPosition = frame.getPositioningInfo(0);
				float topForegroundPosition = frame.getPositioningInfo(1);
				
				// Example: dm[1][0]=100 of 1000 gives 0.1, sm[1][0]=50 of 250 gives 0.2, so
				// imageScale is 0.5, and a position of 0.1 places the image at 1000*0.1*0.5 = 50.
				float destToInputScale = (float)dm[1][0] / (float)dm[3][0];
				float inputToSrcScale = (float)sm[1][0] / (float)sm[3][0];
				float imageScale = destToInputScale / inputToSrcScale;
				
				float destToInputScaleY = (float)dm[1][1] / (float)dm[3][1];
				float inputToSrcScaleY = (float)sm[1][1] / (float)sm[3][1];
				float imageScaleY = destToInputScaleY / inputToSrcScaleY;
				
				float left = outputWidth * leftForegroundPosition;
				float top = outputHeight * topForegroundPosition;
				left *= imageScale;
				top *= imageScaleY;
				
				
				// The image is drawn first at its own size, so the frame pieces drawn after it
				// cover its edges.
				canvas.drawBitmap(bitmap, left, top, null);
				
				// Cell (i,j) copies the frame bitmap between columns j and j+1 and rows i and i+1
				// into the matching output cell, stretching it to fit.
				for (int i=0; i<3; i++) {
					for (int j=0; j<3; j++) {
						srcRect.set(sm[j][0], sm[i][1], sm[j+1][0], sm[i+1][1]);
						dstRect.set(dm[j][0], dm[i][1], dm[j+1][0], dm[i+1][1]);	
						canvas.drawBitmap(frameBitmap, srcRect, dstRect, paint);
					}
				}
							
				// The framed canvas replaces the scaled image as the result.
				bitmap = b;
			}
		}
		
		return bitmap;
	}
}
