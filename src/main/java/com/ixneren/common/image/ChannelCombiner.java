/*
 * Ways of reducing red, green and blue to one gray level: a plain average, or how far one channel
 * exceeds the larger of the other two.
 */
package com.ixneren.common.image;

public interface ChannelCombiner {
	int combine(int red, int green, int blue);

	static ChannelCombiner AVERAGE = new ChannelCombiner() {
		@Override
		public int combine(int red, int green, int blue) {
			return (red + green + blue) / 3;
		}
	};

	static ChannelCombiner FIRST_EXCESS = new ChannelCombiner() {
		@Override
		public int combine(int red, int green, int blue) {
			// Negative excess clamps to 0; red 200, green 50, blue 120 gives 80.
			return Math.max(0, red - Math.max(green, blue));
		}
	};

	static ChannelCombiner SECOND_EXCESS = new ChannelCombiner() {
		@Override
		public int combine(int red, int green, int blue) {
			return Math.max(0, green - Math.max(red, blue));
		}
	};

	static ChannelCombiner THIRD_EXCESS = new ChannelCombiner() {
		@Override
		public int combine(int red, int green, int blue) {
			return Math.max(0, blue - Math.max(red, green));
		}
	};
}
