/*
 * Shows a filter's values in a multi-select list and passes each selection change to the
 * underlying FilterList. Only the labelled constructor builds the list model, so addItem and
 * addItems need it to have run first.
 */
package com.taltarix.twcommon;

import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class FilterTextListUI extends FilterComponentUI
implements ListSelectionListener
	{
	private DefaultListModel listModel = null;
	private JList list = null;
	private	Object[] selectedItems = null;
		
	public FilterTextListUI() // default Constructor
	{
		super();
	}
	public FilterTextListUI(	String uILabel)
	{
		this();
		setLabelText(uILabel);
		addList();
	}
	
	private void addList()
	{
		listModel = new DefaultListModel();
				
		list = new JList(listModel);

		list.getSelectionModel().addListSelectionListener(this);
		list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		list.setVisibleRowCount(5);
		JScrollPane listScrollPane = new JScrollPane(list);
		listScrollPane.setPreferredSize(new Dimension(200,320));
		containerPanel.add(listScrollPane);
		setSize(new Dimension(200,340));
		
	}
	
	public void addItem(Object item) {		
		listModel.addElement(item);			
	}
	
	public void addItems(Object[]
		items) {			
		for (int  i = 0; i < items.length; i++)
		{
			addItem(items[i]);						
		}			
	}			
	
	public void valueChanged(ListSelectionEvent e)
	{		
		// The filter receives the whole current selection each time, so deselected values drop out
		// of it, and then stateChanged lets listeners re-evaluate.
		selectedItems = list.getSelectedValues();
		((FilterList) theModelFilter).setSelectedList(selectedItems);
		stateChanged();
	}
}
