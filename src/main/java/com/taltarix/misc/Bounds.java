package com.taltarix.misc;

/**
 * Public mutable fields only: a translation (x, y, z) and a size (width, height, depth).
 */
public class Bounds {
	public double x, y, z, width, height, depth;
}
