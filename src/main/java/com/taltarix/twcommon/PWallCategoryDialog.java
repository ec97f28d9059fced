/*
 * Lets the user choose which categories appear on the time wall's Y axis, using a check box column
 * beside a name column, built from a list of check box menu items. Clicks and the space key change
 * only the dialog's own check box items; nothing reaches the wall until Apply, or OK, which hides
 * the dialog and then triggers Apply. Apply walks the rows in order, removing unchecked names from
 * the model's Y axis values, inserting newly checked ones and copying each changed state back to
 * the matching menu item. Rows, check box items and yValues are matched by index throughout.
 */
package com.taltarix.twcommon;

import com.taltarix.timewall.DefaultTimeWallModel;
import com.taltarix.timewall.TimeWall;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.UIManager;

/**
 * This class provides the user interface to allow the user to select time 
 * wall categories to be displayed through the menu
 */
public class PWallCategoryDialog extends JDialog
	implements ActionListener, MouseListener, KeyListener
{
	private Container contentPane;
	private Frame twFrame;
	private TimeWall tw;

	/**
	 * Each element is cast to JCheckBoxMenuItem; row i of both lists is built from element i, and
	 * Apply writes states back by the same index, so the rows and this list must stay in the same
	 * order.
	 */
	private List yValues;
	
	private final int
		CATEGORY_SCROLL_PANE_WIDTH= 200, CATEGORY_SCROLL_PANE_HEIGHT = 250;
		
	private JList listDescription, listCheckBox;
	
	private JButton okButton, cancelButton, applyButton;
	
	private JScrollPane categoryList;
	/**
	 * The dialog is built and shown from the constructor; for a modal dialog setVisible blocks, so
	 * the constructor returns only after the dialog is hidden.
	 */
	public PWallCategoryDialog(Frame frame, String title, boolean modal,
		TimeWall tw, List yValues)
	{
		super (frame, title, modal);
		this.twFrame = frame;
		this.tw = tw;
		this.yValues = yValues;
		
		init();		
		setVisible(true);
	}
	
	private void init(){
		contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(new JLabel("Categories: "), BorderLayout.NORTH);
		setUpCategoryList();
		setUpButtons();
	}
	
	

	private void setUpButtons()
	{	
		JPanel buttonPanel = new JPanel(new FlowLayout());
		
		okButton = new JButton("OK");
		cancelButton = new JButton("Cancel");
		applyButton = new JButton("Apply");
		
		okButton.addActionListener(this);
		cancelButton.addActionListener(this);
		applyButton.addActionListener(this);
		
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		buttonPanel.add(applyButton);
		
		contentPane.add(buttonPanel, BorderLayout.SOUTH);	
	}

	private void setUpCategoryList()
	{
		List modelObjs = yValues;//JCheckBoxMenuItem objs
		DefaultListModel listModelDescription = new DefaultListModel();
		DefaultListModel listModelCheckBox = new  DefaultListModel();

		for (int i = 0; i < modelObjs.size(); i++)
		{
			JCheckBoxMenuItem item = (JCheckBoxMenuItem) modelObjs.get(i);
			listModelDescription.addElement(item.getText());
			listModelCheckBox.addElement( new CategoryCheckBoxItem(item.getText(), item.getState()));
		}
	
		listDescription = new JList(listModelDescription);
		listCheckBox = new JList(listModelCheckBox);
		// Use a CheckBoxRenderer for our listCheckBox
		listCheckBox.setCellRenderer(new CategoryCheckBoxRenderer(this));

		listDescription.addMouseListener(this);
		listCheckBox.addMouseListener(this);
		listDescription.addKeyListener(this);

		//lock the two lists together to scroll in synch.
		listDescription.setFixedCellHeight(20);
		// An equal fixed row height on both lists keeps each check box level with its name, since
		// the check box list is the scroll pane's row header and scrolls with the name list in the
		// viewport.
		listCheckBox.setFixedCellHeight(listDescription.getFixedCellHeight());
		listCheckBox.setFixedCellWidth(20);
		
		

		categoryList = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		categoryList.setRowHeaderView(listCheckBox);
		categoryList.setViewportView(listDescription);
		categoryList.setPreferredSize(new Dimension (CATEGORY_SCROLL_PANE_WIDTH,
			CATEGORY_SCROLL_PANE_HEIGHT));
		
			
		contentPane.add(categoryList, BorderLayout.CENTER);
		
	}

	/**
	 * Centers on the owner frame, which must be showing for getLocationOnScreen; a dialog larger
	 * than the frame in one dimension is aligned to the frame's edge in that dimension instead.
	 * Example: a frame at (100,50) sized 800x600 and a 200x300 dialog give x=100+300=400 and
	 * y=50+150=200.
	 */
	public void centerDialog() 
	{ 
		Point p = twFrame.getLocationOnScreen();				
		Dimension d = twFrame.getSize();
		Dimension me = getSize();
		int x, y;
		if(d.width > me.width)
			x = ((d.width - me.width)/2) + p.x;
		else 
			x = p.x;
		
		if(d.height > me.height)
			y = ((d.height - me.height)/2) + p.y;
		else 
			y = p.y;
		
		setLocation(x,y);		

	}
	
	public void setVisible(boolean b){		
		if(b == true){					
			// pack comes before centerDialog so that getSize returns the laid-out size the
			// centering needs.
			pack();
			centerDialog();																				
		}		
		super.setVisible(b);
	}

	public boolean isTimeWallYAxisValuesEmpty(){
		if((tw.getDataModel().getYAxisValues() == null) ||
			(tw.getDataModel().getYAxisValues().size() == 0)) return true;
		else return false;
	
	}

	
	
	public void actionPerformed(ActionEvent evt) // called by actionListener on button clicks
	{		
		if(evt.getSource() == applyButton){
			// index counts the checked rows handled so far, which are all on the axis after this
			// pass, and a newly checked name is inserted at that position so it follows the
			// checked names above it. Example: rows A checked, B newly checked, C checked, with
			// axis [A, C]: A makes index 1, B is inserted at 1 giving [A, B, C] and index 2, C
			// makes index 3. Unchecked rows that are absent from the axis change nothing.
			int 
				controlSize = listCheckBox.getModel().getSize(),
				index = 0;					
			List yAxisValues = tw.getDataModel().getYAxisValues();
			
			for (int i = 0 ; i < controlSize; i++) {
				CategoryCheckBoxItem categoryControl = 
					(CategoryCheckBoxItem)(listCheckBox.getModel().getElementAt(i));			
				
				if (!categoryControl.isChecked() && yAxisValues.contains(categoryControl.getName()) ) {
					((DefaultTimeWallModel)tw.getDataModel()).removeYAxisValue(categoryControl.getName());			
					
					// The local yAxisValues is updated as well, so the contains checks for later
					// rows see this change.
					yAxisValues.remove(categoryControl.getName());
					((JCheckBoxMenuItem)(yValues.get(i))).setState(categoryControl.isChecked());
				} else if (categoryControl.isChecked() && !yAxisValues.contains(categoryControl.getName())){				
					((DefaultTimeWallModel)tw.getDataModel()).addYAxisValue(index, categoryControl.getName());
					
					yAxisValues.add(index, categoryControl.getName());					
					((JCheckBoxMenuItem)(yValues.get(i))).setState(categoryControl.isChecked());					
					index ++;
					
				} else if (categoryControl.isChecked() && yAxisValues.contains(categoryControl.getName())){				
					index ++;
				}			
			}
		}
		
		if(evt.getSource() == cancelButton){
			// Cancel only hides the dialog; the edited check states stay in the list models and
			// appear again if the dialog is shown again.
			setVisible(false);
		}
		
		if(evt.getSource() == okButton){
			setVisible(false);
			// doClick fires actionPerformed again with applyButton as the source, so OK applies
			// the edits after the dialog is hidden.
			applyButton.doClick();
		}
		
	}

	public void mouseClicked(MouseEvent e)
	{
		
		// A double click on a name toggles only that row's check box.
		if(e.getSource() == listDescription){
			// Get index of item clicked
			if (e.getClickCount() != 2)
			{
				return; // for DoubleClick only
			}
			int index = listDescription.locationToIndex(e.getPoint());
			// locationToIndex gives the nearest row, so a click below the last row is out too.
			if (index < 0 || !listDescription.getCellBounds(index, index).contains(e.getPoint()))
			{
				return; // Out of Bounds Click
			}
			//Toggle Selection
			CategoryCheckBoxItem
				item =
				(CategoryCheckBoxItem) listCheckBox.getModel().getElementAt(index);
			item.setChecked(!item.isChecked());
			listCheckBox.repaint();
			
		}
		
		if(e.getSource() == listCheckBox)
		{
			// Get index of item clicked
			int index = listCheckBox.locationToIndex(e.getPoint());
			if (index < 0 || !listCheckBox.getCellBounds(index, index).contains(e.getPoint()))
			{
				return; // Out of Bounds Click
			}
			//Toggle Check
			CategoryCheckBoxItem
				item =
				(CategoryCheckBoxItem) listCheckBox.getModel().getElementAt(index);
			item.setChecked(!item.isChecked());
			boolean nowSelected = item.isChecked();
			
			
			// Clicking the check box of a selected row gives every selected row the new state,
			// scanning from the lowest to the highest selected index and skipping unselected rows
			// in between; clicking an unselected row makes it the only selection.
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
							(CategoryCheckBoxItem)
								listCheckBox.getModel().getElementAt(i);
					item.setChecked(nowSelected);
					
					}
				}
			
			}
			else
			{
				listDescription.setSelectedIndex(index);
			}
			
			listCheckBox.repaint();
		}
				
	}
	
	
		public void mouseEntered(MouseEvent e){
		
	}
	
	public void mouseExited(MouseEvent e){
		
	}
	
	public void mousePressed(MouseEvent e){
		
	}
	
	public void mouseReleased(MouseEvent e){
		
	}
	
	public void keyPressed(KeyEvent e)
	{
			if(e.getSource() == listDescription)
			{
				// Space toggles each selected row on its own, so a mix of checked and unchecked
				// rows stays mixed but inverted.
				if (e.getKeyCode() == KeyEvent.VK_SPACE)
				{

					int[] indices = listDescription.getSelectedIndices();
					int len = indices.length;
					for (int i = 0; i < len; i++)
					{
						CategoryCheckBoxItem
							item =
							(CategoryCheckBoxItem)
								listCheckBox.getModel().getElementAt(indices[i]);
						item.setChecked(!item.isChecked());
						listCheckBox.repaint();
					}

				}
			}		
	
	}
	
	public void keyReleased(KeyEvent e)
	{}

	public void keyTyped(KeyEvent e)
	{}
	
	
	/**helper class to be used ONLY in the context of the class
	 */
	private class CategoryCheckBoxItem
	{
		private boolean isChecked;
		String name;
		
		CategoryCheckBoxItem(String descr, boolean checked)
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

	

	
	private static class CategoryCheckBoxRenderer extends JCheckBox
		implements ListCellRenderer
	{
		
		private PWallCategoryDialog dialog = null;
		
		
		public CategoryCheckBoxRenderer(PWallCategoryDialog d) {
			super();
			dialog = d;
			setBackground(UIManager.getColor("List.textBackground"));
			setForeground(UIManager.getColor("List.textForeground"));
		}
		
		

		/**
		 * One JCheckBox is reused for every row and only its checked state is set per cell, so
		 * selection and focus do not change how a row is drawn.
		 */
		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus)
		{
			PWallCategoryDialog.CategoryCheckBoxItem item = (PWallCategoryDialog.CategoryCheckBoxItem) (value);
			setSelected(item.isChecked());
			return this;
		}
	}

	
	
	
}
