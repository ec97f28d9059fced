/*
 * Room whose wall and floor colors come from the data model, falling back to blue for a null sky
 * color and green for a null floor color; applyColors can be called again to restyle it.
 */
package com.taltarix.timewall;

import com.taltarix.ivcore.FrameTimer;
import com.taltarix.ivcore.Room;
import com.taltarix.ivgl.Plotter;
import java.awt.Color;

class SkyFloorView
	extends Room
{
	public SkyFloorView (Plotter g, TimeWallModel dataModel, FrameTimer ft)
	{
		super(g, ft);
		applyColors(dataModel);
	}

	public void applyColors (TimeWallModel dataModel)
	{
		Color		skyColor = dataModel.getSkyColor();

		if ( skyColor == null ) skyColor = Color.blue;
		// Colors are passed as normalized RGBA floats.
		setWallColor(ColorUtil.toRgbComponents(skyColor));

		Color		floorColor = dataModel.getFloorColor();

		if ( floorColor == null ) floorColor = Color.green;
		setFloorColor(ColorUtil.toRgbComponents(floorColor));
	}
}
