/*
 * Defines a fixed catalogue of mouth overlays, each with a name, a beard flag, image and preview
 * resources, and anchor coordinates. A static block fills the list once, and entries are looked up
 * by name. createFrame turns an entry's image into a taller bitmap with empty space below the
 * image.
 */
package com.ixneren.talkingfriends;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.ixneren.common.android.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

public class MouthType {
    public static List<MouthType> MOUTHS = new ArrayList<MouthType>();
    static {
    	// After the two resource ids, each entry passes eight anchor ints, which are stored as
    	// given.
    	MOUTHS.add(new MouthType("beard1", true ,  R.drawable.mouth_beard1, R.drawable.mouth_beard1, 25 ,53, 148,55, 86,47, 86,81));
    	MOUTHS.add(new MouthType("woman1", false , R.drawable.mouth_woman1, R.drawable.mouth_woman1, 23 ,25, 128,23, 73,11, 73,57));
    	MOUTHS.add(new MouthType("obama", false ,  R.drawable.mouth_obama,  R.drawable.mouth_obama , 8 ,12, 82 ,11, 43,7,  43,28));
    	MOUTHS.add(new MouthType("red", false ,    R.drawable.mouth_red,    R.drawable.mouth_red,    14,33, 175,31, 87,12,  90,73));
    	MOUTHS.add(new MouthType("man1", false ,   R.drawable.mouth_man1,   R.drawable.mouth_man1,   20,21, 109,22, 64,10,  62,41));
    	MOUTHS.add(new MouthType("beard2", true,   R.drawable.mouth_beard2, R.drawable.mouth_beard2, 30,27, 156,27, 86,21,  87,54));
    	MOUTHS.add(new MouthType("woman2", false,  R.drawable.mouth_woman2, R.drawable.mouth_woman2, 17,20, 114,19, 67,12,  66,42));
    	MOUTHS.add(new MouthType("man2", false,    R.drawable.mouth_man2,   R.drawable.mouth_man2,   15,29, 93,31, 53,9,   62,51));
    	MOUTHS.add(new MouthType("man3", false,    R.drawable.mouth_man3,   R.drawable.mouth_man3,   24,36, 112,35,67,15,  68,55));
    	MOUTHS.add(new MouthType("man4", false,    R.drawable.mouth_man4,   R.drawable.mouth_man4,   20,26, 86,27, 48,21,  50,39));
    	MOUTHS.add(new MouthType("woman3", false,  R.drawable.mouth_woman3, R.drawable.mouth_woman3, 17,38, 208,37,110,20, 110,81));
    }
    
    /**
     * Searches the list in order and returns null for an unknown name.
     */
    static MouthType findByName(String name) {
    	for (MouthType m : MOUTHS) {
    		if (m.getName().equals(name)) {
    			return m;
    		}
    	}
    	return null;
    }
    
    private String name;
    private boolean beard;
    private int imageRes;
    private int previewRes;
    private int[] anchorPoints;
    
    private MouthType(String name,
    		boolean beard,
    		int imageRes,
    		int previewRes,
    		int... anchorPoints) {
    	this.name = name;
    	this.beard = beard;
    	this.imageRes = imageRes;
    	this.previewRes = previewRes;
    	this.anchorPoints = anchorPoints;
    }
    
    public String getName() {
		return name;
	}
    
    public boolean isBeard() {
		return beard;
	}
    
    public int getPreviewRes() {
		return previewRes;
	}
    
    /**
     * Returns the stored array itself, so a caller's changes affect the shared catalogue entry.
     */
    public int[] getAnchorPoints() {
		return anchorPoints;
	}

    public MouthImage createFrame(Resources res) {
    	Bitmap image = BitmapHelper.loadBitmap(res, imageRes);
        // The extra band below the image is 0.7 of the image width. For example, a 150x60 image
        // gets a band of 105, giving a 150x165 frame.
        int beardHeight = (int)(image.getWidth() * 0.7f);
        Bitmap frame = Bitmap.createBitmap(image.getWidth(), image.getHeight() + beardHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        
        // The image is drawn at the top. A new ARGB_8888 bitmap starts fully transparent, so the
        // band below stays clear.
        canvas.drawBitmap(image, 0, 0, null);
        
        
        // The image height passed along marks where the original image ends inside the frame.
        return new MouthImage(frame, image.getHeight());
    }
}
