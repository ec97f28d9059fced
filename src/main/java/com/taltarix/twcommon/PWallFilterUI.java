/*
 * Builds a vertical panel with a title bar over a scrolling column holding one control per filter:
 * range filters first, then list filters as check box lists, each group in the order of the copied
 * collection. It registers itself as change listener on each control, so any edit calls
 * stateChanged, which tests every card against every filter, hides the cards that any filter
 * rejects and refreshes the wall. Filters of other types get no control but are still applied in
 * stateChanged.
 */
package com.taltarix.twcommon;

import com.taltarix.timewall.DefaultCard;
import com.taltarix.timewall.TimeWall;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PWallFilterUI
	implements ChangeListener
	{
	/**
	 * The large maximum width lets the title bar stretch across the BoxLayout column, while its
	 * maximum height holds it to the label's height.
	 */
	private static final int WIDTH= 2000; //maximum width of the title bar
	public static final int MIN_WIDTH = 240;
	private JPanel filterPanel = null;
	private TimeWall timeWall = null;
	
	
	
	
	private Collection myFilters = null;
	
	
	
	public PWallFilterUI(Collection
		filters,
		TimeWall timeWall)
	{	
		this.timeWall = timeWall;
		
		// Copying means later changes to the caller's collection do not add or remove filters
		// here.
		myFilters = new ArrayList(filters);
		initPanel(); //creating UI and setting the filter objects in the model
		
	}
	//build a UIComponent for each filter, set the filter in the UI and add the UI
	//to the display panel
	private void initPanel()
	{
		filterPanel = new JPanel();
		filterPanel.setLayout(new BoxLayout(filterPanel, BoxLayout.Y_AXIS));

		JPanel mypanel = new JPanel();
		FlowLayout mylayout = (FlowLayout) mypanel.getLayout();
		mylayout.setHgap(5);
		mylayout.setVgap(0);
		mylayout.setAlignment(FlowLayout.LEFT);
		JLabel title_label = new JLabel("Filters...");
		title_label.setHorizontalAlignment(SwingConstants.LEFT);
		mypanel.setMaximumSize(
			new Dimension(WIDTH, title_label.getMinimumSize().height));
		mypanel.setBackground(Color.blue);
		title_label.setForeground(Color.white);
		mypanel.add(title_label);
		filterPanel.add(mypanel);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		JScrollPane scroll = new JScrollPane();
		scroll.getViewport().add(panel, null);
		scroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		//display in UI 
		
		FilterRange frFilter = null;
		
		panel.add(Box.createRigidArea(new Dimension(0,10)));
		for(Iterator it = myFilters.iterator(); it.hasNext();) {
		Filter f = (Filter) it.next();	
			if(f instanceof FilterRange){
					
				frFilter = (FilterRange) f;
				frFilter.getMax();
				frFilter.getMin();
				FilterRangeUI
					fruiFilter =
				new FilterRangeUI(f.getName());
				fruiFilter.setFilterModel(f);
				
				fruiFilter.setMax(frFilter.getMax());
				fruiFilter.setMin(frFilter.getMin());
				fruiFilter.addChangeListener(this);
				panel.add(fruiFilter.getPanel());
				
			}			
						
		}
		
		Object[] UIAttributes = null;
		for(Iterator it = myFilters.iterator(); it.hasNext();) {
			Filter f = (Filter) it.next();	
				if(f instanceof FilterList){
					FilterList fl = (FilterList) f;
					UIAttributes = fl.getValues();
					FilterTextCheckBoxUI
						ftFilter =
						new FilterTextCheckBoxUI(f.getName());
					ftFilter.addChangeListener(this);

					ftFilter.setFilterModel(f);
					ftFilter.addItems(UIAttributes);

					panel.add(ftFilter.getPanel());
					panel.add(Box.createRigidArea(new Dimension(0, 10)));
				}				 
		}

		filterPanel.add(scroll);

	}
	
	public JPanel getPanel(){
		return filterPanel; 
	}
	
	
	/**
	 * Every card is first made visible, so a card hidden by an earlier change reappears once no
	 * filter rejects it; the inner loop stops at the first rejecting filter. Example: with a range
	 * filter and a list filter, a card inside the range but carrying an unchecked value is hidden
	 * by the list filter.
	 */
	public void stateChanged(ChangeEvent e)
	{

		timeWall.setVisibleAll(true);
			Iterator cards = timeWall.getDataModel().getCards();
		while (cards.hasNext())
		{
			DefaultCard
				c =
				(DefaultCard) cards.next();
			
			for(Iterator it = myFilters.iterator(); it.hasNext();) {
			Filter f = (Filter) it.next();							
				if (f.applyFilter(c) == false)
				{
					timeWall.setVisible(c.getId(), false);
					break;
				}
			}
		}
		timeWall.refresh();
	}
	

	
}
