/*
 * Shows a two-thumb slider, from 0 to 100, for a FilterRange model. Moving a thumb turns its
 * position into a fraction from 0.0 to 1.0, hands it to the model as the lower or upper setting,
 * and refreshes the value labels. It then tells the listeners registered through the base class.
 * setFilterModel must be called with a FilterRange before the slider moves or setMax or setMin
 * runs, because each of them casts theModelFilter to FilterRange.
 */
package com.taltarix.twcommon;

import com.taltarix.util.gui.mthumb.MThumbSlider;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.font.TextAttribute;
import java.util.HashMap;

import javax.swing.JLabel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A common UI for FilterRanges
 */
public class FilterRangeUI extends FilterComponentUI
{
	private final static int LOWER = 0;
	private final static int UPPER = 1;

	MThumbSlider mSlider = null;
	private JLabel maxValLabel = null;
	private JLabel minValLabel = null;
	private JLabel currentUpperValLabel = null;
	private JLabel currentLowerValLabel = null;

	/**
	 * Thumb positions are percents. Their starting values, 100 and 0, match the model's default
	 * settings of 1.0 and 0.0, so a new slider covers the full range.
	 */
	private int upperRangeSetting = 100;
	private int lowerRangeSetting = 0;

	/**
	 * Construct the FilterRangeUI object
	 */
	public FilterRangeUI()
	{
		super();
		addSlider();
	}

	/**
	 * Construct the FilterRangeUI object
	 * @param name of the filter
	 */
	public FilterRangeUI(String name)
	{
		this();
		setLabelText(name);
	}

	private void addSlider()
	{
		//1) create the slider
		mSlider = new MThumbSlider(2);

		//2) make the UI work how we want it to
		mSlider.putClientProperty("JSlider.isFilled", Boolean.TRUE);
		mSlider.setFillColorAt(Color.yellow, UPPER);
		mSlider.setValueAt(lowerRangeSetting, LOWER);
		mSlider.setValueAt(upperRangeSetting, UPPER);

		// Forwards slider events to the private overload below, not to the public no-argument
		// stateChanged of the base class.
		mSlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				FilterRangeUI.this.stateChanged(e);
			}
		});
		HashMap attributes = new HashMap(1);
		attributes.put(TextAttribute.FAMILY, "Dialog");
		Font font = new Font(attributes);

		minValLabel = new JLabel();
		minValLabel.setFont(font);
		minValLabel.setHorizontalAlignment(JLabel.LEFT);
		maxValLabel = new JLabel();
		maxValLabel.setFont(font);
		maxValLabel.setHorizontalAlignment(JLabel.RIGHT);

		currentUpperValLabel = new JLabel();
		currentUpperValLabel.setFont(font);
		currentUpperValLabel.setHorizontalAlignment(JLabel.RIGHT);

		currentLowerValLabel = new JLabel();
		currentLowerValLabel.setFont(font);
		currentLowerValLabel.setHorizontalAlignment(JLabel.LEFT);

		// Three rows are laid out. RELATIVE followed by REMAINDER ends a row, so the current lower
		// and upper labels share the first row, the slider has the second row to itself, and the
		// min and max labels share the third.
		GridBagLayout contentsGb = new GridBagLayout();
		GridBagConstraints contentsGbc = new GridBagConstraints();
		containerPanel.setLayout(contentsGb);
		contentsGbc.fill = GridBagConstraints.BOTH;

		contentsGbc.weightx = 1;
		contentsGbc.gridwidth = GridBagConstraints.RELATIVE;
		contentsGb.setConstraints(currentLowerValLabel, contentsGbc);
		containerPanel.add(currentLowerValLabel);

		contentsGbc.gridwidth = GridBagConstraints.REMAINDER;
		contentsGb.setConstraints(currentUpperValLabel, contentsGbc);
		containerPanel.add(currentUpperValLabel);

		contentsGbc.weightx = 1;
		contentsGbc.gridwidth = GridBagConstraints.REMAINDER;
		contentsGb.setConstraints(mSlider, contentsGbc);
		containerPanel.add(mSlider);

		contentsGbc.weightx = 1;
		contentsGbc.gridwidth = GridBagConstraints.RELATIVE;
		contentsGb.setConstraints(minValLabel, contentsGbc);
		containerPanel.add(minValLabel);

		contentsGbc.gridwidth = GridBagConstraints.REMAINDER;
		contentsGb.setConstraints(maxValLabel, contentsGbc);
		containerPanel.add(maxValLabel);

		// The base setSize adds 20 to the width and 32 to the height, so the outer panel becomes
		// 220 by 82.
		setSize(new Dimension(200, 50));
	}

	/**
	 * set max label text
	 * @param max the max object
	 */
	public void setMax(Object max)
	{
		FilterRange frt = (FilterRange) theModelFilter;

		String desc;
		// The model pads its range by one percent. With min 0 and max 100, a full upper setting
		// gives an upper value of 101, which is above max, so the label shows the true maximum of
		// 100 instead.
		if (frt.compare(frt.getCurrentMaxObj(), frt.getMax()) > 0)
		{
			desc = frt.getMaxObjStr();
		}
		else
		{
			desc = frt.getCurrentMaxObjStr();
		}
		maxValLabel.setText(desc + " ");
		currentUpperValLabel.setText(desc);

	}

	/**
	 * set min label text
	 * @param min the min object
	 */
	public void setMin(Object min)
	{
		FilterRange frt = (FilterRange) theModelFilter;

		String desc;
		// This mirrors setMax. With Float values from 0 to 100, a lower setting of 0 gives -1,
		// which is below min, so the label shows 0.
		if (frt.compare(frt.getCurrentMinObj(), frt.getMin()) < 0)
		{
			desc = frt.getMinObjStr();
		}
		else
		{
			desc = frt.getCurrentMinObjStr();
		}
		minValLabel.setText(desc + " ");
		currentLowerValLabel.setText(desc + " ");

	}

	private void stateChanged(ChangeEvent e)
	{
		lowerRangeSetting = mSlider.getValueAt(LOWER);
		upperRangeSetting = mSlider.getValueAt(UPPER);
		FilterRange frt = (FilterRange) theModelFilter;
		// A thumb at 75 becomes a setting of 0.75.
		frt.setUpperRange(upperRangeSetting / 100.0f);
		frt.setLowerRange(lowerRangeSetting / 100.0f);

		String uppr;
		if (frt.compare(frt.getCurrentMaxObj(), frt.getMax()) > 0)
		{
			uppr = frt.getMaxObjStr();
		}
		else
		{
			uppr = frt.getCurrentMaxObjStr();
		}

		String lwr;
		if (frt.compare(frt.getCurrentMinObj(), frt.getMin()) < 0)
		{
			lwr = frt.getMinObjStr();
		}
		else
		{
			lwr = frt.getCurrentMinObjStr();
		}
		if (currentLowerValLabel != null && lwr != null)
		{
			currentLowerValLabel.setText(lwr);
		}
		if (currentUpperValLabel != null && uppr != null)
		{
			currentUpperValLabel.setText(uppr);
		}
		
		// This runs after the model settings are updated, so listeners that apply filters again
		// see the new range.
		stateChanged();
	}
}
