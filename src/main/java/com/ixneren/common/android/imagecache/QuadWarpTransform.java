/*
 * Warps an image piecewise: each target triangle carries an affine map back to its source
 * triangle, and mapPoint finds the triangle that contains an output pixel and applies its map. The
 * targets and mappings lists stay index-aligned because addRegion appends to both.
 */
package com.ixneren.common.android.imagecache;

import com.ixneren.common.geometry.AffineTransform;
import com.ixneren.common.geometry.Point2;
import com.ixneren.common.geometry.Triangle;

import java.util.ArrayList;

/**
 * Transform that maps convex polygon from source set to destination set using
 * affine transform.
 */
public class QuadWarpTransform extends PixelTransform {
  ArrayList<Triangle> targets = new ArrayList<Triangle>();
  ArrayList<AffineTransform> mappings = new ArrayList<AffineTransform>(); // From target to source.

  Point2 tmpPoint = new Point2();

  Triangle lastRegion = null;
  AffineTransform activeMapping = null;

  public QuadWarpTransform() {
  }

  public void addRegion(Triangle source, Triangle target) {
    targets.add(target);
    AffineTransform affine = new AffineTransform();
    affine.mapTriangle(target, source);

    mappings.add(affine);
  }

  public void addQuad(Point2 topLeftSource, Point2 topRightSource, Point2 bottomRightSource, Point2 bottomLeftSource, Point2 topLeftTarget,
      Point2 topRightTarget, Point2 bottomRightTarget, Point2 bottomLeftTarget) {
    // The quad is split along its top-left to bottom-right diagonal into two triangles, with the
    // same split used for source and target.
    Triangle tr = new Triangle(topLeftSource, topRightSource, bottomRightSource);
    Triangle tl = new Triangle(topLeftSource, bottomRightSource, bottomLeftSource);
    addRegion(tr, new Triangle(topLeftTarget, topRightTarget, bottomRightTarget));
    addRegion(tl, new Triangle(topLeftTarget, bottomRightTarget, bottomLeftTarget));

  }

  @Override
  protected void mapPoint(int x, int y, float[] out) {
    boolean found = false;

    // Neighboring pixels usually share a triangle, so the last hit is tried before the list is
    // scanned.
    if (lastRegion != null && lastRegion.contains(x, y)) {
      found = true;
    } else {
      for (int i = 0, count = targets.size(); i < count; i++) {
        Triangle ti = targets.get(i);
        if (ti.contains(x, y)) {
          found = true;
          lastRegion = ti;
          activeMapping = mappings.get(i);
          break;
        }
      }
    }

    if (found) {
      tmpPoint.x = x;
      tmpPoint.y = y;
      activeMapping.transform(tmpPoint);
      out[0] = tmpPoint.x;
      out[1] = tmpPoint.y;
    } else {
      // Pixels outside every target triangle map to themselves.
      out[0] = x;
      out[1] = y;
    }
  }

}
