package com.taltarix.xcbase;

/**
 * The header of a HistoryList: contents is the list it walks.
 */
public class ListNode {
	public Object contents;
}
