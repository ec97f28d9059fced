package com.taltarix.util.gui.mthumb;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;

import javax.swing.JSlider;
import javax.swing.plaf.basic.BasicSliderUI;

/**
 * A horizontal slider with several thumbs. Each thumb has its own value, and the track between a
 * thumb and the one before it is filled with that thumb's fill colour when the client property
 * "JSlider.isFilled" is TRUE. The user drags the thumb nearest the pointer.
 */
public class MThumbSlider extends JSlider
{
	private int[] values;
	private Color[] fillColors;

	public MThumbSlider(int thumbCount)
	{
		super(0, 100);
		values = new int[thumbCount];
		fillColors = new Color[thumbCount];
	}

	public void updateUI()
	{
		setUI(new MThumbSliderUI());
	}

	public int getValueAt(int index)
	{
		return values[index];
	}

	/**
	 * Listeners are told of every change.
	 */
	public void setValueAt(int value, int index)
	{
		values[index] = value;
		fireStateChanged();
		repaint();
	}

	public void setFillColorAt(Color color, int index)
	{
		fillColors[index] = color;
		repaint();
	}

	class MThumbSliderUI extends BasicSliderUI
	{
		private int dragged = -1;

		MThumbSliderUI()
		{
			super(MThumbSlider.this);
		}

		public void paintTrack(Graphics g)
		{
			super.paintTrack(g);
			if (!Boolean.TRUE.equals(slider.getClientProperty("JSlider.isFilled")))
				return;
			for (int i = 0; i < values.length; i++)
			{
				int from = xPositionForValue(i == 0 ? getMinimum() : values[i - 1]);
				if (fillColors[i] != null)
				{
					g.setColor(fillColors[i]);
					g.fillRect(from, trackRect.y + trackRect.height / 2 - 2, xPositionForValue(values[i]) - from, 4);
				}
			}
		}

		public void paintThumb(Graphics g)
		{
			int x = thumbRect.x;
			for (int i = 0; i < values.length; i++)
			{
				thumbRect.x = xPositionForValue(values[i]) - thumbRect.width / 2;
				super.paintThumb(g);
			}
			thumbRect.x = x;
		}

		protected TrackListener createTrackListener(JSlider s)
		{
			return new TrackListener()
			{
				public void mousePressed(MouseEvent e)
				{
					dragged = 0;
					for (int i = 1; i < values.length; i++)
						if (Math.abs(xPositionForValue(values[i]) - e.getX()) <= Math.abs(xPositionForValue(values[dragged]) - e.getX()))
							dragged = i;
					mouseDragged(e);
				}

				public void mouseDragged(MouseEvent e)
				{
					if (dragged >= 0)
						setValueAt(valueForXPosition(e.getX()), dragged);
				}

				public void mouseReleased(MouseEvent e)
				{
					dragged = -1;
				}
			};
		}
	}
}
