package com.taltarix.timewall;

import com.taltarix.ivcore.SceneNode;

abstract class AxisScale extends CardTimeProvider {
	
	public AxisScale() {}

	/** Find the start date associated with a given scene node. */
	public abstract long timeOf(SceneNode node);
	
	public abstract long getEnd(SceneNode node);

	/** Apply the given range to the row. */
	public abstract boolean applyRange(long start, long end, int width, TimeWallRow row, TimeWallModel model);
	
	/**
	 * Per-pixel step rounded up to a whole digit at its power of ten. E.g. range 2500 over width
	 * 101 gives 25, rounded up to 30. width must exceed 1. Above 10^3, 1024 takes the place of
	 * 1000.
	 */
	public static long niceStep(long fullRange, int width) {
		double oneStep = (double) fullRange / (width - 1);
		double power10 = (int) Math.floor(Math.log(oneStep) / Math.log(10));
		double pow10 = power10 > 3 ? (oneStep / (Math.pow(10, power10 - 3) * 1024)) : (oneStep / Math.pow(10, power10));

		// Round up to a "nice" interval
		double nice = Math.ceil(pow10);

		long stepVal = power10 <= 3 ? (long) (nice * Math.pow(10, power10))
				: (long) (nice * (Math.pow(10, power10 - 3) * 1024));

		return stepVal;
	}
}
