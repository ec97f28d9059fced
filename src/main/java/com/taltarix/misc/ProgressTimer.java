package com.taltarix.misc;

/**
 * 	Reports the elapsed fraction of a duration, capped at 1.0. No built in support for updating
 *	clients. The client will create this class and poll it via the getProgress() method
 */
public class ProgressTimer {

	/**
	 * All state is static, so every instance shares one timer, and constructing another resets it.
	 */
	static boolean running = false;
	static long startTime = 0;
	static long pausedAt = 0;
	static long duration = 0;

	public ProgressTimer(long durationMiliseconds) {
		duration = durationMiliseconds;
		startTime = 0;
		pausedAt = 0;
	}

	public static void start(){
		running = true;
		startTime = System.currentTimeMillis();
	}

	public static double getProgress() {
		long now = System.currentTimeMillis();
		// Example: 2500 ms elapsed of 10000 ms gives 0.25. Before start(), startTime is 0, so the
		// result caps at 1.0.
		double progress = (now - startTime) / (double) duration;
		if (progress>1.0) {
			progress = 1.0;
		}
		return progress;
	}
}
