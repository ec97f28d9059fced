package com.taltarix.twcommon;

import static com.taltarix.timewall.WallFixture.edt;
import static com.taltarix.timewall.WallFixture.find;
import static org.junit.Assert.assertEquals;

import com.taltarix.timewall.DefaultCard;
import com.taltarix.timewall.WallFixture;
import com.taltarix.util.gui.mthumb.MThumbSlider;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.JCheckBox;
import javax.swing.JList;

import org.junit.After;
import org.junit.Test;

/** The filter panel beside the wall: cost is a range filter, owner a list filter (example/sample.twc). */
public class PWallFilterUITest {
	private WallFixture f;

	@After
	public void close() throws Exception {
		f.close();
	}

	/** Labels of the cards the wall hides, checked both by isVisible and by hit tests at their pixels. */
	private Set<String> hidden() throws Exception {
		Set<String> out = new TreeSet<>();
		for (Object o : f.model.getCardsCollection()) {
			DefaultCard c = (DefaultCard) o;
			Point p = f.at(c.getLabel());
			boolean gone = !edt(() -> f.wall.isVisible(c.getId()));
			assertEquals(c.getLabel(), gone, edt(() -> f.wall.hitTestCard(p.x, p.y)) == null);
			if (gone) out.add(c.getLabel());
		}
		return out;
	}

	private static Set<String> set(String... labels) {
		return new HashSet<>(Arrays.asList(labels));
	}

	@Test
	public void aRangeFilterAndAListFilterHideTheCardsThatFailEither() throws Exception {
		f = WallFixture.open(null, w -> w.frame.getContentPane().add(new PWallFilterUI(w.client.getFilters(), w.wall).getPanel(), BorderLayout.EAST));
		MThumbSlider cost = find(f.frame.getContentPane(), MThumbSlider.class, s -> true);
		JList<?> owners = find(f.frame.getContentPane(), JList.class, l -> l.getCellRenderer() instanceof JCheckBox);
		Point bob = owners.indexToLocation(1); // Ann, Bob, Cy
		assertEquals(set(), hidden());

		// Cost runs from 45 to 3000; the thumbs cut the range padded by 1% at each end.
		edt(() -> cost.setValueAt(50, 1));
		assertEquals(set("Frame", "Panels"), hidden());
		edt(() -> owners.dispatchEvent(new MouseEvent(owners, MouseEvent.MOUSE_CLICKED, 0, 0, bob.x + 5, bob.y + 5, 1, false)));
		assertEquals(set("Frame", "Panels", "Review", "Wiring"), hidden());
		edt(() -> {
			cost.setValueAt(100, 1);
			cost.setValueAt(55, 0);
		});
		assertEquals("all but Panels (1800)", set("Sketch", "Review", "Frame", "Colours", "Load test", "Check, fix", "Wiring",
				"Sign-off", "Handbook"), hidden());

		edt(() -> {
			owners.dispatchEvent(new MouseEvent(owners, MouseEvent.MOUSE_CLICKED, 0, 0, bob.x + 5, bob.y + 5, 1, false));
			cost.setValueAt(0, 0);
		});
		assertEquals(set(), hidden());
	}
}
