package com.taltarix.ivcore;

import com.taltarix.ivgl.Plotter;
import com.taltarix.misc.ProgressTimer;
import java.awt.Rectangle;

public class Renderer {

	/**
	 * Static, so while one Renderer is refreshing, refresh on every other Renderer returns at
	 * once.
	 */
	private static boolean busy = false;
	private SceneHolder stack;
	private Viewport viewport;
	private Animator scene;
	private Rectangle clipRect;
	private int frameState;
	private Plotter context;
	private boolean flag;
	private Thread thread;

	public Renderer(Plotter context) {
		super();
		this.flag = true;
		stack = new SceneHolder();
		this.context = context;
		viewport = null;
		scene = null;
		frameState = 1;
		flag = true;
		initClip();
		ProgressTimer.start();
	}

	public void setThread(Thread thread) {
		this.thread = thread;
	}

	public Thread getThread() {
		return this.thread;
	}

	public void setStack(RenderPass arg) {
		stack.setTarget(arg);
	}

	public RenderPass getStack() {

		return stack.getTarget();
	}

	public void setViewport(Viewport inViewport) {
		if (null != inViewport) {
			viewport = inViewport;
			viewport.apply();
			viewport.applyBounds();
		}
	}

	public Viewport getViewport() {
		return viewport;
	}

	public void setScene(Animator scene) {
		this.scene = scene;
	}

	public Animator getScene() {
		return scene;
	}

	/**
	 * Ignored until a viewport is set.
	 */
	public void setClip(Rectangle area, Rectangle viewport) {
		if (null != this.viewport)
			this.viewport.setBounds(area, viewport);
	}

	/**
	 * Set quality flag
	 */
	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public NamedKey getRoot() {
		return stack.getTarget().getStack();
	}

	public void invalidate(String methodName) {
		if (Animator.isInProgress())
			return;
		refresh("invalidateVisualization:" + methodName);
	}

	/**
	 * Sleeps 10 ms after flushing. An interrupt is printed and not restored.
	 */
	public void drawFrame(Plotter context) {
		viewport.apply();
		stack.getTarget().refresh(false);
		stack.getTarget().render(context, 0);
		context.flush();
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The check and the set of the shared flag are one step, and the finally clears it on every
	 * exit, a throw included, so later refreshes still run. Nothing is drawn until the scene and
	 * the viewport are set.
	 */
	public synchronized void refresh(String methodName) {
		synchronized (Renderer.class) {
			if(isBusy()) {
				return;
			}
			setBusy(true);
		}
		try {
			// The render thread clears and swaps the plotter's Graphics under this lock, so a frame is
			// drawn whole on one thread.
			synchronized (context) {
				com.taltarix.jogl.Profiler.start("refresh: " + methodName);
				if (null == stack || null == scene) {
					return;
				}
				if (null == viewport) {
					return;
				}
				FrameTimer timer = scene.getScene();
				timer.startSample();

				stack.getTarget().refresh(false);
				viewport.apply();
				// The flag is set by finishSample at the end of each refresh. True gives one pass with
				// flags 4. False gives passes 2 and 3, with overlay on and depth test off between them and
				// both restored afterward.
				if (flag) {
					/* Single pass */
					stack.getTarget().render(context, 4);
					context.flush();
				} else {
					/* Two passes with overlay and depth test toggled in between */
					stack.getTarget().render(context, 2);
					context.flush();

					context.setOverlay(true);
					context.setDepthTest(false);

					stack.getTarget().render(context, 3);

					context.setOverlay(false);
					context.setDepthTest(true);
				}

				timer.finishSample(this);
				com.taltarix.jogl.Profiler.stop(methodName);
			}
		} finally {
			setBusy(false);
		}
	}

	public void redraw() {
		scene.render(context);
	}

	private boolean initClip() {
		clipRect = new Rectangle(0, 0, 0, 0);
		return true;
	}

	public static synchronized void setBusy(boolean b) {
		busy = b;
	}
	
	public static synchronized boolean isBusy() {
		return busy;
	}
}
