package com.taltarix.xcbase;

import java.util.Enumeration;
import java.util.Vector;

/**
 * An ordered list of objects with one cursor. first, next and last move the cursor and return
 * null off either end. Elements are found and removed by identity, since the equals of several
 * element classes is always false or throws.
 */
public class NodeList {
	protected Vector items = new Vector();
	private int cursor = -1;

	public Object first() {
		return moveTo(0);
	}

	public Object next() {
		return moveTo(cursor + 1);
	}

	public Object last() {
		return moveTo(items.size() - 1);
	}

	/**
	 * Inserts before the current element, or at the head when no element is current, and returns
	 * the index. The current element stays current.
	 */
	public int insert(Object o) {
		return insertAt(o, get(cursor) == null ? 0 : cursor);
	}

	public void add(Object o) {
		insertAt(o, items.size());
	}

	/**
	 * Returns the index removed, or -2 when o is not in the list. The element after a removed
	 * current element comes next.
	 */
	public int remove(Object o) {
		int i = locate(o);
		if (i < 0)
			return -2;
		items.remove(i);
		if (i <= cursor)
			cursor--;
		return i;
	}

	public Object find(Object o) {
		return locate(o) < 0 ? null : o;
	}

	public int size() {
		return items.size();
	}

	public Enumeration elements() {
		return items.elements();
	}

	public void clear() {
		items.clear();
		cursor = -1;
	}

	protected int insertAt(Object o, int i) {
		items.insertElementAt(o, i);
		if (i <= cursor)
			cursor++;
		return i;
	}

	Object get(int i) {
		return (i >= 0 && i < items.size()) ? items.get(i) : null;
	}

	private Object moveTo(int i) {
		cursor = i;
		return get(i);
	}

	private int locate(Object o) {
		for (int i = 0; i < items.size(); i++)
			if (items.get(i) == o)
				return i;
		return -1;
	}
}
