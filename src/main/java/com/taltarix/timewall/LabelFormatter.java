package com.taltarix.timewall;

import com.taltarix.xcbase.NodeList;

abstract class LabelFormatter extends CardTimeProvider {
	public LabelFormatter() {}
	/**
	 * Subclasses build their labels from the cards and give the text of the label at a position.
	 */
	public abstract String formatLabel(int position);
	public abstract void updateLabels(NodeList cardList, int valueIndex, int pixelRange, String caption);
}
