/*
 * Callback contract: an implementer receives each Event through accept.
 */
package com.taltarix.ivcore;

public interface Visitor {
	public void accept(Event event);
}
