/*
 * Holds one mutable float factor, which the constructor starts at zero.
 */
package com.taltarix.misc;

public class Scale {
	public float factor;
	public Scale() {
		factor = 0.0f;
	}


}
