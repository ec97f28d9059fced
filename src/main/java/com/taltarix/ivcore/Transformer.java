package com.taltarix.ivcore;

import com.taltarix.matrix.Vector4;
import com.taltarix.xcbase.Named;

/**
 * Blends a Position from start vectors toward target vectors by a factor in 0..1. Translation goes
 * startPos to startPosRef, position goes startRot to startRotRef, and scale goes endPos to endRot.
 */
public class Transformer implements ViewListener, Named {

	protected Position pose = new Position();
	protected Vector4 startPos = new Vector4();
	protected Vector4 startPosRef = new Vector4();
	protected Vector4 startRot = new Vector4();
	protected Vector4 startRotRef = new Vector4();
	protected Vector4 endPos = new Vector4();
	protected Vector4 endRot = new Vector4();
	private String key;
	private Vector4 tmp = new Vector4();

	public Transformer() {
	}

	public Transformer(Position arg) {
		pose = arg;
		if (null != pose) {
			startPosRef.set(pose.getTranslation());
			startPos.set(pose.getTranslation());
			startRotRef.set(pose.getPosition());
			startRot.set(pose.getPosition());
			endRot.set(pose.getScale());
			endPos.set(pose.getScale());
		}
	}

	public void onScale(double arg) {
		// Each blend is start + (target - start) * arg. Start 2, target 6 and arg 0.25 give 3. Arg
		// 0 leaves the start and 1 reaches the target.
		tmp.set(startPos.plus(startPosRef.minus(startPos).scale(arg)));
		pose.setTranslation(tmp);
		tmp.set(startRot.plus(startRotRef.minus(startRot).scale(arg)));
		pose.setPosition(tmp);
		tmp.set(endPos.plus(endRot.minus(endPos).scale(arg)));
		pose.setScale(tmp);
	}

	public void onLayoutChanged(Renderer arg) {
	}

	/**
	 * True when any pair differs, that is, when onScale would move the pose.
	 */
	public boolean isDone() {
		if (startPos.differs(startPosRef))
			return true;
		if (startRot.differs(startRotRef))
			return true;
		if (endPos.differs(endRot))
			return true;
		return false;
	}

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
