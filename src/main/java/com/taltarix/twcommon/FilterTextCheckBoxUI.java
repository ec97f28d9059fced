package com.taltarix.twcommon;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * One checkbox row per distinct toString() of the added objects. The description list and the
 * checkbox list are two parallel JLists, so row i in one always means row i in the other.
 */
public class FilterTextCheckBoxUI extends FilterComponentUI
{
	private static final int MAX_ITEMS_TO_SHOW_BEFORE_SCROLLING = 10;
	private static final int SCROLL_PANE_WIDTH = 200;

	private DefaultListModel listModelDescription = null;

	private DefaultListModel listModelCheckBox = null;

	JList listDescription = null;

	JList listCheckBox = null;

	private JScrollPane scrollPane = null;
	
	//map UIAttributes which are represented via the check boxes in this UI to the Filter Objects
	//that these attributes are rendering
	//map some string (attribute name) to 
	//one or more model objects which are to be filtered on
	//i.e. to an Array of model Objects(Item) 
	private HashMap myItems = null;
	
	//whether the scroll pane is resized as items are added
	private boolean resizeList = true;	

	
	/**
	 * A single JCheckBox instance paints every row, and only its checked state changes per row.
	 * Every value in the checkbox model must therefore be a CheckBoxItem, or the cast fails.
	 */
	private static class CheckBoxRenderer extends JCheckBox
		implements ListCellRenderer
	{
		public CheckBoxRenderer() {
			super();
			setBackground(UIManager.getColor("List.textBackground"));
			setForeground(UIManager.getColor("List.textForeground"));
		}

		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
		{
			CheckBoxItem item = (CheckBoxItem) (value);
			setSelected(item.isChecked());
			return this;
		}
	}
	
	/*
	 * 	class to deal with model objects in the filter Ui and to handle the many to one case
	 * of many model objects mapping to one UIAttribute. So this means that under the given
	 * java application model the same attribute can be expressed by 1 or more actual objects.
	 * 
	 *  */
	private static class Item {
		/**
		 * Holds every object added under the same string key. Toggling the row sets the filter
		 * state of all of them together.
		 */
		private ArrayList modelObjs;
		
		Item(Object o){
			this.modelObjs = new ArrayList();
			this.modelObjs.add(o);
		}
	}

	public FilterTextCheckBoxUI() // default Constructor
	{
		super();
	}
	
		
	
	public FilterTextCheckBoxUI(	String uILabel)
	{
		this();
		setLabelText(uILabel);
		addList();
	}

	
	/**
	 * Both models are filled only by addItem, which appends to each in the same step. That keeps
	 * their indices aligned, and every handler below relies on this.
	 */
	private void addList()
	{
		listModelDescription = new DefaultListModel();
		listModelCheckBox = new DefaultListModel();

		listDescription = new JList(listModelDescription);
		listCheckBox = new JList(listModelCheckBox);
		// Use a CheckBoxRenderer for our listCheckBox
		listCheckBox.setCellRenderer(new CheckBoxRenderer());

		listDescription.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Get index of item clicked
				if (e.getClickCount() != 2)
				{
					return; // for DoubleClick only
				}
				// locationToIndex gives the nearest row, so a click below the last row is out too.
				int index = listDescription.locationToIndex(e.getPoint());
				if (index < 0 || !listDescription.getCellBounds(index, index).contains(e.getPoint()))
				{
					return; // Out of Bounds Click
				}
				//Toggle Selection
				CheckBoxItem item =	(CheckBoxItem) listCheckBox.getModel().getElementAt(index);
				item.setChecked(!item.isChecked());
				listCheckBox.repaint();
				
				updatePWallState(item);
				stateChanged();
				
			}
		});
		
		listDescription.addKeyListener( new	java.awt.event.KeyListener(){

			public void keyPressed(KeyEvent e)
			{
				
				if(e.getKeyCode() == KeyEvent.VK_SPACE){
					
					// Each selected row is flipped on its own, so a mixed selection stays mixed.
					// stateChanged fires once per row, not once per key press.
					int[] indices = listDescription.getSelectedIndices();
					int len = indices.length;
					for(int i=0; i<len; i++){
					CheckBoxItem
					item =	(CheckBoxItem)
					listCheckBox.getModel().getElementAt(indices[i]);
					item.setChecked(!item.isChecked());
					listCheckBox.repaint();
					updatePWallState(item);
					stateChanged();
					}
				
				}
				
			}

			public void keyReleased(KeyEvent e)
			{}
			
			public void keyTyped(KeyEvent e)
			{}
		});

		listCheckBox.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				// Get index of item clicked
				int index = listCheckBox.locationToIndex(e.getPoint());
				if (index < 0 || !listCheckBox.getCellBounds(index, index).contains(e.getPoint()))
				{
					return; // Out of Bounds Click
				}
				//Toggle Check
				CheckBoxItem
					item =
					(CheckBoxItem) listCheckBox.getModel().getElementAt(index);
				// The clicked row is toggled first, and its new state is then copied to every
				// selected row. The clicked row is revisited in the loop and set to the same
				// value, so its filter objects get updated twice.
				item.setChecked(!item.isChecked());
				boolean nowSelected = item.isChecked();
				updatePWallState(item);

				//Try to get entire selection range(may not be a continuous range)
				//from the listDescription.
				//If the toggled item is selected, we change all items in the
				//selection range to the new state nowSelected of the toggled item.
				//i.e. I set the state of the toggled item and then set all other
				// selected items to the same state.

				if (listDescription.isSelectedIndex(index))
				{

					int minIndex = listDescription.getMinSelectionIndex();
					int maxIndex = listDescription.getMaxSelectionIndex();
					// Assert minIndex <= maxIndex
					for (int i = minIndex; i <= maxIndex; i++)
					{
						if (listDescription.isSelectedIndex(i))
						{
							item =
								(CheckBoxItem)
									listCheckBox.getModel().getElementAt(i);
							item.setChecked(nowSelected);
							updatePWallState(item);
						}
					}

				}
				else
				{
					/*
					 * If I toggling an unselected item then set
					 * the new selection to be this item and leave the clicks effects
					 * at that single item 
					 */
					listDescription.setSelectedIndex(index);
				}
				stateChanged();
				listCheckBox.repaint();
			}
		});

		// lock the two lists together to scroll in synch.
		listDescription.setFixedCellHeight(20);
		
		// The checkbox column must use the same 20 px row height as the descriptions so the row
		// header lines up with the viewport.
		listCheckBox.setFixedCellHeight(
			listDescription.getFixedCellHeight());
		
		listCheckBox.setFixedCellWidth(20); //check boxes

		scrollPane = new JScrollPane();
		scrollPane.setRowHeaderView(listCheckBox);
		scrollPane.setViewportView(listDescription);
		// There is no vertical scrollbar. Instead addItem grows the pane through resizeScroller,
		// one row at a time.
		scrollPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_NEVER);
		// Starts one row (20 px) high, before any items exist.
		scrollPane.setPreferredSize(
			new Dimension(SCROLL_PANE_WIDTH, listDescription.getFixedCellHeight()));

		containerPanel.add(scrollPane);
	}
	
	

	
	private void resizeScroller(int listHeight){
		// Adds 15 px of padding to the pane and 12 px more to the component. For example, 3 rows
		// give a 60 px list, a 200x75 pane and a 200x87 component.
		Dimension scrollDim = new Dimension(SCROLL_PANE_WIDTH, listHeight + 15);
		scrollPane.setPreferredSize(scrollDim);
		scrollPane.setMinimumSize(scrollDim);
		
		setSize(new Dimension(scrollDim.width, scrollDim.height + 12));
	}
	
	
	
	/*
	 * This method needs to build up the state which maps the check boxes (UIAttribtes) and
	 * the filter objects for the services provided by this UI.
	 *  */
	public void addItem(Object o){
		
		// Rows are keyed by toString(), so distinct objects with equal strings share one row. A
		// null argument throws here. The label constructor must have run addList first, or the
		// list models are still null.
		String s = o.toString();
		
		if (myItems == null){
			myItems = new HashMap();
		}
		Item i = (Item) myItems.get(s);
		
		if ( i != null){
			i.modelObjs.add(o);
			return;
		}
		
		listModelDescription.addElement(s);
		// New rows start checked.
		CheckBoxItem item = new CheckBoxItem(s, true);
		listModelCheckBox.addElement(item);
		i = new Item(o);
		myItems.put(s,i);
		//resize the scroller
		if(resizeList){
			// Height counts distinct rows only. For example, 4 keys give 4 * 20 = 80 px.
			int height  =myItems.size() * listDescription.getFixedCellHeight(); 
			resizeScroller(height);
		}
	}
	
	/*
	 * adds the items in sorted order
	 *  */
	public void addItems(Object[]
		items) {	
		// The TreeSet sorts by natural ordering, so all elements must be mutually Comparable.
		// Elements that compare equal are dropped before they reach addItem.
		TreeSet sortedItems = new TreeSet();
		for (int  i = 0; i < items.length; i++)
		{
			sortedItems.add(items[i]);
		}		
				
		for(Iterator it = sortedItems.iterator(); it.hasNext(); ) {
			Object item = it.next();			
			addItem(item);	
		}			
	}
	
	/**inspect Item
	 * See what state (i.e. checked or unchecked) it has.
	 * Get the set of objects (if any) which it represents
	 *  and update the state of overall filter so that 
	 *  the applyFilter method
	 * will return true for these values or not.
	 * 
	 * 
	 **/
	final void updatePWallState(CheckBoxItem item)
	{
		// theModelFilter must be a FilterList. The item name is always a key in myItems, because
		// CheckBoxItems are created only in addItem under that same key.
		boolean checked = item.isChecked();
		String UIAttribute = item.getName();
		//get the objects this value will represent
		//NB, there may be many
		FilterList f = (FilterList) theModelFilter;
		Item model = (Item) myItems.get(UIAttribute);
		
		
		int size = model.modelObjs.size();
		//this is the many sets one map between attribute and model object which we
		//want to represent in the FilterList
		for (int j = 0; j < size; j++){
			Object item2set = model.modelObjs.get(j); 
		f.setSelectedItem(item2set, checked);
		}
	}
	
	
	
	
	/**
	 * helper class to be used ONLY in the context of the class
	 */
	static class CheckBoxItem
	{
		private boolean isChecked;
		String name;

		CheckBoxItem(String descr, boolean checked)
		{
			name = descr;
			isChecked = checked;
		}

		boolean isChecked()
		{
			return isChecked;
		}

		void setChecked(boolean checked)
		{
			isChecked = checked;
		}
		
		String getName(){
			return name;
		}
	}

	
}
