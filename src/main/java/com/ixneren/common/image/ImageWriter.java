/*
 * Writes a ByteImage to a named file; NOP accepts the call and writes nothing.
 */
package com.ixneren.common.image;

public abstract class ImageWriter {
	public abstract void write(ByteImage image, String filename);

	public static ImageWriter NOP = new ImageWriter() {
		@Override
		public void write(ByteImage image, String filename) {
			// no op
		}
	};
}
