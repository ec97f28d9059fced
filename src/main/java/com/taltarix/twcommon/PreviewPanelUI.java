package com.taltarix.twcommon;

import com.taltarix.timewall.DefaultCard;
import com.taltarix.timewall.io.twc.TWCReader;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.GridLayout;
import java.sql.Time;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ScrollPaneConstants;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/******************************************************************************
 * The <b>PreviewPanelUI</b> class is used to display custom attributes
 * about a card.  The attributes displayed are those setup by the user to
 * correspond to custom data in their databases.<p>
 *
 * To use this UI, set the data card when a selection it made, such
 * as in a mouse clicked, mouse over or mouse dragging.
 *****************************************************************************/

public class PreviewPanelUI extends AbstractTableModel  {

    /**
     * The number of attributes displayed in the UI
     */
    private int numAttributes = 0;

    /**
     * The list of attributes to display in the preview panel
     */
    private List theAttributeList = null;

    /**
     * A simple two-column table to display attributes of the cards
     */
    private JTable theTable = null;

    /**
     * the panel with a border
     */
    private JPanel thePanel = null;

    /**
     * The current card whose attributes are being shown in the table
     */
    private transient DefaultCard currentTCard;

    /**
     * Constructor sets the number of attributes to display
     * and builds the table.
     */
    public PreviewPanelUI(List cardAttrList) {
        // Default the number of attributes to show as the
        // number of attributes in the list
        this.numAttributes = cardAttrList.size();
        // The row count is fixed here from the list size. Later changes to the list do not change
        // the number of rows.
        this.theAttributeList = cardAttrList;
        initialize();
    }

    /**
     * Simple interface method to get the panel.
     *
     * @return the panel with the border
     */
    public JPanel getPanel() {
        return thePanel;
    }

    /**
	 * Column width of the table is computed based on the width of
	 * the strings in the first column.  Since these are predictable,
	 * set the max width so that the column does not stretch.
	 */
	private void computeColumnZeroWidth() {
		// Get a handle on the font and font metrics
		// by looking up real time values
	    Font font = theTable.getFont();
        FontMetrics metrics = theTable.getFontMetrics(font);
        TableColumn currentColumn = theTable.getColumnModel().getColumn(0);

        // Compute the width of the default field values
        String value = null;

        int value_length = 0;
        int col0Width = 0;
        int num = theAttributeList.size();

		// Iterate through the string values that are used in this column
		// row value(s) are the result
        for (int i=0; i<num; i++) {

				// Since the attribute names are in a List the value should
				// be a string representation
            value = theAttributeList.get(i).toString();

            if (value == null || value.length() == 0) {
				value_length = 0;
			} else {
				// Width is measured in pixels with the table's own font, so it follows the font
				// the table actually uses.
				value_length = metrics.stringWidth(value);
			}
            col0Width = Math.max(col0Width, value_length);
		}

		// Set the max width now that we have the longest label (field name)
		if (col0Width > 0) {
			// The widest name plus 20 pixels of padding, set as both preferred and max width so
			// column 0 never stretches; for example, 80 becomes 100. With an empty list or only
			// empty names the defaults stay.
			currentColumn.setPreferredWidth(col0Width + 20);
			currentColumn.setMaxWidth(col0Width + 20);
		}
	}

    /***************************************************************************
	 * A JTable displays only structured tabular information.
     **************************************************************************/
    private void initialize() {

		// Create the table with a model for the custom columns
        this.theTable = new JTable(this);

        // Now add this to the scrollPane and configure the scrollPane
        // so that it displays this custom table
        JScrollPane tableScrollPane = new JScrollPane(theTable);

        // Always show the vertical scroll bar
		  tableScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // About five rows high and 500 wide; for example, a row height of 16 gives 80 pixels.
        theTable.setPreferredScrollableViewportSize(new Dimension(500,theTable.getRowHeight() * 5));

theTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

// The later call replaces the earlier mode, so extra width goes to the value column, next to the
// capped column 0.
theTable.setAutoResizeMode(JTable.AUTO_RESIZE_LAST_COLUMN);

    // Adjust the width of column 0 (left column)
        theTable.setTableHeader(null);
		// This must run after the table exists, since it reads the table's font and column model.
		computeColumnZeroWidth();


        // Always use a container JPanel because the JScrollPane does not
        // add an etched border to the table.
        thePanel = new JPanel();
        thePanel.setBorder(BorderFactory.createEtchedBorder());

        // Set the background to all components so we can see
        // if there are any extra areas without the background.
        // Debugging
        boolean setBackground = false;
        if (setBackground) {
            theTable.getParent().setBackground(Color.yellow);
            thePanel.setBackground(Color.blue);
            tableScrollPane.setBackground(Color.green);
        }

        // A 1x1 grid makes the scroll pane fill the bordered panel.
        GridLayout gridLayout = new GridLayout(1, 1);

        thePanel.setLayout(gridLayout);
        thePanel.add(tableScrollPane);
	}

    /**
     * Model methods
     */
    public int getRowCount() {
        return this.numAttributes;
    }

	/**
	 * Model methods
	 */
	public int getColumnCount() {
		// Two columns: 1) label, 2) value
		return 2;
	}


    /**
     * Hook schema methods into table display.
     *
     * @param row of the table.
     * @param column of the table.
     * @return an Object value.
     */
    public Object getValueAt(int row, int column) {

        // Note: getValueAt(row,column) - column 0 is the label
        if (column == 0) {

            // Return the attribute name
            if (row < theAttributeList.size()) {

                return theAttributeList.get(row);

            } else {
                // Rows past the end of the list show an empty name.
                return "";
            }

		// Return the data value for the specified column
        } else if (column == 1) {

            // Return the current value of that attribute
            if (this.currentTCard == null) {
                return "";
            }

            // Values are looked up by the attribute name's text, the same key searchMatch uses.
            String attrName = theAttributeList.get(row).toString();
            return getObjectValueString(TWCReader.getCardAttribute(attrName, currentTCard));

        } else {
            return "undefined row col: " + row + "," + column;
        }
    }

    /**
     * Change the card shown in the preview panel and then
     * update the table with the data for this card.
     *
     * @param tCard a record of custom data
     */
    public void setPreview(DefaultCard tCard) {
        this.currentTCard = tCard;
        // A TableModelEvent built from only the model marks all rows changed, so every value is
        // read again.
        theTable.tableChanged(new TableModelEvent(this));
	}

	/**
	 * Look at the time component and determine if it is midnight
	 * January 1.  If so then return true.
	 */
    private static boolean isYearOnly(Object attrObject) {
        // The calendar uses the default time zone, so the test is on local fields.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime((Date)attrObject);

        // Date only contains the year
        if ( (cal.get(GregorianCalendar.MONTH) == GregorianCalendar.JANUARY) &&
        		(cal.get(GregorianCalendar.DAY_OF_MONTH) == 1) &&  // if it starts at midnight
        		 (cal.get(GregorianCalendar.HOUR_OF_DAY) == 0) &&
        		 (cal.get(GregorianCalendar.MINUTE) == 0) &&
        		 (cal.get(GregorianCalendar.SECOND) == 0)) { // need hour,min,sec to equal zero
			return true;
		} else {
			return false;
		}
	}


    /**
     * Get a readable string from any type of object.
     * Uses one of the conversion formats:
     * {@link #getDateStrFormat}
     * {@link #getNumberString}
     *
     * @param obj
     * @return String representation of any object.
     */
    public static String getObjectValueString(Object obj) {
        // Do not show null
        if (obj == null) {
            // Callers get an empty string, never null, for a missing value.
            return "";
        }

        String str = null;

		// The pattern used to format a date depends on its type:
		// 1) a time shows the time only
		// 2) a SQL date at midnight January 1 shows the year only
		// 3) any other SQL date shows the date only
		// 4) otherwise, display a date string and a time string
        if (obj instanceof Date) {
			String formatPattern;

			// Time and java.sql.Date are tested before falling back to the pattern for a plain
			// Date.
			if (obj instanceof Time) {
				// do not want date so use time grain and show time
		        formatPattern = "HH:mm:ss";

			} else if (obj instanceof java.sql.Date) {

				if (isYearOnly(obj)) {
					formatPattern = "yyyy";
				} else {
			        formatPattern = "MMMM dd, yyyy";  // March 31, 2004
				}

			} else {
		        formatPattern = "MMM dd, yyyy HH:mm:ss";

			}

			str = getDateStrFormat((Date) obj, formatPattern);

        } else if (obj instanceof String) {
            str = ((String) obj);
        } else if (obj instanceof Number) {
            str = getNumberString(obj);
        } else {
            // NumberFormat formats only Number values, so anything else shows its own text.
            str = obj.toString();
        }

        // Do NOT return null we want to show empty string
        if (str == null)
            return "";

        return str;

    }


	// Format a number with the default locale format
    private static String getNumberString(Object obj) {
        String str = "";

        if (obj == null)
            return str;

        // The default-locale format applies grouping; for example, 1234567 becomes "1,234,567" in
        // an English locale.
        NumberFormat format = NumberFormat.getInstance();
        str = format.format(obj);

        return str;
    }

    // TBD: If date is MM/DD/YYYY 00:00:00 then do not show time
    // TBD: If date at grain of YYYY then do not show time
    private static String getDateStr(Date date) {

        long timeInSeconds = date.getTime();
		String sdfFormatStr = "MMM dd, yyyy H:mm:ss";

		// If perfectly divisible then show date only - no time
		if ((timeInSeconds % 3600L) == 0) {
			// March 31, 2004
			sdfFormatStr = "MMMM dd, yyyy";
		}

        SimpleDateFormat formatter = new SimpleDateFormat(sdfFormatStr);
        return formatter.format(date);
    }

    private static String getDateStrFormat(Date date, String sdfFormatStr) {

        // A new formatter is made on each call, so no SimpleDateFormat instance is shared between
        // calls.
        SimpleDateFormat formatter = new SimpleDateFormat(sdfFormatStr);
        return formatter.format(date);
    }


}
