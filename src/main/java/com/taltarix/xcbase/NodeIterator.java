package com.taltarix.xcbase;

/**
 * Walks a NodeList with its own position, apart from the list's cursor. first takes a copy of the
 * list, so elements may be removed from the list during the walk. next returns null at the end.
 */
public class NodeIterator {
	private NodeList list;
	private Object[] elements = {};
	private int position = -1;

	public NodeIterator() {
	}

	public NodeIterator(NodeList list) {
		this.list = list;
	}

	public Object first() {
		if (list != null)
			elements = list.items.toArray();
		position = -1;
		return next();
	}

	public Object next() {
		return (++position < elements.length) ? elements[position] : null;
	}
}
