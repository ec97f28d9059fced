/*
 * Turns AWT button presses and releases into Tally records for a MouseController, reusing one
 * Tally for every event. Each handler clears the flags, sets 8 for a meta-down (right) event or 4
 * otherwise, and shifts the coordinates by the container's insets before dispatching.
 */
package com.taltarix.timewall;

import com.taltarix.ivcore.MouseController;
import com.taltarix.ivgl.Plotter;
import com.taltarix.misc.Tally;
import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

// ===========================================================================
class TimeWallMouseHandler extends MouseAdapter
{
	private Container			container;
	private Plotter				canvas;
	private MouseController		controller;
	private Tally				pointerState = new Tally();	//	local nav tally
															//	to send to the controller
	public TimeWallMouseHandler (Plotter g, Container c, MouseController mouseListener)
	{
		canvas = g;
		container = c;
		controller = mouseListener;
	}

	public void mousePressed (MouseEvent e)
	{
		pointerState.flags = 0;
		// Subtracting the insets makes coordinates relative to the drawing area, e.g. x 25 with a
		// left inset of 8 gives 17.
		pointerState.x = e.getX() - container.getInsets().left;
		pointerState.y = e.getY() - container.getInsets().top;
		if ( e.isMetaDown() ) pointerState.flags |= 8L;		//	right button
			else pointerState.flags |= 4L;					//	left button
		// The plotter gets the container's current Graphics before the controller call, so it
		// holds that context while the controller runs.
		canvas.setGraphics(container.getGraphics());
		controller.mouseDown(pointerState);
	}

	public void mouseReleased (MouseEvent e)
	{
		pointerState.flags = 0;
		if ( e.isMetaDown() ) pointerState.flags |= 8L;		//	right button
		else pointerState.flags |= 4L;						//	left button
		pointerState.x = e.getX() - container.getInsets().left;
		pointerState.y = e.getY() - container.getInsets().top;
		// The second click of a double click sends mouseUp first and then doubleClick with the
		// same Tally.
		canvas.setGraphics(container.getGraphics());

		//	dispatch the button release
		controller.mouseUp(pointerState);

		//	dispatch a double click
		if ( e.getClickCount() == 2 )
			controller.doubleClick(pointerState);
	}
}
