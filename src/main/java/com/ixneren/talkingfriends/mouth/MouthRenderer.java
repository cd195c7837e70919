/*
 * Renders one lip-sync mouth frame from a face bitmap. render builds a fresh MouthDeformer from
 * the landmarks, and applyShape moves its lip points for the requested viseme. buildOutline then
 * turns the moved points into a QuadWarpTransform that warps the source into a new bitmap of the
 * same size. drawMouth finally paints the mouth opening black and lays teeth from the
 * TeethDrawables layout over it, cut to the opening. The steps must run in that order, because the
 * warp and the drawing both read the points that applyShape has already moved.
 */
package com.ixneren.talkingfriends.mouth;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PorterDuff.Mode;
import android.graphics.PorterDuffXfermode;
import android.graphics.Region;
import android.graphics.Region.Op;
import com.ixneren.common.android.BitmapHelper;
import com.ixneren.common.android.imagecache.QuadWarpTransform;
import com.ixneren.common.geometry.Point2;

public class MouthRenderer {
	private Bitmap source;
	private MouthLandmarks dimensions;
	/**
	 * Supplies the top and bottom teeth drawable ids for a TeethType; drawMouth loads both through
	 * the Resources passed to render.
	 */
	TeethDrawables layout;

	public MouthRenderer(Bitmap source, MouthLandmarks dimensions, TeethDrawables layout) {
		this.source = source;
		this.dimensions = dimensions;
		this.layout = layout;
	}

	/**
	 * Ten of the visemes that applyShape handles; SMILE_LARGE and FLAT are handled there too but
	 * are not listed here.
	 */
	public static final Viseme[] SHAPES = { Viseme.AAAH, Viseme.A,	Viseme.AA, Viseme.AAA, Viseme.SMILE_SMALL, Viseme.KISS, Viseme.O, Viseme.E, Viseme.SAD, Viseme.DISAPPOINTED };

	// renders the source warped into the given mouth shape, with the inside of the mouth and the teeth drawn on it
	public Bitmap render(Resources resources, Viseme shape, TeethType teethType) {
		// A new deformer is built on every call, so the point moves made for one shape are not
		// carried into the next render.
		MouthDeformer deformer = new MouthDeformer(dimensions);
		applyShape(deformer, shape);
		QuadWarpTransform qwt = buildOutline(deformer);

		// Same size as the source, so the warp and all later drawing share one coordinate space.
		Bitmap dest = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		qwt.transform(source, dest);

		// Draws onto the already warped dest, so the dark interior and the teeth sit on top of the
		// deformed lips.
		drawMouth(resources, deformer, shape, teethType, dest);

		return dest;
	}

	/**
	 * Frames the deformed mouth with three stacked quads on each side, running from the top image
	 * edge to the bottom one, then adds the deformer's own mesh.
	 */
	private QuadWarpTransform buildOutline(MouthDeformer deformer) {
		QuadWarpTransform qwt = new QuadWarpTransform();
		float w = dimensions.width;
		float h = dimensions.height;

		// F means fixed, V means variable
		Point2 f_tl = new Point2(0,0);
		Point2 f_tr = new Point2(w,0);
		Point2 f_bl = new Point2(0, h);
		Point2 f_br = new Point2(w, h);

		// These points lie on the left or right image edge (x = 0 or w) and are shared corners
		// between neighbouring stacked quads.
		Point2 v_l = new Point2(0, dimensions.top);
		Point2 v_r = new Point2(w, dimensions.bottom);
		Point2 v_t = new Point2(0, dimensions.leftCornerBottom);
		Point2 v_b = new Point2(w, dimensions.rightCornerBottom);

		Point2 c_tl = new Point2(dimensions.left, dimensions.top);
		Point2 c_br = new Point2(dimensions.right, dimensions.bottom);

		// Index 0 and 6 are the two ends of each seven-point lip row, the same ends that
		// drawMouth's outline starts and finishes at.
		Point2 left_outer_top = deformer.lowerOuter[0];
		Point2 right_outer_top = deformer.lowerOuter[6];

		Point2 left_middle_top = deformer.lowerMiddle[0];
		Point2 right_middle_top = deformer.lowerMiddle[6];

		Point2 left_base_edge = deformer.lowerBaseEdge[0];
		Point2 right_base_edge = deformer.lowerBaseEdge[6];

		// Each call passes two sets of four corners that share the image-edge points and differ
		// only inside: c_tl and lowerMiddle in the first set become lowerOuter and lowerBaseEdge
		// in the second.
		qwt.addQuad(f_tl,deformer.upperBase[0],c_tl,v_l, 	f_tl,deformer.upperBase[0],left_outer_top,v_l);
		qwt.addQuad(v_l,c_tl,left_middle_top,v_t, 				v_l,left_outer_top,left_base_edge,v_t);
		qwt.addQuad(v_t,left_middle_top,deformer.lowerBase[0],f_bl, 				v_t,left_base_edge,deformer.lowerBase[0],f_bl);

		// Mirrors the left column, with c_br and the right ends of the lip rows.
		qwt.addQuad(deformer.upperBase[6],f_tr,v_r,c_br, 			deformer.upperBase[6],f_tr,v_r,right_outer_top);
		qwt.addQuad(c_br,v_r,v_b,right_middle_top, 				right_outer_top,v_r,v_b,right_base_edge);
		qwt.addQuad(right_middle_top,v_b,f_br,deformer.lowerBase[6], 				right_base_edge,v_b,f_br,deformer.lowerBase[6]);

		// Added after the outline quads, so the warp covers both the frame and the lip mesh
		// itself.
		deformer.addLinks(qwt);
		return qwt;
	}

	// deforms the mouth into the given shape
	// these are the basic mouth shapes for lip-sync.
	void applyShape(MouthDeformer deformer, Viseme shape) {
		// Measured before any move, so every offset below scales with this width. For example, a
		// width of 200 gives AAAH a lower-lip amount of 0.18 × 200 = 36.
		float upperLipWidth = deformer.upperMiddle[6].x - deformer.upperMiddle[0].x;

		switch (shape) {
		case AAAH:
			// The lip calls take one amount followed by ten factors in two rows of five;
			// moveCorners takes an amount and two factors.
			deformer.moveUpperLip(0.045f * upperLipWidth, -1f,-1f,-1f,-1f,-1f,	-1.2f,-1.2f,-1.2f,-1.2f,-1.2f);
			deformer.moveCorners(0.18f * upperLipWidth, 0.5f, 0.5f);
			deformer.moveLowerLip(0.18f * upperLipWidth, 2,2,2,2,2,	2,2,2,2,2);
			break;
		case A: 
			deformer.moveCorners(0.03f * upperLipWidth, 1f,1f);
			deformer.moveLowerLip(0.03f * upperLipWidth, 1.5f,2,2,2,1.5f,	1.5f,2,2,2,1.5f);
			break;
		case AA: 
			deformer.moveCorners(0.07f * upperLipWidth, 1f,1f);
			deformer.moveLowerLip( 0.07f * upperLipWidth, 1.6f,1.9f,2,1.9f,1.6f,	1.6f,1.9f,2,1.9f,1.6f);	
			break;
		case AAA: 
			deformer.moveCorners( 0.13f * upperLipWidth , 1f,1f);
			deformer.moveLowerLip(0.13f * upperLipWidth, 2,2,2,2,2,	2,2,2,2,2);	
			break;
		case SMILE_SMALL:
			deformer.moveCorners(0.16f * upperLipWidth, -0.9f,-0.9f);
			deformer.moveUpperLip(0.16f * upperLipWidth,-0.3f,-0.2f,-0.2f,-0.2f,-0.3f,	-0.2f,-0.2f,-0.2f,-0.2f,-0.2f);				
			deformer.moveLowerLip(0.16f * upperLipWidth,-0.2f,-0.2f,-0.2f,-0.2f,-0.2f,	-0.2f,-0.2f,-0.2f,-0.2f,-0.2f);	
			break;
		case SMILE_LARGE:
			deformer.moveCorners(0.2f * upperLipWidth, -0.9f, -0.9f);
			deformer.moveUpperLip(0.2f * upperLipWidth,-0.3f,-0.2f,-0.2f,-0.2f,-0.3f,-0.2f,-0.2f,-0.2f,-0.2f,-0.2f);
			deformer.moveLowerLip(0.2f * upperLipWidth,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f,0.4f);
			break;
		case KISS:
			// Contraction comes first, but the amounts still use the width measured before it.
			deformer.contractToCenter(0.6f);
			deformer.moveUpperLip(0.04f * upperLipWidth, -1f,-1f,-1.5f,-1f,-1f,	0f,0f,0f,0f,0f);
			deformer.moveLowerLip(0.04f * upperLipWidth, 0f,0f,0f,0f,0f,	1f,1f,1.5f,1f,1f);
			break;
		case O: 
			deformer.contractToCenter(0.6f);
			deformer.moveCorners(0.06f * upperLipWidth, 1f,1f);
			deformer.moveUpperLip(0.06f * upperLipWidth, -1,-1.3f,-1.5f,-1.3f,-1,	-1,-1.3f,-1.5f,-1.3f, -1);
			deformer.moveLowerLip(0.06f * upperLipWidth, 1.5f,1.7f,1.8f,1.7f,1.5f,	1.5f,1.7f,1.8f,1.7f,1.5f);
			break;
		case E: 
			deformer.contractToCenter(0.85f);
			deformer.moveCorners(0.025f * upperLipWidth, 1f,1f);
			deformer.moveLowerLip(0.025f * upperLipWidth, 1.5f,2,2,2,1.5f,	1.5f,2,2,2,1.5f);
			break;
		case SAD:
			deformer.moveCorners(0.15f * upperLipWidth, 1f,1f);
			deformer.moveUpperLip(0.15f * upperLipWidth,0.7f,0.5f,0.4f,0.5f,0.7f,	0.5f,0.3f,0.3f,0.3f,0.5f);
			deformer.moveLowerLip(0.15f * upperLipWidth,0.5f,0.3f,0.1f,0.3f,0.5f,	0.4f,0.2f,0.0f,0.2f,0.4f);
			break;
		case DISAPPOINTED:
			deformer.moveCorners( 0.08f * upperLipWidth, 1f,1f);
			deformer.moveUpperLip(0.08f * upperLipWidth, -1,-1,-1,-1,-1,	-1,-1,-1,-1,-1);
			deformer.moveLowerLip(0.08f * upperLipWidth, -1,-1,-1,-1,-1,	-1,-1,-1,-1,-1);	
			break;
		// FLAT, and any value with no case here, leaves the deformer as built; a null shape would
		// throw in the switch.
		case FLAT:
			break;
		}
	}

	private void drawMouth(Resources resources, MouthDeformer deformer, Viseme shape, TeethType teethType, Bitmap dest) {
		// These shapes get no dark interior and no teeth; the warped image is returned as it is.
		if (shape==Viseme.FLAT || shape==Viseme.KISS || shape==Viseme.SAD) {
			return;
		}

		// draw the dark part of the mouth
		Canvas c = new Canvas(dest);

		// The outline runs along lowerOuter from end to end, back along lowerInnerEdge points 5 to
		// 1, and closes to lowerOuter[0]. The same path later serves as the teeth mask.
		Path darkMouthPath = new Path();
		darkMouthPath.moveTo(deformer.lowerOuter[0].x, deformer.lowerOuter[0].y);
		darkMouthPath.lineTo(deformer.lowerOuter[1].x, deformer.lowerOuter[1].y);
		darkMouthPath.lineTo(deformer.lowerOuter[2].x, deformer.lowerOuter[2].y);
		darkMouthPath.lineTo(deformer.lowerOuter[3].x, deformer.lowerOuter[3].y);
		darkMouthPath.lineTo(deformer.lowerOuter[4].x, deformer.lowerOuter[4].y);
		darkMouthPath.lineTo(deformer.lowerOuter[5].x, deformer.lowerOuter[5].y);
		darkMouthPath.lineTo(deformer.lowerOuter[6].x, deformer.lowerOuter[6].y);
		darkMouthPath.lineTo(deformer.lowerInnerEdge[5].x, deformer.lowerInnerEdge[5].y);
		darkMouthPath.lineTo(deformer.lowerInnerEdge[4].x, deformer.lowerInnerEdge[4].y);
		darkMouthPath.lineTo(deformer.lowerInnerEdge[3].x, deformer.lowerInnerEdge[3].y);
		darkMouthPath.lineTo(deformer.lowerInnerEdge[2].x, deformer.lowerInnerEdge[2].y);
		darkMouthPath.lineTo(deformer.lowerInnerEdge[1].x, deformer.lowerInnerEdge[1].y);
		darkMouthPath.close();

		Paint p = new Paint();
		p.setColor(Color.BLACK);
		p.setStyle(Style.FILL);
		p.setAntiAlias(true);
		p.setColor(Color.BLACK);
		c.drawPath(darkMouthPath, p);

		// The FLAT test can never fail here, because of the early return above.
		if (teethType!=null && teethType!=TeethType.NONE && shape!=Viseme.FLAT && shape!=Viseme.SMILE_SMALL) {
			Bitmap topTeethDrawable = BitmapHelper.loadBitmap(resources, layout.topDrawable(teethType));
			Bitmap bottomTeethDrawable = BitmapHelper.loadBitmap(resources, layout.bottomDrawable(teethType));

			// scale the teeth to the width of the upper lip
			float teethWidth = deformer.upperOuter[6].x - deformer.upperOuter[0].x;

			// The bottom teeth use the top image's scale, so both keep the same width. Example:
			// teethWidth 90 and a 180 × 90 top image give scale 0.5 and a height of 45.
			float scale = teethWidth / topTeethDrawable.getWidth();
			float scaledTeethHeight = scale * topTeethDrawable.getHeight();

			// Each ratio is the share of that teeth image that shows inside the opening. The
			// defaults apply to E and DISAPPOINTED, whose teeth are hidden below.
			float topRatio = .3f;
			float bottomRatio = .7f;

			if (shape==Viseme.AAAH) {
				topRatio = .7f;
				bottomRatio = .7f;
			} else if (shape==Viseme.AAA||shape==Viseme.AA) {
				topRatio = .5f;
			} else if (shape==Viseme.SMILE_LARGE) {
				topRatio = .6f;
				bottomRatio = .4f;
			} else if (shape==Viseme.O) {
				topRatio = .3f;
				bottomRatio = .3f;
			} else if (shape==Viseme.A) {
				topRatio = .1f;
				bottomRatio = .35f;
			}

			// With the defaults and a height of 45, topY = (int)(0.7 × 45) = 31 and bottomY =
			// 31.5.
			int topY = (int) ((1f-topRatio)*scaledTeethHeight);
			float bottomY = bottomRatio*scaledTeethHeight;

			// E and DISAPPOINTED still get the black interior, only without teeth.
			boolean teethHidden = shape == Viseme.DISAPPOINTED || shape == Viseme.E || shape == Viseme.SAD || shape == Viseme.KISS;

			if (!teethHidden) {
				// Teeth go on a separate transparent layer, so that clearing outside the mouth
				// does not erase the face in dest.
				Bitmap bitmap = Bitmap.createBitmap(dest.getWidth(), dest.getHeight(), Bitmap.Config.ARGB_8888);

				Canvas c2 = new Canvas(bitmap);
				Matrix m = new Matrix();

				m.postScale(scale,scale);
				// Centred on the middle lower-lip point; row bottomY of the scaled bottom teeth
				// lines up with lowerInnerEdge[3]. Drawn first, so the top teeth cover it where
				// they overlap.
				m.postTranslate(deformer.lowerOuter[3].x - teethWidth/2, deformer.lowerInnerEdge[3].y - bottomY);

				c2.drawBitmap(bottomTeethDrawable, m, null);

				m.reset();
				m.postScale(scale,scale);
				// Row topY of the scaled top teeth lines up with lowerOuter[3], leaving topRatio
				// of its height inside the opening.
				m.postTranslate(deformer.lowerOuter[3].x - teethWidth/2, deformer.lowerOuter[3].y - topY);
				c2.drawBitmap(topTeethDrawable, m, null);

				//then remove the part outside of the mouth
				Paint p3 = new Paint(Paint.ANTI_ALIAS_FLAG);
				// SRC mode writes the transparent colour as it is instead of blending, which
				// clears the teeth pixels it covers.
				p3.setXfermode(new PorterDuffXfermode(Mode.SRC));
				p3.setColor(Color.TRANSPARENT);
				p3.setStyle(Style.FILL);
				Region clipRegion = new Region(0, 0, dest.getWidth(), dest.getHeight());
				Region shape2 = new Region();
				shape2.setPath(darkMouthPath, clipRegion);

				// Leaves everything in the bitmap except the mouth. Region works on whole pixels,
				// so the cut follows pixel edges.
				clipRegion.op(shape2, Op.DIFFERENCE);
				Path p2 = clipRegion.getBoundaryPath();
				c2.drawPath(p2, p3);

				// Composited over the black fill, so only teeth inside the opening reach dest.
				c.drawBitmap(bitmap, 0, 0, null);
			}
		}
	}
}
