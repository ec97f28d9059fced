/*
 * Drives a timed animation. onStart enters the task into the renderer's Animator and starts its
 * timer, and each onLayoutChanged passes progress to listeners such as a Transformer. On
 * completion, the ActionHandler receives the stored data object.
 */
package com.taltarix.ivcore;

import com.taltarix.misc.ProgressTimer;
import com.taltarix.xcbase.Named;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A timed step. Each layout change forwards the timer's progress to the listeners until
 * progress reaches 1. Then the handler runs, the parent starts and the task leaves the Animator.
 */
public class Task implements ViewListener, Named {

	ProgressTimer timer;
	protected Task parent;
	ActionHandler handler;
	Object data;
	double progress;

	Vector listeners = new Vector();
	private Animator state;
	private String name;

	public Task(ProgressTimer timer, Task parent, ActionHandler handler, Object data) {
		this.timer = timer;
		this.parent = parent;
		this.data = data;
		this.handler = handler;
		this.progress = 0;
	}

	/**
	 * Unnamed tasks sort before named ones, and a non-zero direction reverses the order; equality
	 * and hashing use the name and fall back to identity when it is null.
	 */
	public int compareName(Named keyA, int direction) {
		int result = 0;
		if (null != name) {
			if (null != keyA.getName())
				result = name.compareTo(keyA.getName());
			else
				result = 1;
		} else {
			if (null != keyA.getName())
				result = -1;
		}
		if (0 != direction)
			result = -result;
		return result;
	}

	public boolean matchesName(Named keyA) {
		return (null == name) ? this == keyA : name.equals(keyA.getName());
	}

	public boolean equals(Object keyA) {
		if (keyA instanceof Named) {
			return matchesName((Named) keyA);
		} else
			return false;
	}

	public int hashCode() {
		int result = 0;
		if (null == name)
			return super.hashCode();
		else
			result = name.hashCode();
		return result;
	}

	public String getName() {
		return name;
	}

	/**
	 * Without an Animator, the task is not added and its timer is not started.
	 */
	public void onStart(Renderer screen) {
		state = screen.getScene();
		progress = 0;
		if (null != state) {
			state.add(this);
			timer.start();
		}
	}

	public void onScale(double scale) {
	}

	/**
	 * Completion is tested against the progress stored by the previous call, so the finishing work
	 * runs one layout change after the timer reaches 1; a stored 0.9995 is within 0.001 and
	 * completes. The completing call sends no further onScale.
	 */
	public void onLayoutChanged(Renderer screen) {
		ViewListener currentListener;
		Enumeration iter;

		state = screen.getScene();
		if (Math.abs(progress - 1) < 0.001) {
			if (null != handler)
				handler.handle(data);
			if (null != state) {
				if (null != parent)
					parent.onStart(screen);
				listeners.removeAllElements();
				state.remove(this);
			}
		} else {
			iter = listeners.elements();
			if (iter.hasMoreElements())
				currentListener = (ViewListener) iter.nextElement();
			else
				currentListener = null;
			progress = timer.getProgress();
			while (null != currentListener) {
				currentListener.onScale(progress);
				if (iter.hasMoreElements())
					currentListener = (ViewListener) iter.nextElement();
				else
					currentListener = null;
			}
		}
	}

	public void addListener(ViewListener inListener) {
		listeners.addElement(inListener);
	}

}
