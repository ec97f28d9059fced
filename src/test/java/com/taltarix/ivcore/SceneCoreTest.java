/*
 * Tests in the scene core: equality of unnamed items is by identity. Renderer's busy flag and
 * Animator's in-progress flag do not stay set after a refresh that throws. A listener added while
 * the animator thread parks wakes that thread. Viewport.restore brings back the saved tilt and
 * radius. Both flags are static, so they are shared by all tests in the run.
 */
package com.taltarix.ivcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taltarix.ivgl.Plotter;
import com.taltarix.matrix.Vector4;

import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.After;
import org.junit.Test;

/** Scene core: names, the renderer's busy flag, the animator's parking and the viewport's view. */
public class SceneCoreTest {

	/**
	 * The flags are static, so a test that stops halfway would leave them set for the next test;
	 * clearing them after each test keeps the tests apart.
	 */
	@After
	public void clearFlags() {
		Renderer.setBusy(false);
		Animator.setInProgress(false, "test");
	}

	/**
	 * Every test that needs a viewport gets the same fixed one from here, with the one 800 by 500
	 * rectangle given for both rectangle arguments.
	 */
	private static Viewport viewport(Plotter p) {
		Rectangle r = new Rectangle(0, 0, 800, 500);
		return new Viewport(p, 450, 1., 1000000., 1.6, 0, new Vector4(0, 100, 1000, 1),
				new Vector4(0, 0, 0, 1), r, r);
	}

	@Test
	public void unnamedItemsAreEqualOnlyToThemselves() {
		GroupNode group = new GroupNode();
		NamedContainer container = new NamedContainer();
		Transformer transformer = new Transformer();
		// Equality must still be reflexive.
		assertTrue(group.equals(group) && container.equals(container) && transformer.equals(transformer));
		// A fresh item is a different object, so it is never equal, even when it has a name.
		assertFalse(group.equals(new GroupNode()));
		assertFalse(group.equals(new GroupNode("a")));
		assertFalse(container.equals(new NamedContainer()));
		assertFalse(transformer.equals(new Transformer()));
		assertFalse(new NamedKey().equals(new NamedKey()) || new NamedNode().equals(new NamedNode()));
	}

	@Test
	public void refreshWithoutSceneOrAfterAThrowLeavesLaterRefreshesRunning() {
		Plotter p = new Plotter(new JPanel());
		Renderer r = p.getRenderer();
		// invalidate before any scene is set must return without leaving the busy flag set.
		r.invalidate("before setScene");
		assertFalse(Renderer.isBusy());

		// A viewport but no stack target: the refresh fails, and the next one must still run.
		r.setScene(new Animator(new FrameTimer(), r));
		r.setViewport(viewport(p));
		// The refresh may throw. The assertion after it fails if refresh sets busy and then throws
		// without clearing it.
		try {
			r.refresh("no target");
		} catch (RuntimeException expected) {
		}
		assertFalse(Renderer.isBusy());
	}

	@Test
	public void aListenerAddedWhileTheThreadParksWakesIt() throws Exception {
		// A one-element array lets the lambdas reach an animator that is built after the renderer.
		final Animator[] animator = new Animator[1];
		final ViewListener listener = new Transformer();
		// Another thread adds a listener after suspend found the list empty, before the wait.
		Renderer r = new Renderer(null) {
			// Joining the adder means the listener is already in the list when refresh returns to
			// the parking code.
			public synchronized void refresh(String methodName) {
				Thread adder = new Thread(() -> animator[0].add(listener));
				adder.start();
				try {
					adder.join();
				} catch (InterruptedException e) {
				}
			}
		};
		animator[0] = new Animator(new FrameTimer(), r);
		Thread parked = new Thread(() -> animator[0].remove(listener));
		// The renderer is given the thread that will park before that thread starts.
		r.setThread(parked);
		parked.start();
		// A thread still alive after 3 seconds counts as hung; the interrupt and the second join
		// end it in either case.
		parked.join(3000);
		boolean hung = parked.isAlive();
		parked.interrupt();
		parked.join();
		assertFalse("suspend waits although a listener is queued", hung);
	}

	@Test
	public void viewportRestoresTiltAndRadiusOfTheSavedView() {
		Plotter p = new Plotter(new JPanel());
		Viewport v = viewport(p);
		// Tilt must come back exactly, while radius may differ by up to 1e-9.
		double tilt = v.tiltAngle, radius = v.radius;
		v.setView(new Vector4(0, 500, 300, 1), new Vector4(0, 0, 0, 1), 0);
		v.restore();
		assertEquals(tilt, v.tiltAngle, 0);
		assertEquals(radius, v.radius, 1e-9);
	}
}
