package com.taltarix.timewall;

import com.taltarix.ivcore.MouseController;
import com.taltarix.misc.Tally;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

// ===========================================================================
class MouseMotionTracker extends MouseMotionAdapter
// ---------------------------------------------------------------------------
// track pointer motion
// ===========================================================================
{
private MouseController		controller;
/**
 * One Tally is reused for every event.
 */
private Tally				pointerState = new Tally();
private boolean				armed = false;

public MouseMotionTracker (MouseController mouseListener)
{
	controller = mouseListener;
}

/**
 * Bit 8 marks meta-down (right button) and bit 4 otherwise. count carries x and low carries y, as
 * reported by the event.
 */
public void mouseMoved (MouseEvent e)
{
	pointerState.stamp = 0;
	if ( e.isMetaDown() ) pointerState.stamp |= 8L;		//	right button
		else pointerState.stamp |= 4L;					//	left button
	pointerState.count = e.getX();
	pointerState.low = e.getY();
	controller.mouseOver(pointerState);
}
}
