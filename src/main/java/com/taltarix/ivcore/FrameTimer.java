/*
 * Times frames and refresh samples. endFrame averages frame durations over short windows into
 * avgFrameMs, which computeRatio reads. startSample and finishSample bracket one refresh and tell
 * the Renderer through setFlag whether it stayed under half of budgetMs.
 */
package com.taltarix.ivcore;

public class FrameTimer {
	protected float maxFrameMs;
	protected float avgFrameMs;
	protected float elapsedMs;
	protected float minFps;
	protected int budgetMs;

	protected long startTime;
	protected long endTime;
	protected long lastTime;
	protected long stopTime;
	protected long accumMs;
	protected int sampleCount;
	protected int frameCount;
	
	protected int mode;
	protected float targetFps;
	protected float maxFps;
	protected int level;
	private int windowSize;
	private int defaultMode;
	private int previousMode;
	private boolean forceUpdate;
	private boolean paused;
	private boolean running;
	private String label;
	
	private boolean tracing = false;

	public FrameTimer() {
		super();
		maxFrameMs = 1e2f;
		avgFrameMs = 1e1f;
		elapsedMs = 0;
		minFps = 10;
		startTime = 0;
		endTime = 0;
		lastTime = 0;
		stopTime = 0;
		accumMs = 0;
		sampleCount = 5;
		frameCount = 0;
		if (tracing) {
			mode = 1;
			targetFps = 1e2f;
			maxFps = 2e1f;
			level = 0;
			windowSize = 8;

			defaultMode = 1;
		}
		running = false;
		budgetMs = 4000;
		paused = false;
		label = "";
	}

	public float getMaxFrameMs() {
		return maxFrameMs;
	}

	public float getMinFps() {
		return minFps;
	}

	public float computeRatio (float targetFps, float frameRateSeconds) {
		return targetFps * (avgFrameMs / 1e3f) / frameRateSeconds;
	}

	public void reportWindow() {
	}

	public void startFrame() {
		startTime = System.currentTimeMillis();
	}

	/**
	 * Needs a startFrame first, or a startTime of 0 adds an epoch-sized span. A window closes
	 * after sampleCount frames (5), on forceUpdate, or at once when its first frame exceeds 1.8 ×
	 * maxFrameMs, which is 180 ms. Frames of 10, 12, 8, 10 and 10 ms give an avgFrameMs of 10,
	 * while a single 200 ms first frame sets it to 200.
	 */
	public void endFrame() {
		boolean resized = false;

		endTime = System.currentTimeMillis();
		accumMs = accumMs + (endTime - startTime);
		++frameCount;
		if (forceUpdate
				|| (frameCount >= sampleCount)
				|| ((1 == frameCount) && 
						(accumMs > 1.8 * maxFrameMs))) {
			avgFrameMs = ((float) accumMs) / frameCount;
			if (tracing)
				reportWindow();
			accumMs = 0;
			frameCount = 0;
			forceUpdate = false;
		}
		if (resized)
			resetWindow();
	}

	public void startSample() {
		lastTime = System.currentTimeMillis();
		previousMode = mode;
		mode = defaultMode;
	}

	/**
	 * Restores the mode that startSample saved, so the two calls must pair. With budgetMs at 4000
	 * the line is 2000 ms: a 1500 ms sample sets the flag true, and 2500 ms sets it false.
	 */
	public void finishSample(Renderer display) {
		boolean resized = false;

		mode = previousMode;
		stopTime = System.currentTimeMillis();
		elapsedMs = stopTime - lastTime;
		if (elapsedMs < budgetMs / 2.0f)
			display.setFlag(true);
		else
			display.setFlag(false);

		if (resized)
			resetWindow();
	}

	private void resetWindow() {

	}

}
