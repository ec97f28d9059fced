/*
 * Adapts a container's child enumeration to hasNext and next, casting each element to SceneNode,
 * so an element of another type fails the cast.
 */
package com.taltarix.ivcore;

import java.util.Enumeration;

public class ChildIterator {

	private Enumeration enumeration;

	public ChildIterator(NamedContainer container) {
		enumeration = container.enumerateChildren();
	}

	public SceneNode next() {
		return (SceneNode) enumeration.nextElement();
	}

	public boolean hasNext() {
		return enumeration.hasMoreElements();
	}

}
