/*
 * Drives a TimeWall showing the sample file and checks what it paints, what its hit tests return
 * and how it answers setters, animations and mouse events. A fresh WallFixture is opened before
 * each test and closed after it, so any exception Swing throws while painting fails that test.
 * Tests read pixels from the fixture's paint, locate cards with at and cardRun, and make every
 * wall call through edt on the event thread. Animated moves are followed by awaitIdle, because hit
 * tests return null and 0 while an animation runs.
 */
package com.taltarix.timewall;

import static com.taltarix.timewall.WallFixture.between;
import static com.taltarix.timewall.WallFixture.count;
import static com.taltarix.timewall.WallFixture.edt;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.ToolTipManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Showing a model, driving the wall and the mouse, on example/sample.twc in an 800x500 panel. */
public class TimeWallPanelTest {
	/**
	 * Seconds in a day, since card times are in seconds; the DAY / 10 tolerances used below come
	 * to 8640 seconds, or 2.4 hours.
	 */
	static final long DAY = 86400;
	private WallFixture f;

	@Before
	public void open() throws Exception {
		f = WallFixture.open();
	}

	@After
	public void close() throws Exception {
		f.close();
	}

	/**
	 * Maps ids back to card objects through the model, so the ids from cardPixels can be compared
	 * with getCardsCollection.
	 */
	private Set<Object> cards(Set<Object> ids) {
		Set<Object> out = new HashSet<>();
		ids.forEach(id -> out.add(f.model.getCard(id)));
		return out;
	}

	private Object id(String label) {
		return f.card(label).getId();
	}

	/** Time span across the middle of the front wall. */
	private long frontSpan() throws Exception {
		// A row at 45% of the height, between the wall's top and bottom, with points at a quarter
		// and three quarters of the width, both on the front face.
		int w = f.panel.getWidth(), y = f.panel.getHeight() * 45 / 100;
		// The difference of the two times is how much time the central half of the panel spans;
		// the stretch test expects it to halve at a stretch of 0.5.
		return edt(() -> f.wall.hitTestXAxisPoint(w * 3 / 4, y) - f.wall.hitTestXAxisPoint(w / 4, y));
	}

	@Test
	public void showsTheRoomTheThreeWallFacesARowPerCategoryAndTheCards() throws Exception {
		BufferedImage img = f.paint();
		int w = img.getWidth(), h = img.getHeight();
		DefaultTimeWallModel m = f.model;
		Color sky = m.getSkyColor(), floor = m.getFloorColor();
		// The sky pixel must lie on the line from the sky colour to 60% of the way to white; for a
		// red of 0 that allows 0 up to 255 * 6 / 10 = 153.
		assertTrue("sky", between(img.getRGB(w / 2, 1), sky, new Color(sky.getRed() + (255 - sky.getRed()) * 6 / 10,
				sky.getGreen() + (255 - sky.getGreen()) * 6 / 10, sky.getBlue() + (255 - sky.getBlue()) * 6 / 10)));
		// The floor pixel near the bottom left may be shaded down to half the floor colour.
		assertTrue("floor", between(img.getRGB(2, h - 2), new Color(floor.getRed() / 2, floor.getGreen() / 2, floor.getBlue() / 2), floor));
		// Sample points on the left face (12% across, halfway down), the front face (30% across, a
		// fifth down) and the right face (90% across).
		Color left = new Color(img.getRGB(w * 12 / 100, h / 2)), front = new Color(img.getRGB(w * 3 / 10, h / 5)),
				right = new Color(img.getRGB(w * 9 / 10, h / 2));
		assertEquals(m.getWallColor(), front);
		assertTrue("left face darker", left.getRed() < front.getRed() && left.getGreen() < front.getGreen() && left.getBlue() < front.getBlue());
		assertTrue("right face lighter", right.getRed() > front.getRed() && right.getGreen() > front.getGreen() && right.getBlue() > front.getBlue());

		// Top line, a line between each two rows, bottom line.
		List<String> categories = m.getYAxisValues();
		List<Integer> lines = f.rowLines(img, w * 3 / 10);
		// N categories give N + 1 lines: one at the top, N - 1 between rows, and one at the
		// bottom.
		assertEquals(categories.size() + 1, lines.size());

		// Every card in its own colour where hitTestCard finds it; those on the front wall in their row.
		Map<Object, Point> pixels = f.cardPixels(img);
		assertEquals(new HashSet<Object>(m.getCardsCollection()), cards(pixels.keySet()));
		int frontCards = 0;
		for (Map.Entry<Object, Point> e : pixels.entrySet()) {
			Point p = e.getValue();
			// Cards outside 22% to 78% of the width are on the side faces, where rows are not
			// checked.
			if (p.x < w * 22 / 100 || p.x > w * 78 / 100) continue;
			frontCards++;
			long linesAbove = lines.stream().filter(y -> y < p.y).count();
			// The number of lines above a card minus one is its row index; a card below two lines
			// is in row 1, the second category.
			assertEquals(categories.indexOf(((DefaultCard) m.getCard(e.getKey())).getYAxis()), linesAbove - 1);
		}
		assertTrue(frontCards > 0);
	}

	@Test
	public void stretchIsClampedToItsRangeAndNarrowsTheFrontWall() throws Exception {
		long full = frontSpan();
		edt(() -> f.wall.setStretch(0.5f));
		assertEquals(0.5f, edt(() -> f.wall.getStretch()), 1e-6f);
		// Tolerance is 3% of the full span.
		assertEquals(full / 2.0, frontSpan(), full * 0.03);
		// Zero is raised to 0.01 and 1.5 is lowered to 1, the ends of the clamp range.
		edt(() -> f.wall.setStretch(0f));
		assertEquals(0.01f, edt(() -> f.wall.getStretch()), 1e-6f);
		edt(() -> f.wall.setStretch(1.5f));
		assertEquals(1f, edt(() -> f.wall.getStretch()), 1e-6f);
		assertEquals(full, frontSpan(), full * 0.03);
	}

	@Test
	public void selectionNotifiesListenersOncePerChangeAndIsDrawnInTheSelectionColour() throws Exception {
		List<Object> events = new ArrayList<>();
		// Copies each selection as the listener gets it, and records null for a null selection, so
		// later changes to the passed collection cannot alter the record.
		f.wall.addTimeWallSelectionListener((tw, sel) -> events.add(sel == null ? null : new ArrayList<Object>(sel)));
		Object card = id("Load test");
		Point p = f.at("Load test");
		// A 4x7 strip just right of the card's rightmost hit pixel, centred on p.y, where the
		// selection outline is expected.
		Rectangle rightEdge = new Rectangle(f.cardRun(card, p)[1] + 1, p.y - 3, 4, 7);
		Color selection = f.model.getSelectionColor();
		assertEquals(0, count(f.paint(), selection, rightEdge));

		// Selecting the same card twice yields only one event, since the second call changes
		// nothing.
		edt(() -> {
			f.wall.setSelected(card, true);
			f.wall.setSelected(card, true);
		});
		assertEquals(Arrays.asList(Arrays.asList(card)), events);
		assertTrue(edt(() -> f.wall.isSelected(card)));
		assertEquals(Arrays.asList(card), edt(() -> list(f.wall.getSelected())));
		assertTrue(count(f.paint(), selection, rightEdge) > 0);

		edt(() -> f.wall.clearSelected());
		// Clearing is reported with a null selection, not an empty list.
		assertEquals(Arrays.asList(Arrays.asList(card), null), events);
		assertFalse(edt(() -> f.wall.isSelected(card)));
		assertEquals(Collections.emptyList(), edt(() -> list(f.wall.getSelected())));
		assertEquals(0, count(f.paint(), selection, rightEdge));
	}

	/**
	 * Drains the iterator so getSelected can be compared with assertEquals.
	 */
	private static List<Object> list(Iterator it) {
		List<Object> out = new ArrayList<>();
		it.forEachRemaining(out::add);
		return out;
	}

	@Test
	public void spotlightFlagsCardsUntilClearedOneByOneOrAll() throws Exception {
		Object a = id("Load test"), b = id("Check, fix");
		// An 8x7 strip just left of each card, where the spotlight flag is expected.
		Rectangle flagA = leftOf(a, f.at("Load test")), flagB = leftOf(b, f.at("Check, fix"));
		Color spot = f.model.getSpotlightColor();
		edt(() -> {
			f.wall.setSpotlight(a, true);
			f.wall.setSpotlight(b, true);
		});
		BufferedImage img = f.paint();
		assertTrue(count(img, spot, flagA) > 0 && count(img, spot, flagB) > 0);
		assertEquals(new HashSet<>(Arrays.asList(a, b)), spotlit());
		// Turning off one card's spotlight leaves the other card's flag drawn.
		edt(() -> f.wall.setSpotlight(a, false));
		img = f.paint();
		assertTrue(count(img, spot, flagA) == 0 && count(img, spot, flagB) > 0);
		assertEquals(Collections.singleton(b), spotlit());
		edt(() -> f.wall.clearSpotlights());
		assertEquals(0, count(f.paint(), spot, flagB));
		assertEquals(Collections.emptySet(), spotlit());
	}

	private Set<Object> spotlit() throws Exception {
		Set<Object> ids = new HashSet<>();
		edt(() -> f.wall.getSpotlight().forEachRemaining(ids::add));
		return ids;
	}

	private Rectangle leftOf(Object card, Point p) throws Exception {
		return new Rectangle(f.cardRun(card, p)[0] - 8, p.y - 3, 8, 7);
	}

	@Test
	public void hiddenCardsAreNeitherDrawnNorHitUntilShownAgain() throws Exception {
		Object a = id("Load test"), b = id("Check, fix");
		Point pa = f.at("Load test"), pb = f.at("Check, fix");
		Color green = f.card("Load test").getCardColor();
		edt(() -> f.wall.setVisible(a, false));
		assertFalse(edt(() -> f.wall.isVisible(a)));
		assertTrue(edt(() -> f.wall.isVisible(b)));
		// idAt goes through hitTestCard, so the hidden card is not found, while b at its own pixel
		// still is.
		assertNull(edt(() -> f.idAt(pa.x, pa.y)));
		assertEquals(b, edt(() -> f.idAt(pb.x, pb.y)));
		assertNotEquals(green.getRGB(), f.paint().getRGB(pa.x, pa.y));

		// setVisibleAll(false) hides b as well.
		edt(() -> f.wall.setVisibleAll(false));
		assertNull(edt(() -> f.idAt(pb.x, pb.y)));
		assertNotEquals(green.getRGB(), f.paint().getRGB(pb.x, pb.y));

		// setVisibleAll(true) also brings back a, which was hidden on its own earlier.
		edt(() -> f.wall.setVisibleAll(true));
		assertTrue(edt(() -> f.wall.isVisible(a) && f.wall.isVisible(b)));
		assertEquals(a, edt(() -> f.idAt(pa.x, pa.y)));
		assertEquals(green.getRGB(), f.paint().getRGB(pa.x, pa.y));
	}

	/**
	 * The time at a card's left edge is its time: to minutes on the front wall, to days on the side
	 * walls, which map pixels to time less closely.
	 */
	@Test
	public void hitTestsGiveTheCardAndTheTimeUnderAPixelAndNothingOffTheWall() throws Exception {
		int w = f.panel.getWidth();
		for (Object o : f.model.getCardsCollection()) {
			DefaultCard c = (DefaultCard) o;
			Point p = f.at(c.getLabel());
			// The card's left edge on its middle row, found by walking hit tests left from its
			// pixel.
			int left = f.cardRun(c.getId(), p)[0];
			assertEquals(c, edt(() -> f.wall.hitTestCard(p.x, p.y)));
			long t = edt(() -> f.wall.hitTestXAxisPoint(left, p.y));
			// Front-face cards must match their time within DAY / 10; side-face cards get four
			// days.
			boolean front = left > w * 22 / 100 && left < w * 78 / 100;
			assertEquals(c.getLabel(), c.getXAxisLong(), t, front ? DAY / 10 : 4 * DAY);
		}
		assertNull(edt(() -> f.wall.hitTestCard(f.panel.getWidth() / 2, 1)));
		// Off the wall the time hit test returns 0, not null.
		assertEquals(0L, (long) edt(() -> f.wall.hitTestXAxisPoint(f.panel.getWidth() / 2, 1)));
	}

	@Test
	public void centringMovesTheCentreTimeAndHitTestsWaitForTheAnimation() throws Exception {
		int w = f.panel.getWidth(), y = f.panel.getHeight() * 45 / 100;
		Point p = f.at("Load test");
		// The hit tests run in the same event-thread call that starts the animation, so they run
		// while it is in progress and must give null and 0.
		Object[] during = edt(() -> {
			f.wall.animateToCenter(id("Panels"));
			return new Object[] {f.wall.hitTestCard(p.x, p.y), f.wall.hitTestXAxisPoint(p.x, p.y)};
		});
		assertEquals(Arrays.asList(null, 0L), Arrays.asList(during));
		// Waits until both the scene and the global Animator flag are idle before reading the
		// centre.
		f.awaitIdle();
		assertEquals(f.card("Panels").getXAxisLong(), (long) edt(() -> f.wall.getCenter()), DAY / 10);

		long wiring = f.card("Wiring").getXAxisLong();
		edt(() -> f.wall.animateToCenter(wiring));
		f.awaitIdle();
		assertEquals(wiring, (long) edt(() -> f.wall.getCenter()), DAY / 10);

		long loadTest = f.card("Load test").getXAxisLong();
		// moveToCenter does not animate, so the centre is read at once with no wait.
		edt(() -> f.wall.moveToCenter(loadTest));
		assertEquals(loadTest, (long) edt(() -> f.wall.getCenter()), DAY / 10);

		long checkFix = f.card("Check, fix").getXAxisLong();
		// moveToPoint places the time at the given pixel rather than at the centre; the hit test
		// at that pixel must return it.
		edt(() -> f.wall.moveToPoint(checkFix, new Point(w / 4, y)));
		assertEquals(checkFix, (long) edt(() -> f.wall.hitTestXAxisPoint(w / 4, y)), DAY / 10);
	}

	@Test
	public void aClickSelectsTheCardADragMovesTheWallAndHoverGivesTheTooltip() throws Exception {
		Object card = id("Load test");
		Point p = f.at("Load test");
		// Press and release on the same card select it.
		f.mouse(MouseEvent.MOUSE_PRESSED, p.x, p.y);
		f.mouse(MouseEvent.MOUSE_RELEASED, p.x, p.y);
		assertTrue(edt(() -> f.wall.isSelected(card)));
		// Waits in case the click started an animation, since hit tests answer nothing while one
		// runs.
		f.awaitIdle();

		f.mouse(MouseEvent.MOUSE_MOVED, p.x, p.y);
		assertEquals(f.card("Load test").getTooltip(), edt(() -> f.panel.getToolTipText()));
		assertTrue(ToolTipManager.sharedInstance().isEnabled());

		int x = f.panel.getWidth() / 2, y = f.panel.getHeight() * 45 / 100;
		// The time under the press point and the centre before the drag.
		long pressed = edt(() -> f.wall.hitTestXAxisPoint(x, y)), centre = edt(() -> f.wall.getCenter());
		f.mouse(MouseEvent.MOUSE_PRESSED, x, y);
		// A 100-pixel drag to the left: the time first pressed must follow the pointer to x - 100,
		// and the centre must move later by more than a day.
		f.mouse(MouseEvent.MOUSE_DRAGGED, x - 100, y);
		f.mouse(MouseEvent.MOUSE_RELEASED, x - 100, y);
		assertTrue(edt(() -> f.wall.getCenter()) > centre + DAY);
		assertEquals(pressed, (long) edt(() -> f.wall.hitTestXAxisPoint(x - 100, y)), DAY / 10);
		assertFalse("every release clears the selection", edt(() -> f.wall.isSelected(card)));
	}

	@Test
	public void aClickOffTheCardsCentresItsTimeAndAClickMustEndOnThePressedCard() throws Exception {
		Point a = f.at("Load test"), b = f.at("Check, fix");
		f.mouse(MouseEvent.MOUSE_PRESSED, a.x, a.y);
		// A release on a different card than the press selects neither card.
		f.mouse(MouseEvent.MOUSE_RELEASED, b.x, b.y);
		assertFalse(edt(() -> f.wall.isSelected(id("Load test")) || f.wall.isSelected(id("Check, fix"))));

		f.mouse(MouseEvent.MOUSE_MOVED, a.x, a.y);
		// The move over a card first enables the shared ToolTipManager, so this shows that moving
		// off the cards turns it off again.
		f.mouse(MouseEvent.MOUSE_MOVED, f.panel.getWidth() / 2, 1);
		assertFalse("no tooltip off the cards", ToolTipManager.sharedInstance().isEnabled());

		// A point on the left face that is expected to have no card; its time is read before the
		// click.
		int x = f.panel.getWidth() * 12 / 100, y = f.panel.getHeight() / 2;
		long t = edt(() -> f.wall.hitTestXAxisPoint(x, y));
		f.mouse(MouseEvent.MOUSE_PRESSED, x, y);
		f.mouse(MouseEvent.MOUSE_RELEASED, x, y);
		f.awaitIdle();
		// Once the animation ends, the clicked time is the centre.
		assertEquals(t, (long) edt(() -> f.wall.getCenter()), DAY / 10);
	}

	/** Each wall keeps its own shades: a second wall in another colour leaves this one's picture as it was. */
	@Test
	public void aSecondWallInAnotherColourLeavesTheFirstAsItWas() throws Exception {
		BufferedImage before = f.paint();
		DefaultTimeWallModel m = f.readSample();
		// A separate model read from the same file but given its own wall colour, so the two walls
		// would differ if they shared shades.
		m.setWallColor(new Color(0x90c0e0));
		WallFixture g = WallFixture.open(m, null);
		try {
			g.paint();
			BufferedImage after = f.paint();
			int w = before.getWidth(), h = before.getHeight();
			// Whole pixel arrays are compared, so any changed shade fails the test.
			assertArrayEquals(before.getRGB(0, 0, w, h, null, 0, w), after.getRGB(0, 0, w, h, null, 0, w));
		} finally {
			g.close();
		}
	}

	/** A label in a named font is fitted to its card; in a small panel it would run past a card's right edge. */
	@Test
	public void aLabelStaysOnItsCardInASmallPanel() throws Exception {
		edt(() -> {
			// Resizing and validating on the event thread lays the panel out at the smaller size;
			// at then scans again, since its cache is keyed by panel size.
			f.frame.setSize(500, 320);
			f.frame.validate();
		});
		Point p = f.at("Load test");
		int right = f.cardRun(id("Load test"), p)[1];
		// No text-colour pixel may appear in a 20x20 square starting four pixels right of the
		// card's edge, around the label row.
		assertEquals(0, count(f.paint(), f.model.getDefaultCardTextColor(), new Rectangle(right + 4, p.y - 10, 20, 20)));
	}
}
