package com.taltarix.twcommon;

import com.taltarix.timewall.DefaultCard;
import com.taltarix.timewall.TimeWall;
import com.taltarix.timewall.TimeWallPanel;
import com.taltarix.timewall.io.twc.TWCReader;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/******************************************************************************
 * The <b>PWallStatusUI</b> class is used to display status information
 * about the latest event that happened in the Time Wall.
 * For example, if you click on a card in the Time Wall,
 * the UI will display all the fields for that card.
 *****************************************************************************/

public class PWallStatusUI implements ActionListener, ChangeListener, FocusListener, MenuListener {

	// Specify the text displayed on the search buttons
    private final static String SEARCH_LABELS_BTN   = " Search Labels:";
    private final static String SEARCH_ALL_TEXT_BTN = "   Search Text:";

	// Specify the tool tips information on the search buttons
    private final static String SEARCH_LABELS_TOOLTIP   = "Search only in the DefaultCard label";
    private final static String SEARCH_ALL_TEXT_TOOLTIP = "Search in all preview text";

	// Buttons
    private JButton searchToggle = null;

	// Specify the current search mode
    private int searchMode = SEARCH_LABELS;

	// Field for entering the search text
    private JTextField searchTextField = null;

	// Container panel for the search/category button panel
	// and the preview panel
    private JPanel previewSearchPanel = null;

	// This displays preview information for a card
    private JPanel previewPanel = null;
    private PreviewPanelUI cardPreviewer;

	// This is a container panel for the search field and its buttons
    private JPanel searchPanel = null;

	// Title border for the panel
    private TitledBorder titleBorder = null;

	// Slider that computes a scaling factor
    private JSlider frontWallFocusSlider = null;

	// Push buttons
    private JButton logoButton = null;
    private JButton helpButton = null;

	// The list of attributes to preview
    private List previewAttrNames = null;

	// The list of categories
    private List categories = null;

	// The menu used to display categories for show/hide
    private ArrayList categoryMenus = null;

	// The dialog that displays the category info
    private PWallCategoryDialog categoryDialog;

	// Button for category info
    private JButton categoryButton;

	// TimeWall model
    private TimeWall timeWall;
    private TimeWallPanel timeWallPanel;

	// Service that opens URLs
    private UrlOpener urlOpener;

	// URL to the product help information
    private String helpURL = "";

	// General debugging and debugging layout
    private boolean debug = false;
    private boolean debugLayout = false;
    private final static Color [] colors = { Color.red, Color.blue, Color.green,
                                             Color.yellow, Color.cyan, Color.pink };
    private int currentColor = 0;

    /***************************************************************************
     * Specify the search modes
     **************************************************************************/
    // Search only in the DefaultCard labels
    public final static int SEARCH_LABELS   = 0;

    // Search in all preview text
    public final static int SEARCH_ALL_TEXT = 1;


    /***************************************************************************
     * Create a UI for displaying and editing the wall status.
     * @param timeWallPanel the panel that holds the TimeWall.
     * @param helpURL the URL of the help page.
     * @param urlOpener the service used to open URLs.
     * @param previewAttrNames the list of attributes to preview.
     **************************************************************************/
    // SNIPPET_BEGIN TimeWallConstructor
    public PWallStatusUI(TimeWallPanel timeWallPanel, String helpURL, UrlOpener urlOpener,
                         List previewAttrNames) {
        this.timeWallPanel = timeWallPanel;
        this.urlOpener = urlOpener;
        this.timeWall = timeWallPanel.getTimeWall();
        this.categories = this.timeWall.getDataModel().getYAxisValues();
        this.helpURL = helpURL;
        this.previewAttrNames = previewAttrNames;
        // Runs last because building the panels reads categories, previewAttrNames and timeWall,
        // which the lines above assign.
        initPreviewSearchPanel();
    }
    // SNIPPET_END TimeWallConstructor

    /***************************************************************************
     * Get the container panel for all the display elements.
     * @return the container panel.
     **************************************************************************/
    public JPanel getPanel() {
        // The panel is built in the constructor, so this is the same non-null panel on every call.
        return previewSearchPanel;
    }


    /***************************************************************************
     * Initialize the UI by adding components to a container panel.
     **************************************************************************/
    private void initPreviewSearchPanel() {

        // Create the container panel and add the search category panel
        previewSearchPanel = new JPanel();
        previewSearchPanel.setLayout(new BorderLayout());
        // Each debugLayout(c) call uses up the next entry of colors, whether or not debugLayout is
        // on.
        debugLayout(previewSearchPanel);

        // The preview and category panels are separated,
        // the panels have different heights
        previewPanel = initPreviewPanel();

        // The searchPanel has two components: a panel for the search field and a
        // panel for all buttons
        searchPanel = initSearchCategoryPanel();

        // Position the previewPanel on top of the search/category panel
        previewSearchPanel.add(previewPanel,
                               BorderLayout.NORTH);

        // BorderLayout gives NORTH and SOUTH their preferred heights, so the two panels keep their
        // own heights.
        previewSearchPanel.add(searchPanel, BorderLayout.SOUTH);
    }



    /***************************************************************************
     * Get the preferred height of the panel.  Some UI components
     * are using this information to size a panel for this component.
     **************************************************************************/
    public int getPanelHeight() {
        // Integer half of the search row's preferred height; for example, a preferred height of 41
        // gives 20.
        return (searchPanel.getPreferredSize().height) / 2;
    }

    /***************************************************************************
     * Layout the UI components for the search and category buttons.
     **************************************************************************/
    // SNIPPET_BEGIN TimeWallCategoryPanel
    private JPanel initSearchCategoryPanel() {

        JPanel categoryPanel = new JPanel();
        debugLayout(categoryPanel, Color.black);

        JPanel searchPanel = new JPanel();
        // This local panel hides the searchPanel field. The method returns the outer
        // categoryPanel, and that is what the field holds.
        searchPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        if (debugLayout) {
            debugLayout(searchPanel);
        }

        searchPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        searchToggle
            = new JButton (SEARCH_LABELS_BTN);
        searchToggle.setToolTipText(SEARCH_LABELS_TOOLTIP);
        searchToggle.addActionListener(this);

        searchTextField = new JTextField(5);
        searchTextField.setToolTipText("Enter text to search for within the cards");
        searchTextField.addActionListener(this);
        searchTextField.addFocusListener(this);

        // Debug
        debug("searchLabel min width is " +
              searchToggle.getMinimumSize().width);

        debug("searchText min width is " +
              searchTextField.getMinimumSize().width);

        searchToggle.setHorizontalTextPosition(SwingConstants.RIGHT);
        searchToggle.setHorizontalAlignment(SwingConstants.RIGHT);

        searchPanel.add(searchToggle);

        searchPanel.add(searchTextField);

		// Create a button panel first
        JPanel buttonPanel = new JPanel();
        debugLayout(buttonPanel);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

        // Use heavyweight popups while the menu items are built
        JPopupMenu.setDefaultLightWeightPopupEnabled(false);

        // First create a category displayed using a menu
        JMenuBar menuBar = new JMenuBar();
        menuBar.setBorder(BorderFactory.createEtchedBorder());
        categoryButton = new JButton("Categories...");
        categoryButton.addActionListener(this);

		// Add a menu item for each category
        this.categoryMenus = new ArrayList(categories.size());
        // One check box per category, in the same order as categories and checked at first. The
        // dialog is given this list. The popup default around this loop is a static JPopupMenu
        // setting, so it affects any popup made while it is false. Afterwards it is true, whatever
        // it was before.
        for (int i=0; i < categories.size(); i++) {

            // Default each category to shown
            JCheckBoxMenuItem categoryMenu = new JCheckBoxMenuItem(categories.get(i).toString());
            categoryMenu.setState(true);
            categoryMenus.add(categoryMenu);
        }

        // Reset the default after all the menu items are built
        JPopupMenu.setDefaultLightWeightPopupEnabled(true);

        // A slider that adjusts the focus of the front wall scale
        this.frontWallFocusSlider = new JSlider(0, 99, 0);
        // The range 0..99 with a start of 0 means the wall opens at a stretch of 1.0.
        frontWallFocusSlider.setToolTipText("Adjust the scale used on the front wall");
        frontWallFocusSlider.addChangeListener(this);

		// Create a titled border so the slider is self describing
        this.titleBorder = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED), "");
		titleBorder.setTitleJustification(TitledBorder.CENTER);

        // Set the title
        titleBorder.setTitle("Focus Panel Scale");

        // Now that we have a border, make it show up around the slider
        frontWallFocusSlider.setBorder(titleBorder);

        menuBar.add(categoryButton);
        menuBar.setSelected(categoryButton);
        menuBar.setAlignmentX(Component.RIGHT_ALIGNMENT);
        buttonPanel.add(menuBar);
        categoryButton.setToolTipText("Show or hide categories on the Time Wall");

        buttonPanel.setAlignmentX(Component.RIGHT_ALIGNMENT);

        // Now add a help button too
        ImageIcon icon = createImageIcon("/images/helpicon.gif", "Help");

        // TBD: Make the help button a component of the helper object TimeWallPanel
        if (icon != null) {
            // helpButton and logoButton stay null if their image is not found. The == checks in
            // actionPerformed then never match them.
            helpButton = new JButton(icon);
            helpButton.setToolTipText("Open TimeWall help page");
            helpButton.addActionListener(this);
            helpButton.setBorder(null);
            buttonPanel.add(helpButton);
        }

        ImageIcon iconLogo = createImageIcon("/images/inxightlogo.png", "Vendor");
        if (iconLogo != null) {
            logoButton = new JButton (iconLogo);
            logoButton.setToolTipText("TimeWall " + TimeWall.getVersion() + " - Click here to visit www.vendor.example");
            logoButton.addActionListener(this);
            logoButton.setBorder(BorderFactory.createEtchedBorder());
            buttonPanel.add(logoButton);
        }

        categoryPanel.setLayout(new BorderLayout());

        categoryPanel.add(searchPanel, BorderLayout.WEST);
        categoryPanel.add(frontWallFocusSlider, BorderLayout.CENTER);
        categoryPanel.add(buttonPanel, BorderLayout.EAST);

        return categoryPanel;
    }
    // SNIPPET_END TimeWallCategoryPanel

    /***************************************************************************
     * Layout the UI components for the preview panel.
     **************************************************************************/
    private JPanel initPreviewPanel() {
        cardPreviewer = new PreviewPanelUI(previewAttrNames);
        return cardPreviewer.getPanel();
    }

    /***************************************************************************
     * Returns an ImageIcon, or null if the path was invalid.
     * @param path
     * @param description
     * @return ImageIcon
     **************************************************************************/
    private ImageIcon createImageIcon(String path,
                                               String description) {
		// A path with a leading slash is resolved from the classpath root, not from this class's
		// package.
		URL imgURL = getClass().getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /***************************************************************************
     *
     * Search for text in cards.  Searching for case insensitive text.
     * If the searchText parameter is empty then all cards spotlights are cleared.
     *
     * @param searchText is a single search term.
     * @param searchMode indicates how to process the search.
     **************************************************************************/
    public void search(String searchText, int searchMode) {

        // Only an empty, non-null string takes this shortcut. A null string goes on to
        // searchMatch, which calls toUpperCase on it.
        if (searchText != null && searchText.length() == 0) {
            timeWall.clearSpotlights();
            return;
        }

        // Every card gets its spotlight set to true or false, so the last search fully replaces
        // earlier results.
        Iterator iter = timeWall.getDataModel().getCards();
        DefaultCard card;

        while (iter.hasNext()) {

            card = (DefaultCard) iter.next();
            if (searchMatch(card, searchText, searchMode, previewAttrNames)) {
                timeWall.setSpotlight(card.getId(), true);
            } else {
                timeWall.setSpotlight(card.getId(), false);
            }
        }
    }


    /***************************************************************************
     * Check for a search match between a card and a search term.
     *
     * @param card is the card to test.
     * @param searchText is the text to compare.
     * @param searchMode indicates how to process the search.
     * @param attributeNames is a list of attributes to compare.
     *
     * @return a boolean indicating true if a match.
     **************************************************************************/
    boolean searchMatch(DefaultCard card, String searchText, int searchMode, List attributeNames) {
        // Both sides are upper-cased for a case-insensitive match; for example, "wall" matches the
        // label "Time Wall". Empty text matches every card with a non-null label, because
        // indexOf("") is 0.
        String searchTextCaps = searchText.toUpperCase();
        String label = card.getLabel();
        // A card with no label never matches, even in SEARCH_ALL_TEXT mode; its attributes are not
        // checked.
        if (label == null) {
            return false;
        }

        // Search only the label
        if (label.toUpperCase().indexOf(searchTextCaps) >= 0) {
            // A label match counts in both modes.
            return true;
        }

        // If search all text then look into the preview fields too
        if (searchMode == SEARCH_ALL_TEXT) {

			// TBD: Check the list of attributes specified for this card
            Object attr;
            // The same names are looked up on every card, so a card without an attribute just
            // skips it.
            int numAttrs = attributeNames.size();
            String attrName;
            String attrNameText;

            // Iterate through all the attributes looking for the search text
            for (int i=0; i<numAttrs; i++) {
                attrName = attributeNames.get(i).toString();

                attr = TWCReader.getCardAttribute(attrName, card);
                if (attr == null)
                    continue;

                // The text is compared in its displayed form. A number shown as "1,234" in a
                // locale that groups thousands with commas does not match "1234".
                attrNameText = PreviewPanelUI.getObjectValueString(attr);
                if (attrNameText == null || attrNameText.length() == 0) {
                    continue;
                }
                if (attrNameText.toUpperCase().indexOf(searchTextCaps) >= 0)
                    return true;
            }
        }

        // Did not find a match
        return false;
    }


//----------------------------------------------------------------------------

    /***************************************************************************
     * Process the ActionEvents for all buttons.  See the Java Tutorial.
     *
     * If the search text field was pressed then do a search.
     **************************************************************************/
    // SNIPPET_BEGIN TimeWallSearch
    public void actionPerformed(ActionEvent e) {

        Object source = e.getSource();
        debug("actionPerformed: source=" + source);
        // A JTextField fires an action on Enter, so each Enter runs a fresh search.
        if (source == searchTextField) {
            String text = searchTextField.getText();
            debug("actionPerformed: text=" + text);

            // Selecting the text lets the next term typed replace it.
            searchTextField.selectAll();

            if (timeWall != null) {
                search(text, searchMode);
                timeWall.refresh();
            }

        } else if (source == categoryButton) {

            // For a JButton the ActionEvent is generated if the button is clicked

            // Need to get a handle on the main frame that contains this
            // TimeWallPanel.

			// Walk up the component hierarchy to get the current frame
            Component currentComponent = previewSearchPanel.getParent();

			// Check if at the top of the hierarchy
			while (currentComponent != null) {
				// The walk stops at the first Frame ancestor. If there is none, currentComponent
				// ends as null and a null frame is passed to the dialog.
				if (currentComponent instanceof Frame) {
					// We are at the toplevel frame and look no further
					break;
				} else {
					currentComponent = currentComponent.getParent();
				}
			}

			// This is the frame that we are looking for
			Frame currentFrame = (Frame) currentComponent;

            // Constructor is passed the current component getTimeWall
            this.categoryDialog = new PWallCategoryDialog(currentFrame,
                                                          "Timewall Category", true, this.timeWall,
                                                          categoryMenus);

            // Disable if no category is found
            if (categoryDialog.isTimeWallYAxisValuesEmpty()) {
                // The slider is enabled only when the wall has Y-axis values. This is checked
                // again each time the button builds a new dialog.
                frontWallFocusSlider.enable(false);
            } else {
                frontWallFocusSlider.enable(true);
            }
        }

        // If the pushbutton was pressed then redirect to the company website
        if (source == logoButton) {
            // With no UrlOpener the logo and help buttons do nothing.
            if (urlOpener != null) {
                urlOpener.openURL("http://www.vendor.example");
            }
        }

        // If the pushbutton was pressed then toggle the search used
        if (source == searchToggle) {
            // The mode, label and tooltip are switched together so the button always names the
            // active mode. Switching does not rerun the current search.
            if (searchMode == SEARCH_ALL_TEXT) {
                searchMode = SEARCH_LABELS;
                searchToggle.setText(SEARCH_LABELS_BTN);
                searchToggle.setToolTipText(SEARCH_LABELS_TOOLTIP);
            } else {
                searchMode = SEARCH_ALL_TEXT;
                searchToggle.setText(SEARCH_ALL_TEXT_BTN);
                searchToggle.setToolTipText(SEARCH_ALL_TEXT_TOOLTIP);
            }

            // Focus goes back to the field so Enter can run the search in the new mode.
            searchTextField.requestFocus();
        }

        // Open the Time Wall Help page
        if (source == helpButton) {
            if (urlOpener != null) {
                urlOpener.openURL(helpURL);
            }
        }
    }
    // SNIPPET_END TimeWallSearch

//----------------------------------------------------------------------------

    /***************************************************************************
     * Manage the front wall slider bar that performs geometric
     * perspective transforms.  See the Java Tutorial.
     **************************************************************************/
    // SNIPPET_BEGIN TimeWallDynamicFocus
    public void stateChanged(ChangeEvent evt) {

        if (evt.getSource() == this.frontWallFocusSlider) {
            JSlider source = (JSlider) evt.getSource();

            // Always process change - let the action listener decide
            // to publish with the final change flag

            // Determine the scaleX value to use with the JSlider
            // frontWallFocusSlider is at min of 0 (1.0 scaling)
            // and max of 99 (0.01 scaling)
            float scaleFactor = (100 - source.getValue()) / 100.0f;

            // Redraw slider against background
            source.repaint();

            // stretch = (100 - value) / 100; for example, 0 gives 1.0, 50 gives 0.5 and 99 gives
            // 0.01. The 99 maximum keeps the factor above zero.
            timeWall.setStretch(scaleFactor);
            timeWallPanel.repaint();
        }
    }
    // SNIPPET_END TimeWallDynamicFocus

//----------------------------------------------------------------------------

    /***************************************************************************
     * Manage a focus event.
     **************************************************************************/
    public void focusGained(FocusEvent e) {

System.out.println("got focus" + e);
        if (e == null)
            return;

        // Gaining focus on the search field removes spotlights before the next search.
        if (e.getSource() == searchTextField) {
System.out.println("got focus on search" + e);

            // Remove any current spotlights
            timeWall.clearSpotlights();
            timeWall.refresh();
        }
    }


    /***************************************************************************
     * Manage a focus event.  Must implement this event.
     **************************************************************************/
    public void focusLost(FocusEvent e) {
    }


    /***************************************************************************
     * Manage a menu event.  Must implement this event.
     **************************************************************************/
    public void menuSelected(MenuEvent e) {
     }

    /***************************************************************************
     * Manage a menu event.
     **************************************************************************/
    public void menuDeselected(MenuEvent e) {
     // When the menu deselects, redraw the wall - since
     // category selections have changed.
     timeWall.refresh();
     }

    /***************************************************************************
     * Manage a menu event.  Must implement this event.
     **************************************************************************/
    public void menuCanceled(MenuEvent e) {
    }


//----------------------------------------------------------------------------

    /***************************************************************************
     * Conditional debugging output.
     **************************************************************************/
    private void debug(String text) {
        // Output goes only to standard out, and only while debug is true.
        if (debug) {
            System.out.println(text);
        }
    }

    /***************************************************************************
     * Conditional debugging.
     **************************************************************************/
    private void debugLayout(JComponent c, Color color) {
        if (debugLayout) {
            c.setBorder(BorderFactory.createEtchedBorder());
            c.setBackground(color);
        }
    }

    /***************************************************************************
     * Cycle through a list of colors.
     **************************************************************************/
    private void debugLayout(JComponent c) {
        // Post-increment moves to the next of the six colors on every call.
        debugLayout(c, colors[currentColor++]);
    }


    /***************************************************************************
     * Set the preview for a card.
     * @param card DefaultCard
     **************************************************************************/
    public void setPreview(DefaultCard card) {
        // A null card blanks the value column.
        cardPreviewer.setPreview(card);
    }
}
