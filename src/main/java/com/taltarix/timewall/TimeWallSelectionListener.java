package com.taltarix.timewall;

import java.util.List;

/** Listen for item selection operations. */
public interface TimeWallSelectionListener {
	/**
	 * Called when the set of selected items changes.
	 * 
	 * @param timeWall the timeline control
	 * @param selectedItems the item identifiers of the current set of selected items.
	 */
	void valueChanged(TimeWall timeWall, List selectedItems);
}
