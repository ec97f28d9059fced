package com.taltarix.timewall;

import com.taltarix.xcbase.NodeList;

abstract class LabelFormatter extends CardTimeProvider {
	public LabelFormatter() {}
	/**
	 * Subclasses turn an int time into text and draw it at a point.
	 */
	public abstract String formatLabel(int time);
	public abstract void paintLabel(NodeList g, int x, int y, String txt);
}
