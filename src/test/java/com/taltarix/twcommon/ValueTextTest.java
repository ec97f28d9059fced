/*
 * Checks the text shown for attribute values: PreviewPanelUI.getObjectValueString for Time,
 * Timestamp and Boolean, and FilterRange's min and max strings after Time values are added.
 * Afternoon times would show as 01:05:00 under a 12-hour format.
 */
package com.taltarix.twcommon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Time;
import java.sql.Timestamp;

import org.junit.Test;

/** The text the preview table and the range filter show for attribute values. */
public class ValueTextTest {
	@Test
	public void previewShowsAfternoonTimesAndValuesThatAreNotNumbers() {
		assertEquals("13:05:00", PreviewPanelUI.getObjectValueString(Time.valueOf("13:05:00")));
		// Only the time suffix is checked, so the format of the date part is left open.
		assertTrue(PreviewPanelUI.getObjectValueString(Timestamp.valueOf("2004-03-10 13:05:00")).endsWith(" 13:05:00"));
		assertEquals("true", PreviewPanelUI.getObjectValueString(Boolean.TRUE));
	}

	@Test
	public void timeRangeShowsAfternoonBounds() {
		FilterRange range = new FilterRange("time", Time.class);
		range.addFilterValue(Time.valueOf("09:00:00"));
		range.addFilterValue(Time.valueOf("13:05:00"));
		assertEquals("09:00:00", range.getMinObjStr());
		assertEquals("13:05:00", range.getMaxObjStr());
	}
}
