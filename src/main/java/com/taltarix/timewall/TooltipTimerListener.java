package com.taltarix.timewall;

interface TooltipTimerListener
{
	/**
	 * Receives the event that TooltipTimer.schedule was given.
	 */
	void timerExpired (int event);
}
