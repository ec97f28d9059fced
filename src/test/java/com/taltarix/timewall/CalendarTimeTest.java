/*
 * Checks that advancing a December date with unit 4 and step 12 of TimeScale gives a time labelled
 * "Dec2001".
 */
package com.taltarix.timewall;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** Stepping calendar times for the date axis. */
public class CalendarTimeTest {
	@Test
	public void twelveMonthsFromDecemberIsNextDecember() {
		CalendarTime t = CalendarTime.fromEpochSeconds(
				new GregorianCalendar(2000, Calendar.DECEMBER, 15, 12, 0).getTimeInMillis() / 1000);
		TimeScale months = new TimeScale();
		months.setUnit(4);
		months.setStep(12);
		t.advance(months);
		assertEquals("Dec2001", t.formatLabel(months));
	}
}
