/*
 * Interpolates a Position for attach animations. Task passes timer progress to onScale, and
 * CompositeNode reads isMoving to decide whether to animate at all.
 */
package com.taltarix.ivcore;

import com.taltarix.matrix.Vector4;
import com.taltarix.xcbase.Named;

/**
 * Blends a Position from start vectors toward end vectors by a factor in 0..1: translation, position
 * and scale each go from their start vector to their end vector.
 */
public class Transformer implements ViewListener, Named {

	protected Position pose = new Position();
	protected Vector4 startTranslation = new Vector4();
	protected Vector4 endTranslation = new Vector4();
	protected Vector4 startRotation = new Vector4();
	protected Vector4 endRotation = new Vector4();
	protected Vector4 startScale = new Vector4();
	protected Vector4 endScale = new Vector4();
	private String key;
	private Vector4 tmp = new Vector4();

	public Transformer() {
	}

	/**
	 * Start and end both come from the current pose, so isMoving stays false until one set
	 * changes. With a null Position the vectors keep their initial values, and onScale would fail
	 * on the null pose.
	 */
	public Transformer(Position arg) {
		pose = arg;
		if (null != pose) {
			endTranslation.set(pose.getTranslation());
			startTranslation.set(pose.getTranslation());
			endRotation.set(pose.getPosition());
			startRotation.set(pose.getPosition());
			endScale.set(pose.getScale());
			startScale.set(pose.getScale());
		}
	}

	/**
	 * Each component is start + (end − start) × arg: a start x of 2, an end x of 6 and an arg of
	 * 0.25 give 3, while arg 0 gives start and arg 1 gives end. tmp is reused for all three
	 * components.
	 */
	public void onScale(double arg) {
		tmp.set(startTranslation.plus(endTranslation.minus(startTranslation).scale(arg)));
		pose.setTranslation(tmp);
		tmp.set(startRotation.plus(endRotation.minus(startRotation).scale(arg)));
		pose.setPosition(tmp);
		tmp.set(startScale.plus(endScale.minus(startScale).scale(arg)));
		pose.setScale(tmp);
	}

	public void onLayoutChanged(Renderer arg) {
	}

	public boolean isMoving() {
		if (startTranslation.differs(endTranslation))
			return true;
		if (startRotation.differs(endRotation))
			return true;
		if (startScale.differs(endScale))
			return true;
		return false;
	}

	/**
	 * Uses the same name ordering and identity fallback as the other Named types, keyed on key.
	 */
	public int compareName(Named keyA, int direction) {
		int result = 0;
		if (null != key) {
			if (null != keyA.getName())
				result = key.compareTo(keyA.getName());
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
		return (null == key) ? this == keyA : key.equals(keyA.getName());
	}

	public int hashCode() {
		int result = 0;
		if (null == key)
			return super.hashCode();
		else
			result = key.hashCode();
		return result;
	}

	public boolean equals(Object keyA) {
		if (keyA instanceof Named) {
			return matchesName((Named) keyA);
		} else
			return false;
	}

	public String getName() {
		return key;
	}
	
}
