package com.taltarix.xcbase;

/**
 * A cursor over one pushed NodeList, held in the header's contents. Each HistoryList keeps its own
 * position; the element moves return null off either end.
 */
public class HistoryList {
	private ListNode header = new ListNode();
	private int position = -1;

	public void push(NodeList list) {
		header.contents = list;
		position = -1;
	}

	public ListNode getHeader() {
		return header;
	}

	/**
	 * Returns the pushed list.
	 */
	public Object current() {
		return header.contents;
	}

	public Object first() {
		return moveTo(0);
	}

	public Object next() {
		return moveTo(position + 1);
	}

	public Object back() {
		return moveTo(position - 1);
	}

	public Object last() {
		return moveTo(header.contents == null ? -1 : ((NodeList) header.contents).size() - 1);
	}

	/**
	 * Returns the element after the current one without moving.
	 */
	public Object forward() {
		return get(position + 1);
	}

	private Object moveTo(int p) {
		position = p;
		return get(p);
	}

	private Object get(int p) {
		return header.contents == null ? null : ((NodeList) header.contents).get(p);
	}
}
