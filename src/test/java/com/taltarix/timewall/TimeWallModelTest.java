/*
 * Checks, through painted images and hit tests, that changes made to a DefaultTimeWallModel after
 * the wall was given it show up on screen. It also checks how the wall's time range follows the
 * model's x-axis bounds, card span ends and a model with no cards. Each test opens its own
 * WallFixture into the field f so that close can release it, runs every wall call through edt, and
 * compares pixels from paint with what hitTestCard returns. The last test works on two index types
 * with no Swing at all.
 */
package com.taltarix.timewall;

import static com.taltarix.timewall.TimeWallPanelTest.DAY;
import static com.taltarix.timewall.WallFixture.count;
import static com.taltarix.timewall.WallFixture.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;

/** Model changes after setDataModel, and TimeWall.loadModel's range rules, as the wall shows them. */
public class TimeWallModelTest {
	/**
	 * Set by each test that opens a fixture; the key-equality test opens none and leaves it null,
	 * which close checks for.
	 */
	private WallFixture f;

	@After
	public void close() throws Exception {
		// Closing also fails the test if Swing threw while painting or dispatching, or if the
		// animation flag stays on, so every test that opens a fixture gets those checks.
		if (f != null) f.close();
	}

	/** Bounding box of the pixels in colour c. */
	private static Rectangle box(BufferedImage img, Color c) {
		// Stays null when no pixel has the colour; each match grows the rectangle through
		// Rectangle.add, giving the smallest box that covers them all.
		Rectangle r = null;
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				if (img.getRGB(x, y) == c.getRGB()) {
					if (r == null) r = new Rectangle(x, y, 1, 1);
					else r.add(new Rectangle(x, y, 1, 1));
				}
		return r;
	}

	/** The centre where moving the wall far to the right stops: just short of the range's end. */
	private long lastCentre() throws Exception {
		// Asks for a centre a thousand days past the current one; the wall stops at its range end,
		// so the centre read back shows where that end lies.
		edt(() -> f.wall.moveToCenter(f.wall.getCenter() + 1000 * DAY));
		return edt(() -> f.wall.getCenter());
	}

	@Test
	public void addedChangedAndRemovedCardsAndNewColoursReachTheWall() throws Exception {
		f = WallFixture.open();
		DefaultCard a = f.card("Load test"), b = f.card("Check, fix");
		Point pa = f.at("Load test"), pb = f.at("Check, fix");
		Color added = Color.magenta, changed = new Color(0x800080);
		// One day after the Load test card; DefaultCard takes seconds while Timestamp takes
		// milliseconds, hence the factor 1000.
		long t = a.getXAxisLong() + DAY;
		DefaultCard card = new DefaultCard(new Timestamp(t * 1000), t, "Build", "Added", "new", null, added, null);
		edt(() -> f.model.addCard(card));
		BufferedImage img = f.paint();
		// The box of all magenta pixels locates the new card, and its centre is the hit point used
		// for the rest of the test.
		Rectangle r = box(img, added);
		Point mid = new Point((int) r.getCenterX(), (int) r.getCenterY());
		assertEquals(card, edt(() -> f.wall.hitTestCard(mid.x, mid.y)));
		// Row lines in the column at 30% of the width, which is on the front face; get(1) and
		// get(2) bound the second row, where the Build card is expected.
		List<Integer> lines = f.rowLines(img, img.getWidth() * 3 / 10);
		assertTrue("in the Build row", mid.y > lines.get(1) && mid.y < lines.get(2));

		card.setCardColor(changed);
		edt(() -> f.model.cardChanged(card.getId()));
		img = f.paint();
		// After cardChanged the old colour must be gone from the card's box and the new colour
		// must fill exactly that box, so the card was redrawn in place.
		assertEquals(0, count(img, added, r));
		assertEquals(r, box(img, changed));
		assertEquals(card, edt(() -> f.wall.hitTestCard(mid.x, mid.y)));

		// Several cards at once; a selected card stays selected.
		edt(() -> f.wall.setSelected(a.getId(), true));
		a.setCardColor(changed);
		b.setCardColor(changed);
		edt(() -> f.model.cardsChanged(Arrays.asList(a.getId(), b.getId())));
		img = f.paint();
		assertEquals(changed.getRGB(), img.getRGB(pa.x, pa.y));
		assertEquals(changed.getRGB(), img.getRGB(pb.x, pb.y));
		assertTrue(edt(() -> f.wall.isSelected(a.getId())));

		// Removal is checked by hit test and by paint, since either could keep a stale card.
		edt(() -> f.model.removeCard(card.getId()));
		assertNull(edt(() -> f.wall.hitTestCard(mid.x, mid.y)));
		assertEquals(0, count(f.paint(), changed, r));

		Color wall = new Color(0xe0d0b0);
		edt(() -> f.model.setWallColor(wall));
		// The point at 30% width and a fifth of the height lies on the front face away from the
		// cards; the panel test reads the wall colour at the same spot.
		assertEquals(wall.getRGB(), f.paint().getRGB(img.getWidth() * 3 / 10, img.getHeight() / 5));
	}

	@Test
	public void cardsOutsideTheXAxisBoundsAreLeftOutAndTheBoundsSpanTheWall() throws Exception {
		f = WallFixture.open();
		// Bounds taken from two sample cards' own times, so the cards from Colours to Wiring stay
		// and the rest are dropped.
		long min = f.card("Colours").getXAxisLong(), max = f.card("Wiring").getXAxisLong();
		edt(() -> {
			f.model.setXAxisMinimum(min);
			f.model.setXAxisMaximum(max);
		});
		Set<String> shown = f.cardPixels(f.paint()).keySet().stream()
				.map(id -> ((DefaultCard) f.model.getCard(id)).getLabel()).collect(Collectors.toSet());
		assertEquals(new HashSet<>(Arrays.asList("Colours", "Panels", "Load test", "Check, fix", "Wiring")), shown);
		// With the maximum at Wiring's time, the farthest centre lands within four days of it, so
		// the upper bound ends the wall.
		assertEquals(max, lastCentre(), 4 * DAY);

		// Raising the bound past every card extends the wall, which shows the range follows the
		// bound and not only the cards.
		long later = max + 30 * DAY;
		edt(() -> f.model.setXAxisMaximum(later));
		assertEquals(later, lastCentre(), 4 * DAY);
	}

	@Test
	public void aModelWithoutCardsShowsAnEmptyWallOverADefaultRange() throws Exception {
		// No cards and two categories, so the fixture should find three row lines: top, between
		// the rows, and bottom.
		DefaultTimeWallModel empty = new DefaultTimeWallModel();
		empty.setYAxisValues(Arrays.asList("A", "B"));
		f = WallFixture.open(empty, null);
		BufferedImage img = f.paint();
		assertEquals(3, f.rowLines(img, img.getWidth() * 3 / 10).size());
		long centre = edt(() -> f.wall.getCenter());
		// Without cards the wall falls back on a default range; the test pins its centre only to
		// between 0 and 100000 seconds.
		assertTrue(centre + " in 0..100000", centre > 0 && centre < 100000);

		// A maximum of 500000 moves the farthest-right reading of the centre to between 400000 and
		// 500000, so a bound alone reshapes the empty wall's range.
		edt(() -> empty.setXAxisMaximum(500000));
		long moved = edt(() -> f.wall.getCenter());
		assertTrue(moved + " in 400000..500000", moved > 400000 && moved < 500000);
	}

	@Test
	public void aSpanEndBoundsTheWallAndIsRaisedToTheCardsStartWhenEarlier() throws Exception {
		f = WallFixture.open();
		long centre = edt(() -> f.wall.getCenter());
		DefaultCard last = f.card("Handbook");
		// before is 50 days earlier than the card's start, a span end ahead of its start; after is
		// 30 days later than the start.
		long before = last.getXAxisLong() - 50 * DAY, after = last.getXAxisLong() + 30 * DAY;
		last.setXAxisSpan(new Timestamp(before * 1000));
		last.setXAxisSpanLong(before);
		// setDataModel again so that loadModel recomputes the range from the changed card.
		edt(() -> f.wall.setDataModel(f.model));
		// A span end earlier than the start is raised to the start, so the range, and with it the
		// centre, stays as it was.
		assertEquals("the range is as without the span", centre, (long) edt(() -> f.wall.getCenter()));
		edt(() -> f.wall.moveToCenter(last.getXAxisLong()));
		// Painting with the card centred draws the too-short span with its label; any exception
		// thrown there is caught by close.
		f.paint(); // a span too short for its label draws (close fails on an exception in paint)

		last.setXAxisSpan(new Timestamp(after * 1000));
		last.setXAxisSpanLong(after);
		edt(() -> f.wall.setDataModel(f.model));
		// The later span end now extends the range: the farthest centre sits within four days of
		// it.
		assertEquals(after, lastCentre(), 4 * DAY);
	}

	/** The engine's index groups carry no key; they compare and hash as groups of equal keys. */
	@Test
	public void indexGroupsWithoutAKeyCompareAndHashAlike() {
		// Two fresh instances of each type, neither given a key; each pair must be equal and have
		// equal hash codes.
		Object[][] pairs = {{new TimeWallSeries(), new TimeWallSeries()}, {new TimeGroup(), new TimeGroup()}};
		for (Object[] p : pairs) {
			assertEquals(p[0], p[1]);
			assertEquals(p[0].hashCode(), p[1].hashCode());
		}
	}
}
