package com.taltarix.timewall;

import com.taltarix.ivcore.SceneNode;
import java.text.Format;
import java.text.NumberFormat;

// ===========================================================================
class XAxisTicks extends AxisScale
// ---------------------------------------------------------------------------
// compute the tick labels of the x axis
// ===========================================================================
{
public XAxisTicks () 
{
}

public void emitTick (long x, String label, TimeWallRow row)
// ---------------------------------------------------------------------------
// add a value-label pair
// ---------------------------------------------------------------------------
{
	row.addLabel(x, label, row);
}

/**
 * The node's group must be a TimeWallItem, otherwise the cast throws.
 */
public long timeOf (SceneNode n)
{
	return ((TimeWallItem) n.getGroup()).getTime();
}

public long getEnd (SceneNode n)
{
	return ((TimeWallItem) n.getGroup()).getEndTime();
}

/**
 * Returns false without emitting anything when the range is empty or inverted.
 */
public boolean applyRange (long lower, long upper, int size, 
	TimeWallRow xAxis, TimeWallModel data)
// --------------------------------------------------------------------------
//	Emit a tick for every multiple of the step between the lower and upper
//	limits.
// ---------------------------------------------------------------------------
{
	long			range = upper - lower;

	if ( range <= 0 ) return false;

	// A step of at least 1 keeps the loop advancing.
	long			majorStep = Math.max(1, niceStep(range, size));
	long			lowMajor = lower;

	// Rounds up to the first multiple of the step, e.g. lower 7 with step 5 gives 10 and -7 gives -5.
	if ( Math.floorMod(lowMajor, majorStep) != 0 ) lowMajor += majorStep - Math.floorMod(lowMajor, majorStep);

	//	stop when the next step would overflow
	for ( long x = lowMajor; x < upper && x + majorStep > 0 == x >= 0; x += majorStep )
	{
		Format	f = null;

		// Only DefaultTimeWallModel supplies a formatter chosen by the step size. Other models
		// format through xAxisToString.
		if ( data instanceof DefaultTimeWallModel )
		{
			DefaultTimeWallModel		model
				= (DefaultTimeWallModel) data;

			f = model.getXAxisFormatter(majorStep);
		}

		String	s = null;

		if ( f != null )
		{
			// A NumberFormat formats the primitive long. Other formats receive a boxed Long.
			if ( f instanceof NumberFormat )
				s = ((NumberFormat) f).format(x);
			else
				s = f.format(new Long(x));
		}
		else
		{
			s = data.xAxisToString(x);
		}

		emitTick(x, s, xAxis);
	}

	return true;
}
}
