/*
 * Walks a NamedNode's children in enumeration order, casting each to SceneNode; check hasNext
 * before calling next.
 */
package com.taltarix.ivcore;

import java.util.Enumeration;

class ElementIterator {
	private Enumeration elements;

	public ElementIterator(NamedNode node) {
		this.elements = node.enumerateChildren();
	}

	public SceneNode next() {
		return (SceneNode)elements.nextElement();
	}

	public boolean hasNext() {
		return elements.hasMoreElements();
	}
}
