package com.taltarix.xcbase;

/**
 * Something ordered by a key. Direction 0 is ascending and any other value reverses the order.
 */
public interface Sortable {
	int compare(Sortable other, int direction);

	String getKey();
}
