/*
 * A Named key holding a NodeList of GroupNodes, which expand adds and collapse removes. Equality
 * and hashing go by name, and an unnamed key equals only itself and hashes by identity.
 */
package com.taltarix.ivcore;

import com.taltarix.xcbase.Named;
import com.taltarix.xcbase.NodeList;

class NamedKey implements Named {

	protected NodeList entries = new NodeList();
	private String name;
	
	public NamedKey() {
		super();
	}
	
	/**
	 * Null names sort before set ones, and a non-zero direction flips the sign: null against "a"
	 * gives -1, or 1 when reversed.
	 */
	public int compareName(Named keyB, int direction) {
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
	 * A key with no name matches only itself.
	 */
	public boolean matchesName(Named keyB) {
		return (null == name) ? this == keyB : name.equals(keyB.getName());
	}
	
	public int hashCode() {
		int result = 0;
		if (null == name)
			return super.hashCode();
		else
			result = name.hashCode();
		return result;
	}
	
	public boolean equals(Object keyB) {
		if (keyB instanceof Named) {
			return matchesName((Named) keyB);
		} else
			return false;
	}

	public String getName() {
		return name;
	}

	public int expand(GroupNode arg) {
		return entries.insert(arg);
	}

	public int collapse(GroupNode arg) {
		return entries.remove(arg);
	}

	public int size() {
		return entries.size();
	}

}
