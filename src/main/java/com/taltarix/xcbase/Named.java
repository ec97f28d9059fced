package com.taltarix.xcbase;

/**
 * Something with a name.
 */
public interface Named {
	String getName();
}
