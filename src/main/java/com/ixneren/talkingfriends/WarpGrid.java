/*
 * Models an image warp as a grid of control points spaced cellSize apart, each starting at its
 * undistorted position. drag pushes the nearest interior point, and two rings around it, by
 * decreasing fractions of the gesture. getDirtyRect finds the cell-aligned region whose points
 * have moved, and draw feeds that region's cells to a QuadWarpTransform as pairs of undistorted
 * and warped quads. drag never moves points on the outer border, so the image edges stay fixed.
 */
package com.ixneren.talkingfriends;

import android.graphics.Rect;

import com.ixneren.common.android.imagecache.QuadWarpTransform;
import com.ixneren.common.geometry.Interpolator2;
import com.ixneren.common.geometry.Point2;

public class WarpGrid {
    int width;
    int height;
    int columns;
    int rows;
    int cellSize;
    Point2[][] points;
    
    WarpGrid(int width, int height, int cellSize) {
        this.width = width;
        this.height = height;
        this.cellSize = cellSize;
        // Each axis has one more point than cells. For example, width 100 and cellSize 30 give
        // ceil(3.33) + 1 = 5 columns at x = 0, 30, 60, 90 and 120, so the last line can lie past
        // the image.
        columns = (int) Math.ceil((float)width / cellSize) + 1;
        rows = (int) Math.ceil((float)height / cellSize) + 1;

        points = new Point2[columns][rows];
        resetPoints();
    }
    
    /**
     * Replaces every point with a new object at its grid position, which discards all drags.
     */
    void resetPoints() {
        for (int i = 0; i < columns; i++) {
            int x = i * cellSize;
            for (int j = 0; j < rows; j++) {
                int y = j * cellSize;
                Point2 p = new Point2(x, y);
                points[i][j] = p;
                
            }
        }
    }
    
    void drag(float fromX, float fromY, float toX, float toY) {
        // Snaps the touch start to the nearest grid point, then moves border indices one step
        // inward.
        int i = Math.round(fromX / cellSize);
        int j = Math.round(fromY / cellSize);
        
        if (i == 0) {
            i = 1;
        } else if (i == columns - 1) {
            i = columns - 2;
        }
        
        if (j == 0) {
            j = 1;
        } else if (j == rows - 1) {
            j = rows - 2;
        }
        
        // The centre point moves 0.3 of the gesture, capped at 0.9 of a cell per axis. Its 8
        // neighbours move 0.7 of that, and the 16 points two steps out move 0.25 of it. With
        // cellSize 40 and a 100 px drag, the shifts are 30, 21 and 7.5.
        float dx = 0.3f * (toX - fromX);
        float dy = 0.3f * (toY - fromY);
        
        float dmax = cellSize * 0.9f;
        float dx1 = Interpolator2.clamp(dx, -dmax, dmax);
        float dy1 = Interpolator2.clamp(dy, -dmax, dmax);
        Point2 p = points[i][j];
        p.x += dx1;
        p.y += dy1;
        // Each moved point is clamped into the image, between 0 and width - 1, and between 0 and
        // height - 1.
        p.x = Interpolator2.clamp(p.x, 0, width - 1);
        p.y = Interpolator2.clamp(p.y, 0, height - 1);
        
        float dx2 = 0.7f * dx1;
        float dy2 = 0.7f * dy1;
        {
        int[] deli = {-1, -1, 0, 1, 1, 1, 0, -1}; 
        int[] delj = {0, -1, -1, -1, 0, 1, 1, 1};
        for (int deltaIndex = 0; deltaIndex < deli.length; deltaIndex++) {
            int i1 = i + deli[deltaIndex];
            int j1 = j + delj[deltaIndex];
            // Neighbours on or beyond the border are skipped, which keeps the outer ring fixed.
            if (i1 > 0 && i1 < columns - 1 && 
                j1 > 0 && j1 < rows - 1) {
                
                p = points[i1][j1];
                p.x += dx2;
                p.y += dy2;
                p.x = Interpolator2.clamp(p.x, 0, width - 1);
                p.y = Interpolator2.clamp(p.y, 0, height - 1);
            }
        }
        }
        
        float dx3 = 0.25f * dx1;
        float dy3 = 0.25f * dy1;
        {
        int[] deli = {-2, -2, -2, -1,  0,  1,  2,  2,  2, 2, 2, 1, 0, -1, -2, -2}; 
        int[] delj = { 0, -1, -2, -2, -2, -2, -2, -1, 0, 1, 2, 2, 2,  2,  2,  1};
        for (int deltaIndex = 0; deltaIndex < deli.length; deltaIndex++) {
            int i1 = i + deli[deltaIndex];
            int j1 = j + delj[deltaIndex];
            if (i1 > 0 && i1 < columns - 1 && 
                j1 > 0 && j1 < rows - 1) {
                
                p = points[i1][j1];
                p.x += dx3;
                p.y += dy3;
                p.x = Interpolator2.clamp(p.x, 0, width - 1);
                p.y = Interpolator2.clamp(p.y, 0, height - 1);
            }
        }
        }
        
    }
    
    /**
     * Scans columns from the left for the first moved point to get x1 one cell before it, then
     * from the right to get x2 one cell past. y1 and y2 span every moved point, one cell beyond.
     * Returns null when no point has moved.
     */
    Rect getDirtyRect() {
        int x1, y1, x2, y2;
        x1 = y1 = -1;
        x2 = y2 = -1;
        {
        // The first pass covers columns 1 to columns - 2, scanning each column downward from row
        // 1. The first moved point found sets x1 and an initial y1.
        boolean forwardScan = true; // start from top-left corner, go to bottom right
        int iMin = 1;
        int iMax = columns - 1;
        int jMin = 1;
        int jMax = rows - 1;
        
        
        int i = forwardScan ? iMin : iMax;
        while (x1 < 0 && (forwardScan ? (i < iMax) : (i > iMin))) {
            int j = forwardScan ? jMin : jMax;
            int x = i * cellSize;
            while (true) {
                int y = j * cellSize;
                Point2 p = points[i][j];
                if (p.x != x || p.y != y) {
                    if (forwardScan) {
                        x1 = (i-1) * cellSize;
                        y1 = (j-1) * cellSize;
                    } else {
                        x2 = (i+1) * cellSize;
                        y2 = (j+1) * cellSize;
                    }
                    break;
                }
                
                if (forwardScan) {
                    if (j == jMax) {
                        break;
                    }
                    j++;
                } else {
                    if (j == jMin) {
                        break;
                    }
                    j--;
                }
            }
            if (forwardScan) {
                i++;
            } else {
                i--;
            }
        }
        }
        {
        // The second pass covers columns from columns - 2 down to 1, scanning each column upward
        // from row rows - 2. The first moved point found sets x2 and an initial y2.
        boolean forwardScan = false; // start from bottom-right corner, go to top left
        int iMin = 0;
        int iMax = columns - 2;
        int jMin = 0;
        int jMax = rows - 2;
        
        int i = forwardScan ? iMin : iMax;
        while (x2 < 0 && (forwardScan ? (i < iMax) : (i > iMin))) {
            int j = forwardScan ? jMin : jMax;
            int x = i * cellSize;
            while (true) {
                int y = j * cellSize;
                Point2 p = points[i][j];
                if (p.x != x || p.y != y) {
                    if (forwardScan) {
                        x1 = (i-1) * cellSize;
                        y1 = (j-1) * cellSize;
                    } else {
                        x2 = (i+1) * cellSize;
                        y2 = (j+1) * cellSize;
                    }
                    break;
                }
                
                if (forwardScan) {
                    if (j == jMax) {
                        break;
                    }
                    j++;
                } else {
                    if (j == jMin) {
                        break;
                    }
                    j--;
                }
            }
            if (forwardScan) {
                i++;
            } else {
                i--;
            }
        }
        }
        // x1 is still -1 only when the first pass found no moved point.
        if (x1 == -1) {
            return null;
        }
        // Each pass saw only its first hit, so this loop widens y1 and y2 to one cell beyond every
        // moved interior point. Example: with cellSize 40 and only point (2, 3) moved, the result
        // is Rect(40, 80, 120, 160).
        for (int i = 1; i < columns - 1; i++) {
            for (int j = 1; j < rows - 1; j++) {
                Point2 p = points[i][j];
                if (p.x != i * cellSize || p.y != j * cellSize) {
                    y1 = Math.min(y1, (j-1) * cellSize);
                    y2 = Math.max(y2, (j+1) * cellSize);
                }
            }
        }
        return new Rect(x1, y1, (int)Math.ceil(x2), (int)Math.ceil(y2));                
    }
    
    /**
     * Expects a rect whose edges lie on cell multiples, as getDirtyRect produces. Right and bottom
     * indices are exclusive, so the example rect covers cells 1..2 by 2..3, the four cells
     * touching the moved point.
     */
    void draw(QuadWarpTransform wt, Rect dirtyRect) {
        
        int i1 = dirtyRect.left / cellSize;
        int j1 = dirtyRect.top / cellSize;
        int i2 = dirtyRect.right / cellSize;
        int j2 = dirtyRect.bottom / cellSize;
        // Offsets all coordinates so the rect's top-left corner becomes the origin.
        int dx0 = -dirtyRect.left;
        int dy0 = -dirtyRect.top;
        for (int i = i1; i < i2; i++) {
            int x = i * cellSize + dx0;
            for (int j = j1; j < j2; j++) {
                int y = j * cellSize + dy0;

                Point2 p1 = new Point2(x, y);
                Point2 p2 = new Point2(x + cellSize, y);
                Point2 p3 = new Point2(x + cellSize, y + cellSize);
                Point2 p4 = new Point2(x, y + cellSize);
                
                Point2 p1w = points[i][j].translated(dx0, dy0);
                Point2 p2w = points[i + 1][j].translated(dx0, dy0);
                Point2 p3w = points[i + 1][j + 1].translated(dx0, dy0);
                Point2 p4w = points[i][j + 1].translated(dx0, dy0);
                
                // Passes the cell's unwarped corners, then its warped corners, both clockwise from
                // the top-left.
                wt.addQuad(p1, p2, p3, p4, p1w, p2w, p3w, p4w);
            }
        }
    }
}
