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
 * Bit 8 marks meta-down (right button) and bit 4 otherwise. x and y are carried as
 * reported by the event.
 */
public void mouseMoved (MouseEvent e)
{
	pointerState.flags = 0;
	if ( e.isMetaDown() ) pointerState.flags |= 8L;		//	right button
		else pointerState.flags |= 4L;					//	left button
	pointerState.x = e.getX();
	pointerState.y = e.getY();
	controller.mouseOver(pointerState);
}
}
