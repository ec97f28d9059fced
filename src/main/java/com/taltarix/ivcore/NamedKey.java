package com.taltarix.ivcore;

import com.taltarix.xcbase.ItemList;
import com.taltarix.xcbase.NamedItem;

class NamedKey implements NamedItem {

	protected ItemList entries = new ItemList();
	private String name;
	
	public NamedKey() {
		super();
	}
	
	/**
	 * A null name sorts before any non-null name. Any nonzero direction reverses the order.
	 */
	public int compareName(NamedItem keyB, int direction) {
		int result = 0;
		if (null != name) {
			if (null != keyB.getName())
				result = name.compareTo(keyB.getName());
			else
				result = 1;
		} else {
			if (null != keyB.getName())
				result = -1;
		}
		if (0 != direction)
			result = -result;
		return result;
	}
	
	/**
	 * Throws NullPointerException when this key has no name, and equals inherits that.
	 */
	public boolean matchesName(NamedItem keyB) {
		return name.equals(keyB.getName());
	}
	
	/**
	 * Unnamed keys fall back to identity hashing.
	 */
	public int hashCode() {
		int result = 0;
		if (null == name)
			return super.hashCode();
		else
			result = name.hashCode();
		return result;
	}
	
	public boolean equals(Object keyB) {
		if (keyB instanceof NamedItem) {
			return matchesName((NamedItem) keyB);
		} else
			return false;
	}

	public String getName() {
		return name;
	}

	public int indexOf(GroupNode arg) {
		return entries.indexOf(arg);
	}

	public int lastIndexOf(GroupNode arg) {
		return entries.lastIndexOf(arg);
	}

	public int size() {
		return entries.size();
	}

}
