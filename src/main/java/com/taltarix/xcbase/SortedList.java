package com.taltarix.xcbase;

import java.util.Comparator;

/**
 * A NodeList kept ascending by its comparator, or else by Sortable.compare. Elements that neither
 * orders keep the order they were inserted in, as do ties.
 */
public class SortedList extends NodeList {
	private Comparator comparator;

	public void setComparator(Comparator comparator) {
		this.comparator = comparator;
	}

	public int insert(Object o) {
		int i = 0;
		while (i < items.size() && compare(o, items.get(i)) >= 0)
			i++;
		return insertAt(o, i);
	}

	/**
	 * Sorts again after the elements' keys have changed, and returns the size.
	 */
	public int resort() {
		items.sort(this::compare);
		return items.size();
	}

	private int compare(Object a, Object b) {
		if (comparator != null)
			return comparator.compare(a, b);
		return (a instanceof Sortable) ? ((Sortable) a).compare((Sortable) b, 0) : 0;
	}
}
