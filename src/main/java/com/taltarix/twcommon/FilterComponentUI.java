package com.taltarix.twcommon;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The base class for all Filter UIs
 */
public abstract class FilterComponentUI
{
	private final static boolean debugLayout = false;
	private JPanel panel = null; //the full panel, includes titleboarder
	/**
	 * Duplicates are allowed: a listener added twice is called twice, and remove drops only the
	 * first occurrence.
	 */
	private ArrayList changeListeners = new ArrayList(1);

	protected JPanel containerPanel; //all the contents of the panel contained here
	protected TitledBorder titleBorder = null;
	protected Filter theModelFilter = null;
	protected String labelText = null;

	/**
	 * Construct a Filter component, stuctured like this:
	 * <PRE>
	 * 
	 * |--------------------------------|
	 * |	name							|
	 * |--------------------------------|
	 * | 		---------------------	|
	 * | 		|		Content		|	|
	 * | 		--------------------- 	|
	 * |				Border 			|
	 * |--------------------------------|
	 * 			Title Border
	 *    
	 * </PRE>
	 */
	protected FilterComponentUI()
	{
		panel = new JPanel();
		containerPanel = new JPanel();

		// The title stays empty until setLabelText is called.
		titleBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "");
		
		containerPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		panel.setBorder(titleBorder);
		panel.add(containerPanel);

	}

	/**
	 * set the text of the label to displayed
	 * @param labelText text of the label
	 */
	public void setLabelText(String labelText)
	{
		this.labelText = labelText;
		// Pads the text with one space on each side, e.g. "Year" is drawn as " Year ".
		titleBorder.setTitle(" " + labelText + " ");
	}

	/**
	 * Return the whole panel
	 * @return JPanel ref to the panel
	 */
	public JPanel getPanel()
	{
		return panel;
	}

	/**
	 * Return the container,just the content panel. 
	 * @return JPanel sub container
	 */
	protected JPanel getContainer()
	{
		return containerPanel;
	}

	/**
	 * set the preffered size of contents in the container.
	 * @param size
	 */
	protected void setSize(Dimension size)
	{
		containerPanel.setPreferredSize(size);
		containerPanel.setMinimumSize(size);
		containerPanel.setMaximumSize(size);

		// extra room for the title border and the empty border
		Dimension panelSize = new Dimension(size.width + 20, size.height + 16 + 16);
		panel.setMinimumSize(panelSize);
		// Minimum, maximum and preferred sizes are all the same, so layout managers cannot stretch
		// or shrink the panel.
		panel.setMaximumSize(panel.getMinimumSize());
		panel.setPreferredSize(panel.getMaximumSize());
	}

	/**
	 * set the filter that this UI thinks it's representing
	 * @param modelFilter 
	 */
	public void setFilterModel(Filter modelFilter)
	{
		this.theModelFilter = modelFilter;
	}

	/**
	 * get the filter that this UI thinks it's representing
	 * @return Filter the filter
	 */
	public Filter getFilterModel()
	{
		return this.theModelFilter;
	}

	/**
	 * Add a listener to listen when the state has changed
	 * @param cl
	 */
	public void addChangeListener(ChangeListener cl)
	{
		changeListeners.add(cl);
	}

	/**
	 * remove the the listener
	 * @param cl the listener to remove
	 */
	public void removeChangeListener(ChangeListener cl)
	{
		changeListeners.remove(cl);
	}

	/**
	 * Method stateChanged.
	 * Notify all the listeners that something has changed
	 */
	public void stateChanged()
	{
		ChangeEvent ce = new ChangeEvent(this);
		// Listeners are called in the order they were added, and all of them get the same event
		// instance.
		for (int i = 0; i < changeListeners.size(); i++)
		{
			ChangeListener cl = (ChangeListener) changeListeners.get(i);
			cl.stateChanged(ce);
		}

	}
}
