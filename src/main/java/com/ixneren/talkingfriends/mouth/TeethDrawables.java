/*
 * Maps a TeethType to drawable resource ids for the top and bottom teeth images. NONE maps to the
 * empty drawable, and NORMAL, or any other value, falls through to the normal teeth.
 */
package com.ixneren.talkingfriends.mouth;

import com.ixneren.talkingfriends.R;

public class TeethDrawables {


	public int topDrawable(TeethType teeth) {
		int drawable;
		switch(teeth) {
			case NONE:
				drawable = R.drawable.empty;
				break;
			case BUNNY:
				drawable = R.drawable.teeth_bunny_top;
				break;
			case MISSING:
				drawable = R.drawable.teeth_missing_top;
				break;
			default:
				drawable = R.drawable.teeth_normal_top;
				break;
		}
		return drawable;
	}

	public int bottomDrawable(TeethType teeth) {
		int drawable;
		switch(teeth) {
			case NONE:
				drawable = R.drawable.empty;
				break;
			case BUNNY:
				drawable = R.drawable.teeth_bunny_bottom;
				break;
			case MISSING:
				drawable = R.drawable.teeth_missing_bottom;
				break;
			default:
				drawable = R.drawable.teeth_normal_bottom;
				break;
		}
		return drawable;
	}

}
