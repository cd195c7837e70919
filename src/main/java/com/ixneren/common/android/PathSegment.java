/*
 * Holds one path command and a fixed-size parameter array. O is a circle (cx, cy, radius), M and L
 * take one point, Q takes two points and C takes three. Z and any other letter get no array. scale
 * multiplies x values by scaleX and y values by scaleY, and appendTo emits the matching Path call.
 * Both methods do nothing for unknown commands.
 */
package com.ixneren.common.android;

import android.graphics.Path;

class PathSegment {
	char command;
	float[] params;
	
	PathSegment(char c) {
		this.command = c;

		// The array size fixes how many numbers the parser may store. One extra number throws
		// ArrayIndexOutOfBoundsException in setParam, and a number after Z fails because params is
		// null.
		switch(c) {
		case 'O':
			this.params = new float[3];
			break;
		case 'M':
		case 'L':
			this.params = new float[2];
			break;
		case 'Q':
			this.params = new float[4];
			break;
		case 'C':
			this.params = new float[6];
			break;
		default:
			break;
		}
	}
	
	void setParam(int index, float value) {		
		params[index] = value;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(command);
		if (params != null) {
			for (float param : params) {
				int i = (int) param;
				sb.append(' ');
				// Whole numbers print without a decimal part, so 3.0 prints as "3" and 2.5 as
				// "2.5", giving output such as "C 0 1 -3 3 5 7".
				if (param == i) {
					sb.append(i);
				} else {
					sb.append(param);
				}
			}
		}
		
		return sb.toString();
	}

	void scale(float scaleX, float scaleY) {
		switch(command) {
		case 'Z':
			// close has no parameters
			break;
		case 'O':
			params[0] *= scaleX;
			params[1] *= scaleY;
			// The radius is scaled by scaleX only, so the circle stays round under non-uniform
			// scaling.
			params[2] *= scaleX;
			break;
		case 'M':
		case 'L':
			params[0] *= scaleX;
			params[1] *= scaleY;
			break;
		case 'Q':
			params[0] *= scaleX;
			params[1] *= scaleY;
			params[2] *= scaleX;
			params[3] *= scaleY;
			break;
		case 'C':
			params[0] *= scaleX;
			params[1] *= scaleY;
			params[2] *= scaleX;
			params[3] *= scaleY;
			params[4] *= scaleX;
			params[5] *= scaleY;
			break;
		default:
			break;
		}
	}

	void appendTo(Path path) {
		switch(command) {
			case 'Z':
				path.close();
				break;
			case 'M':
				path.moveTo(params[0], params[1]);
				break;
			case 'L':
				path.lineTo(params[0], params[1]);
				break;
			case 'Q':
				path.quadTo(params[0], params[1], params[2], params[3]);
				break;
			case 'C':
				path.cubicTo(params[0], params[1], params[2], params[3], params[4], params[5]);
				break;
			case 'O':
				// Non-standard extension. Circle: cx, cy, rad
				path.addCircle(params[0], params[1], params[2], Path.Direction.CW);
				break;
			default:
				break;
		}
	}
	
}
