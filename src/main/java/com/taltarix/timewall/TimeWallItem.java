package com.taltarix.timewall;

import com.taltarix.ivcore.GroupNode;
import com.taltarix.ivcore.SceneNode;
import com.taltarix.misc.Tally;

import java.awt.Color;

/**
 * A single card item on the timeline.
 */
class TimeWallItem extends GroupNode {
	private long time;
	/**
	 * Long.MIN_VALUE marks an unset end, and getEndTime then falls back to the start time.
	 */
	private long endOverride = Long.MIN_VALUE;
	private String kind;
	private Object data;
	private Color color;
	private boolean visible = true;
	/** The part of the Id after the . */
	private String suffix;
	/** The card id */
	private String prefix;
	/** Additional information about the card */
	private String extra;
	/** Sort key derived from the card id */
	private long sortKey;

	/**
	 * Constructs a card with a particular id, start time, group and color.
	 * 
	 * @param cardId
	 *            the card id
	 * @param start
	 *            the start time
	 * @param groupName the name appended to the id after a dot
	 * @param fileName the kind of the card
	 * @param color the card color
	 */
	public TimeWallItem(String cardId, long start, String groupName, String fileName, Color color) {
		// The node name joins cardId and groupName with a dot, e.g. "A7" and "x" give "A7.x".
		// toString returns only cardId.
		super(cardId + "." + groupName);
		this.color = color;

		this.prefix = cardId;
		this.time = start;
		// The key is the String.compareTo result against "L", e.g. "A" gives -11, "M" gives 1 and
		// "L9" gives 1.
		this.sortKey = cardId.compareTo("L");
		this.kind = fileName;
		this.extra = null;
		this.suffix = groupName;
	}

	String getSuffix() {
		return suffix;
	}

	Color getColor() {
		return color;
	}

	/**
	 * Axis 1 gives the start time and axis 2 the sort key. Any other id gives 0. The int casts
	 * keep only the low 32 bits.
	 */
	public int valueFor(int axisId) {
		int val = 0;
		switch (axisId) {
		case 1:
			val = (int) time;
			break;
		case 2:
			val = (int) sortKey;
			break;
		}
		return val;
	}

	/**
	 * Display the timeline icon item.
	 * 
	 * @param instance
	 *            the scene node to update, may be null
	 * @param t
	 *            the values passed to the scene node
	 */
	public void activate(SceneNode instance, Tally t) {
		if(instance != null) {
			instance.dispatchEvent(t);
		}
	}

	public void setData(Object data) {
		this.data = data;
	}

	public Object getData() {
		return data;
	}

	public long getTime() {
		return time;
	}
	
	public String toString() {
		return prefix;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void setEndTime(long endTime) {
		this.endOverride = endTime;
	}

	public long getEndTime() {
		return endOverride == Long.MIN_VALUE ? time : endOverride;
	}
}
