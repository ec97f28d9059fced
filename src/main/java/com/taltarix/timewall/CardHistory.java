package com.taltarix.timewall;

import com.taltarix.xcbase.HistoryList;
import com.taltarix.xcbase.NodeList;

/**
 * A navigable history of states.
 */
class CardHistory {
	/**
	 * Entries are cast on the way out, so only TimedItem states may be pushed where the TimedItem
	 * getters are used.
	 */
	private HistoryList stack = new HistoryList();
	
	/**
	 * Construct the history list.
	 */
	public CardHistory() {}

	/**
	 * @return the previous state
	 */
	TimedItem getBackState() {
		return (TimedItem)stack.back();
	}
	
	/**
	 * @return the current state.
	 */
	NodeList getCurrentState() {
		return (NodeList)stack.current();
	}
	
	/**
	 * @return the forward state
	 */
	TimedItem getForwardState() {
		return (TimedItem)stack.forward();
	}
	
	/**
	 * @return the first state in the list
	 */
	TimedItem getFirstState() {
		return (TimedItem)stack.first();
	};	
	
	/** 
	 * Append a state to the history.
	 */
	void push(NodeList state) {
		stack.push(state);
	}
	
	/**
	 * Shares the contents of another history instance.
	 * @param other another history instance
	 */
	void copyFrom(CardHistory other) {
		// Shares rather than copies, so both histories then refer to the same contents object.
		stack.getHeader().contents = other.stack.getHeader().contents;
	}
	
	/**
	 * @return the last state
	 */
	TimedItem getLastState() {
		return (TimedItem)stack.last();
	}
	
	/**
	 * @return the next state
	 */
	TimedItem getNextState() {
		return (TimedItem)stack.next();
	}
}
