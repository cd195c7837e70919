/*
 * Maps a scene id onto files in the app's external files directory: id_doc.txt holds
 * CharacterConfig JSON, plus id_thumb.jpg and id_img.jpg. A "mouth" subdirectory caches one PNG
 * per Viseme, and rec<idx>.pcm paths hold recordings. The scene path helpers return null when that
 * directory is unavailable. Scene ids are found by listing doc files, and new ids are the smallest
 * positive integer with no doc file. Image save failures show a toast and are logged; mouth bitmap
 * failures are ignored; JSON errors on load and save surface as IOException.
 */
package com.ixneren.talkingfriends;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.Environment;
import android.widget.Toast;

import com.ixneren.common.FileUtils;
import com.ixneren.common.android.FileHelper;
import com.ixneren.common.android.Logger;
import com.ixneren.common.android.Logger2;
import com.ixneren.talkingfriends.mouth.Viseme;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public abstract class FileStorage extends FileHelper {

	/**
	 * getExternalFilesDir returns null when shared storage is not available; the path helpers pass
	 * that null on.
	 */
	static String getExternalDir(Context c) {
        final File appDirF = c.getExternalFilesDir(null);
        if (appDirF == null) {
            return null;
        }

        final String appDir = appDirF.getAbsolutePath();
		return appDir;
	}

	static String getDocPath(Context c, String id) {
		String appDir = getExternalDir(c);
		if (appDir == null) {
			return null;
		}

		return appDir + "/" + id + "_doc.txt";
	}

    static String getThumbPath(Context c, String id) {
        String appDir = getExternalDir(c);
        if (appDir == null) {
            return null;
        }

        return appDir + "/" + id + "_thumb.jpg";
    }

	static String getImagePath(Context c, String id) {
		String appDir = getExternalDir(c);
		if (appDir == null) {
			return null;
		}
		
		return appDir + "/" + id + "_img.jpg";
	}

	static boolean saveImage(Context c, String id, Bitmap bitmap) {
		boolean success = true;
		final String imagePath = getImagePath(c, id);
		try {
			FileOutputStream out = new FileOutputStream(imagePath);
			// JPEG at quality 90; any alpha channel is dropped.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (Exception e) {
			success = false;
			Toast.makeText(c, R.string.save_failed, Toast.LENGTH_LONG).show();
			Logger.getSink().logError(e);
            Logger2.logError("Files", "Error saving image", e);
		}
		return success;
	}
	
	static void saveThumbnail(Context c, String id, Bitmap bitmap) {
	    if(bitmap == null){
	        return;
	    }
        // A 1200x800 image gives a 300x200 RGB_565 thumbnail.
        final int thumbDivider = 4;
	    final Bitmap thumb = Bitmap.createBitmap(bitmap.getWidth()/thumbDivider, bitmap.getHeight()/thumbDivider, Bitmap.Config.RGB_565);
	    final Canvas canvas = new Canvas(thumb);
        Matrix m = new Matrix();
        // Centers the source on the origin, scales it by 1/4, then centers it in the thumbnail.
        // Integer division in both sizes can drop a pixel, and this keeps the image centered.
        m.postTranslate(-bitmap.getWidth() / 2, -bitmap.getHeight() / 2);
        m.postScale(1.0f/thumbDivider, 1.0f/thumbDivider);
        m.postTranslate(thumb.getWidth()/2, thumb.getHeight()/2);
        canvas.drawBitmap(bitmap, m, null);
        
        final String thumbPath = getThumbPath(c, id);
        try {
            FileOutputStream out = new FileOutputStream(thumbPath);
            thumb.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (Exception e) {
            Toast.makeText(c, R.string.save_failed, Toast.LENGTH_LONG).show();
            Logger.getSink().logError(e);
            Logger2.logError("Files", "Error saving image", e);
        }
	}

	@SuppressLint("NewApi")
	static CharacterConfig loadScene(Context c, String id) throws IOException {
		String doc = FileUtils.readFile(getDocPath(c, id));

		try {
			CharacterConfig e = CharacterConfig.fromJson(doc);
			return e;
		} catch (JSONException e) {
			// Below API 9 IOException has no cause constructor, so only the message is carried;
			// the SuppressLint covers the newer call.
			if(android.os.Build.VERSION.SDK_INT < 9){
				throw new IOException(e.getLocalizedMessage());
			}else{
				throw new IOException(e);
			}
		}
	}

	@SuppressLint("NewApi")
	static void saveScene(Context c, CharacterConfig e) throws IOException {
		String doc;
		try {
			doc = e.toJson();
		} catch (JSONException ex) {
			if(android.os.Build.VERSION.SDK_INT < 9){
				throw new IOException(ex.getLocalizedMessage());
			}else{
				throw new IOException(ex);
			}
		}
		// The target file comes from the config's own id.
		FileUtils.writeFile(getDocPath(c, e.getId()), doc);
	}
	
	static void deleteScene(Context c, String id){
		// Returns early because the path helpers would return null here and new File(null) throws
		// NullPointerException.
		if (getExternalDir(c) == null) {
			return;
		}
		File docFile = new File(getDocPath(c, id));
		if(docFile.exists()){
			docFile.delete();
		}
		
		File thumbFile = new File(getThumbPath(c, id));
		if(thumbFile.exists()){
			thumbFile.delete();
		}
		
		File imgFile = new File(getImagePath(c, id));
		if(imgFile.exists()){
			imgFile.delete();
		}
	}
	
	/**
	 * Lists the directory on every call.
	 */
	static int countScenes(Context c){
		return listSceneIds(c).size();
	}
	

	static List<String> listSceneIds(Context c) {
		List<String> ids = new ArrayList<String>();
	
	
		String dir = getExternalDir(c);
        if (dir != null) {
			
			File appDirFile = new File(dir);
			String[] names = appDirFile.list();
			for (String name : names) {
				if (name.endsWith("_doc.txt")) {
					// Cuts at the last underscore, so "12_doc.txt" gives "12" and "a_b_doc.txt"
					// gives "a_b".
					ids.add(name.substring(0, name.lastIndexOf('_')));
				}
			}
		}
	
		return ids;
	}

	/**
	 * If "1" and "2" have doc files and "3" does not, the result is "3". With no external
	 * directory the loop stops at once and returns "1".
	 */
	static String nextSceneId(Context c){
		int next = 1;
		String id;
		String docPath;
		do{
			id = Integer.toString(next);
			docPath = FileStorage.getDocPath(c, id);
			next++;
		}while(docPath != null && new File(docPath).exists());
		
		return id;
	}
	

    private static String getMouthDir(Context c){
        return getExternalDir(c) + "/mouth";
    }
    
    static void clearMouthCache(Context c){
        final String mouthDirStr = getMouthDir(c);
        // Creates the directory first so that list() finds a directory and returns an array rather
        // than null.
        new File(mouthDirStr).mkdir();
        final File mouthCacheDir =  new File(mouthDirStr);
        for(String fileName : mouthCacheDir.list()){
            new File(mouthCacheDir, fileName).delete();
        }
    }
    
    static void saveMouthBitmap(Context c, Viseme shape, Bitmap bitmap){
        // The file is named after the enum constant, e.g. FLAT.png; loadMouthBitmap uses the same
        // naming.
        final String path = getMouthDir(c) + "/" + shape.name() + ".png";
        try {
            FileOutputStream out;
            out = new FileOutputStream(path);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }
    }

    /**
     * Returns null when the file is missing, since FileNotFoundException is an IOException, or
     * when decodeStream cannot decode it.
     */
    static Bitmap loadMouthBitmap(Context c, Viseme shape){
        Bitmap b = null;
        final String path = getMouthDir(c) + "/" + shape.name() + ".png";
        try {
            final InputStream bitmapInputStream = new BufferedInputStream(new FileInputStream(path));
            b = BitmapFactory.decodeStream(bitmapInputStream);
            bitmapInputStream.close();
        } catch (IOException e) {
            b = null;
        }
        
        
        return b;
    }
    
    public static String getRecordingPath(Context c, int idx){
    	return FileStorage.getExternalDir(c) + "/rec" + idx + ".pcm";
    }

    public static String getGalleryPath(Context c){
        // Uses the public Movies directory with a subdirectory named by the app's app_name string;
        // mkdirs creates it if needed.
        final File picturesDirFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        if(picturesDirFile == null){
            return null;
        }

        final Resources resources = c.getResources();
        // A lookup by name returns 0 when no such resource exists.
        final int appTitleId = resources.getIdentifier("app_name", "string", c.getPackageName());
        Logger2.logIfEnabled(appTitleId != 0, "getGalleryPath requires your app to containa string resource named 'app_name' which it uses as a picutres subdirectory name");
        final String appTitle = resources.getText(appTitleId).toString();

        final String ixnerenGalleyPath = FileUtils.joinPath(picturesDirFile.getAbsolutePath(), appTitle);
        File ixnerenGalleryFile = new File(ixnerenGalleyPath);
        ixnerenGalleryFile.mkdirs();
        return ixnerenGalleryFile.getAbsolutePath();
    }
}
