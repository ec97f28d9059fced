package com.taltarix.timewall;

import com.taltarix.xcbase.Sortable;

class CountedName implements Sortable {
	private String name;
	private long count;
	private String tooltip = "";

	public CountedName() {
		name = null;
		// A new entry starts with a count of one.
		count = 1;
	}

	/**
	 * Construct the entry with an initial name and count.
	 */
	public CountedName(String name, long count) {
		if (name == null) {
			this.name = null;
		} else {
			this.name = name;
		}
		this.count = count;
	}

	/** @return the contained Name */
	public String getName() {
		return name;
	}

	public String getKey() {
		return name;
	}

	/** @return the current count */
	public long getCount() {
		return count;
	}

	/** Increment the contained Name count. */
	public void increment() {
		count++;
	}

	/** Always reports equal order. */
	public int compare(Sortable n, int extra) {
		// Every entry compares equal, so sorting imposes no order among them.
		return 0;
	}

	public int hashCode() {
		// tooltip never changes after construction, so every entry has the same hash.
		return tooltip.hashCode();
	}

	public boolean equals(Object obj) {
		return false;
	}

	public String getTooltip() {
		return tooltip;
	}
}
