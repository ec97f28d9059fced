/*
 * Drives the status panel of a wall that WallFixture opens on sample.twc, using its real Swing
 * controls, and checks the effect on the wall's model, its stretch or the painted pixels. Each
 * test gets a fresh fixture from the @Before method, which puts the status panel north of the wall
 * and passes a URL opener that only records into a list; @After closes the fixture. Component
 * actions go through edt or invokeLater, and f.await polls for states that arrive later, such as
 * focus or a dialog showing.
 */
package com.taltarix.twcommon;

import static com.taltarix.timewall.WallFixture.count;
import static com.taltarix.timewall.WallFixture.edt;
import static com.taltarix.timewall.WallFixture.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.taltarix.timewall.WallFixture;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The status panel in the host's frame above the wall showing example/sample.twc. */
public class PWallStatusUITest {
	private WallFixture f;
	private PWallStatusUI status;
	/**
	 * Gathers every URL the panel asks to open, in call order; the help and logo test compares the
	 * whole list.
	 */
	private final List<String> opened = new ArrayList<>();

	@Before
	public void open() throws Exception {
		f = WallFixture.open(null, w -> {
			// The fixture's setup callback builds the panel from the wall panel and the client, so
			// status is set only once open has run it.
			status = new PWallStatusUI(w.panel, "help.html", opened::add, w.client.getPreviewableAttributes());
			w.frame.getContentPane().add(status.getPanel(), BorderLayout.NORTH);
		});
	}

	@After
	public void close() throws Exception {
		f.close();
	}

	private JButton button(String text) {
		// Matches by text or by tooltip, so buttons that are found by their tooltip, such as help,
		// can be looked up the same way.
		return find(status.getPanel(), JButton.class, b -> text.equals(b.getText()) || text.equals(b.getToolTipText()));
	}

	/** Where the card's spotlight flag is drawn: just left of it. */
	private Rectangle flag(String label) throws Exception {
		Point p = f.at(label);
		// The box is 8 by 7 pixels and ends at the first x of the card's run; for example, a run
		// starting at x=120 with p.y=40 gives (112, 37, 8, 7).
		return new Rectangle(f.cardRun(f.card(label).getId(), p)[0] - 8, p.y - 3, 8, 7);
	}

	private void search(JTextField field, String text) throws Exception {
		edt(() -> {
			field.setText(text);
			// postActionEvent fires the field's action listeners as Enter would, so the search
			// runs without a key event.
			field.postActionEvent();
		});
	}

	@Test
	public void searchByAllTextOrLabelSpotlightsTheMatchingCardsAndEmptyTextClearsThem() throws Exception {
		JTextField field = find(status.getPanel(), JTextField.class, t -> true);
		JButton mode = button(" Search Labels:");
		Rectangle load = flag("Load test"), check = flag("Check, fix");
		Color spot = f.model.getSpotlightColor();

		// The toggle moves the focus to the field, and gaining it clears the spotlights.
		edt(() -> mode.doClick());
		f.await(field::isFocusOwner, "the search field has the focus");
		// In all-text mode, "cy" matches Load test through its owner, Cy, and must not light
		// Check, fix.
		search(field, "cy");
		BufferedImage img = f.paint();
		assertTrue("the owner is Cy", count(img, spot, load) > 0 && count(img, spot, check) == 0);

		// The second click switches to labels only: "cy" then matches neither card, while "CHECK"
		// finds Check, fix, so label matching ignores case.
		edt(() -> mode.doClick());
		search(field, "cy");
		img = f.paint();
		assertTrue("labels only", count(img, spot, check) == 0 && count(img, spot, load) == 0);
		search(field, "CHECK");
		img = f.paint();
		assertTrue(count(img, spot, check) > 0 && count(img, spot, load) == 0);

		search(field, "");
		assertEquals(0, count(f.paint(), spot, check));
	}

	@Test
	public void theSliderSetsTheStretch() throws Exception {
		JSlider slider = find(status.getPanel(), JSlider.class, s -> true);
		// The expected values fit (100 - value) / 100: a slider value of 50 gives 0.5, and 99
		// gives 0.01.
		edt(() -> slider.setValue(50));
		assertEquals(0.5f, (float) edt(() -> f.wall.getStretch()), 1e-6f);
		edt(() -> slider.setValue(99));
		assertEquals(0.01f, (float) edt(() -> f.wall.getStretch()), 1e-6f);
	}

	/** Opens the dialog as the button does, flips row i's check box and presses OK. */
	private void toggleCategory(int row) throws Exception {
		// The click is posted without waiting for it, and the dialog is then found by polling
		// Window.getWindows.
		SwingUtilities.invokeLater(() -> button("Categories...").doClick());
		f.await(() -> Arrays.stream(Window.getWindows()).anyMatch(w -> w instanceof PWallCategoryDialog && w.isShowing()),
				"the category dialog shows");
		edt(() -> {
			PWallCategoryDialog d = (PWallCategoryDialog) Arrays.stream(Window.getWindows())
					.filter(w -> w instanceof PWallCategoryDialog && w.isShowing()).findFirst().get();
			// The check boxes are a JList in the scroll pane's row header, not in its main view;
			// the click lands 5 pixels inside the cell.
			JList<?> checks = (JList<?>) find(d.getContentPane(), JScrollPane.class, s -> true).getRowHeader().getView();
			Point cell = checks.indexToLocation(row);
			checks.dispatchEvent(new MouseEvent(checks, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 5, cell.y + 5, 1, false));
			find(d.getContentPane(), JButton.class, b -> b.getText().equals("OK")).doClick();
		});
		// Waiting until no dialog shows makes the caller read the model only after OK has been
		// handled.
		f.await(() -> Arrays.stream(Window.getWindows()).noneMatch(w -> w instanceof PWallCategoryDialog && w.isShowing()),
				"the dialog closes");
	}

	@Test
	public void theCategoryDialogHidesAndShowsRows() throws Exception {
		Color build = f.card("Frame").getCardColor();
		Rectangle all = new Rectangle(f.panel.getSize());
		// A column 30% across the panel, where the row separator lines are counted.
		int x = f.panel.getWidth() * 3 / 10;
		assertTrue(count(f.paint(), build, all) > 0);

		// Row 1 is Build in Design, Build, Test; hiding it removes the cards in Frame's colour and
		// leaves 3 lines where 3 rows had 4.
		toggleCategory(1);
		assertEquals(Arrays.asList("Design", "Test"), f.model.getYAxisValues());
		BufferedImage img = f.paint();
		assertEquals(0, count(img, build, all));
		assertEquals(3, f.rowLines(img, x).size());

		toggleCategory(1);
		assertEquals(Arrays.asList("Design", "Build", "Test"), f.model.getYAxisValues());
		img = f.paint();
		assertTrue(count(img, build, all) > 0);
		assertEquals(4, f.rowLines(img, x).size());
	}

	@Test
	public void helpAndLogoOpenTheirPagesThroughTheUrlOpener() throws Exception {
		edt(() -> {
			button("Open TimeWall help page").doClick();
			// String.valueOf turns a missing tooltip into "null", so buttons without one are
			// skipped instead of throwing.
			find(status.getPanel(), JButton.class, b -> String.valueOf(b.getToolTipText()).startsWith("TimeWall ")).doClick();
		});
		assertEquals(Arrays.asList("help.html", "http://www.vendor.example"), opened);
	}

	@Test
	public void thePreviewShowsTheCardsPreviewableAttributes() throws Exception {
		JTable table = find(status.getPanel(), JTable.class, t -> true);
		edt(() -> status.setPreview(f.card("Load test")));
		// Column 0 holds the attribute name and column 1 its value, one row per attribute.
		assertEquals(Arrays.asList("owner", "Cy", "cost", "250"), Arrays.asList(table.getValueAt(0, 0), table.getValueAt(0, 1),
				table.getValueAt(1, 0), table.getValueAt(1, 1)));
		edt(() -> status.setPreview(null));
		assertEquals("", table.getValueAt(0, 1));
	}
}
