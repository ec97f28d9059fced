package com.taltarix.timewall;

import static org.junit.Assert.assertEquals;

import com.taltarix.xcbase.NodeList;

import org.junit.Test;

/** Axis steps, category and log labels, and the time range the cards span. */
public class AxisTest {
	private static TimeWallItem item(String label, long start, String category) {
		return new TimeWallItem(label, start, category, null, null);
	}

	@Test
	public void stepInTheThousandsRoundsToAWholeThousand() {
		// 250000 over 101 pixels is 2500 a pixel, rounded up to 3000.
		assertEquals(3000, AxisScale.niceStep(250000, 101));
		assertEquals(30, AxisScale.niceStep(2500, 101));
	}

	@Test
	public void categoryAndLogLabelsTakeANullCategoryAndAZeroRange() {
		NodeList events = new NodeList();
		events.add(item("a", 0, null));
		events.add(item("b", 0, "x"));
		CategoryAxis categories = new CategoryAxis(new TimeWall());
		categories.updateLabels(events, 4, 0, null);
		assertEquals(2, categories.getCount());
		assertEquals(".", categories.formatLabel(0));
		assertEquals("x", categories.formatLabel(1));

		// Every card has the same value, so the values span nothing.
		LogAxisScale log = new LogAxisScale();
		log.updateLabels(events, 2, 0, null);
		assertEquals("1KB", log.formatLabel(0));
	}

	@Test
	public void rangeStartsAtTheEarliestStartNotTheEarliestEnd() {
		TimeWallSeries series = new TimeWallSeries(new XAxisTicks(), new CategoryAxis(new TimeWall()));
		TimeWallItem spanned = item("a", 100, "x");
		spanned.setEndTime(500);
		series.addSample(new TimeWallCard(null, spanned, null, "x", null));
		series.addSample(new TimeWallCard(null, item("b", 200, "x"), null, "x", null));
		assertEquals(100, series.computeRange().getMinTime());
	}
}
