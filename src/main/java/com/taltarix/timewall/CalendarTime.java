/*
 * Holds a date and time as separate calendar fields and converts them to and from seconds since
 * 1970 through java.util.Calendar in the default time zone. A TimeScale supplies a unit code, 0
 * for seconds up to 5 for years, and a step. roundUp moves the time to the next step boundary,
 * advance adds one step, and formatLabel renders the time for that unit. roundUp and advance both
 * end with normalize, which carries overflow from seconds up to years.
 */
package com.taltarix.timewall;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

// ------------------------------------------------------------------------
final class CalendarTime
// ------------------------------------------------------------------------
{
/**
 * Index 0 is unused, so month numbers 1 to 12 index the array directly.
 */
private String[] monthNames = { null, "Jan", "Feb", "Mar", "Apr", "May",
	"Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

/**
 * Shared by all instances and indexed the same way; normalize rewrites entry 2 to 28 or 29 for its
 * own year before each use.
 */
private static final int[]	daysInMonth =
	{ 0, 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };

/**
 * Fields default to 0; month runs 1 to 12, hours 0 to 23, and a negative year means a BC year.
 */
private int		seconds = 0;
private int		minutes = 0;
private int		hours = 0;
private int 	day = 0;
private int 	month = 0;
private int		year = 0;

public CalendarTime ()
{
}

public String toString ()
{
	String			string = "";

	string = string.concat(new StringBuffer().append(year).append(":").toString());
	string = string.concat(new StringBuffer().append(month).append(":").toString());
	string = string.concat(new StringBuffer().append(day).append(":").toString());
	string = string.concat(new StringBuffer().append(hours).append(":").toString());
	string = string.concat(new StringBuffer().append(minutes).append(":").toString());
	string = string.concat(new StringBuffer().append(seconds).append("").toString());
	return string;
}

public static long toEpochSeconds (CalendarTime time)
// ---------------------------------------------------------------------------
// convert a calendar time to seconds since Jan. 1, 1970
// ---------------------------------------------------------------------------
{
	// Starts from the current time in the default zone; milliseconds are never set, so they keep
	// the clock's value, and the division by 1000 drops them for times after 1970.
	Calendar	calendar = Calendar.getInstance();

	calendar.set(Calendar.SECOND, time.seconds);
	calendar.set(Calendar.MINUTE, time.minutes);
	// HOUR is set after AM_PM, so the calendar resolves the hour from these two; with lenient
	// fields an hour such as 15 under AM rolls over to 3 pm.
	calendar.set(Calendar.AM_PM, Calendar.AM);			//	ignore pm -- already in hours
	calendar.set(Calendar.HOUR, time.hours);
	calendar.set(Calendar.DATE, time.day);
	calendar.set(Calendar.MONTH, time.month - 1);
	// A negative year becomes its magnitude in the BC era, e.g. -5 becomes 5 BC; fromEpochSeconds
	// applies the reverse.
	calendar.set(Calendar.ERA, time.year < 0 ? GregorianCalendar.BC : GregorianCalendar.AD);
	calendar.set(Calendar.YEAR, time.year < 0 ? -time.year : time.year);
	return (calendar.getTime().getTime() / 1000L);
}

public static CalendarTime fromEpochSeconds (long epochSeconds)
// ---------------------------------------------------------------------------
// convert seconds since Jan. 1, 1970 to a calendar time
// ---------------------------------------------------------------------------
{
	CalendarTime		time = new CalendarTime();
	GregorianCalendar	calendar = new GregorianCalendar();
	Date				date = new Date(epochSeconds * 1000L);

	calendar.setTime(date);
	time.seconds = calendar.get(Calendar.SECOND);
	time.minutes = calendar.get(Calendar.MINUTE);
	// HOUR_OF_DAY gives 0 to 23, the same range toEpochSeconds writes.
	time.hours = calendar.get(Calendar.HOUR_OF_DAY);
	time.day = calendar.get(Calendar.DATE);
	time.month = calendar.get(Calendar.MONTH) + 1;
	time.year = calendar.get(Calendar.YEAR);
	if ( calendar.get(Calendar.ERA) == GregorianCalendar.BC ) time.year = -time.year;
	return time;
}

public String formatLabel (TimeScale scale)
{
	String				s = "";
	DecimalFormat		df = new DecimalFormat("00");

	switch ( scale.getUnit() )
	{
	case 0:		//	seconds
		s = s.concat(df.format(minutes)).concat(":").concat(df.format(seconds));
		break;

	case 1:		//	minutes
		// Twelve-hour clock with hours 0 and 12 shown as 12; hours 13 and minutes 5 give 01:05pm.
		s = s.concat(df.format(hours % 12 == 0 ? 12 : hours % 12)).concat(":").
			concat(df.format(minutes));

		if (hours >= 12) s = s.concat("pm"); else s = s.concat("am");
		break;

	case 2:		//	hours
		// Hour alone and unpadded: 0 gives 12am, 9 gives 9am, 17 gives 5pm.
		if (hours == 0) s = s.concat("12am");
		else if (hours < 12) s = s.concat(String.valueOf(hours)).concat("am");
		else if (hours == 12) s = s.concat("12pm");
		else if (hours > 12) s = s.concat(String.valueOf(hours - 12)).concat("pm");
		break;

	case 3:		//	days
		// Month name and number run together with no separator, e.g. month 3, day 5 gives Mar5.
		s = s.concat(monthNames[month]).concat(String.valueOf(day));
		break;

	case 4:		//	months
		s = s.concat(monthNames[month]).concat(String.valueOf(year));
		break;

	case 5:		//	years
		s = s.concat(String.valueOf(year));
		break;
	}

	return s;
}

public void advance (TimeScale scale)
// ---------------------------------------------------------------------------
// advance n units, which can be years, months, days, hours, minutes or seconds
// ---------------------------------------------------------------------------
{
	switch ( scale.getUnit() )
	{
	case 0:		seconds += scale.getStep(); break;
	case 1:		minutes += scale.getStep(); break;
	case 2:		hours += scale.getStep(); break;
	case 3:		day += scale.getStep(); break;
	case 4:		month += scale.getStep(); break;
	case 5:		year += scale.getStep(); break;
	}

	normalize();
}

private void normalize ()
// ---------------------------------------------------------------------------
//	normalize all values
// ---------------------------------------------------------------------------
{
	// Each field carries at most once, by remainder; seconds 75 become 15 with one more minute.
	if ( seconds >= 60 ) 
	{
		seconds %= 60;
		minutes++;
	}

	if ( minutes >= 60 ) 
	{
		minutes %= 60;
		hours++;
	}

	if ( hours >= 24 ) 
	{
		hours %= 24;
		day++;
	}

	// February gets 29 days in leap years: divisible by 4, but not by 100 unless by 400.
	if ( year % 4 == 0 && (year % 100 != 0 || year % 400 == 0) ) daysInMonth[2] = 29;
	else daysInMonth[2] = 28;

	int		monthIndex = month;

	// Month 13, not yet carried, is checked against January's length, and month 24 against
	// December's.
	if ( monthIndex > 12 ) monthIndex = (monthIndex - 1) % 12 + 1;

	// Day 32 in a 31-day month becomes day 1 of the next month.
	if ( day > daysInMonth[monthIndex] )
	{
		day %= daysInMonth[monthIndex];
		month++;
	}

	if ( month > 12 ) 
	{
		// Month 13 becomes month 1 of the next year, and month 24 month 12.
		month = (month - 1) % 12 + 1;
		year++;
	}
}

public void roundUp (TimeScale scale)
// ---------------------------------------------------------------------------
// round up to a multiple of the step in this unit
// ---------------------------------------------------------------------------
{
	// Units finer than the chosen one are cleared and the chosen field moves up to the next
	// multiple of the step, but only when the time is not already on such a boundary.
	switch ( scale.getUnit() )
	{
	case 0:		//	seconds
		if ( seconds % scale.getStep() != 0 )
			seconds += scale.getStep() - (seconds % scale.getStep());
		break;

	case 1:		//	minutes
		if ( seconds > 0 || minutes % scale.getStep() != 0 )
		{
			seconds = 0;
			minutes += scale.getStep() - (minutes % scale.getStep());
		}
		break;

	case 2:		//	hours
		if ( seconds > 0 || minutes > 0 || hours % scale.getStep() != 0 )
		{
			seconds = 0;
			minutes = 0;
			hours += scale.getStep() - (hours % scale.getStep());
		}
		break;

	case 3:		//	days
		if ( seconds > 0 || minutes > 0 || hours > 0 || day % scale.getStep() > 0 )
		{
			seconds = 0;
			minutes = 0;
			hours = 0;
			day += scale.getStep() - (day % scale.getStep());
		}
		break;

	case 4:		//	months
		// Months count from 1, so step 3 gives boundaries 1, 4, 7 and 10; month 2 becomes 4.
		if ( seconds > 0 || minutes > 0 || hours > 0 || day > 1 || (month - 1) % scale.getStep() > 0 )
		{
			seconds = 0;
			minutes = 0;
			hours = 0;
			day = 1;
			month += scale.getStep() - ((month - 1) % scale.getStep());
		}
		break;

	case 5:		//	years
		if ( seconds > 0 || minutes > 0 || hours > 0 || day > 1 || month > 1 || year % scale.getStep() > 0 )
		{
			seconds = 0;
			minutes = 0;
			hours = 0;
			day = 1;
			month = 1;
			year += scale.getStep() - (year % scale.getStep());
		}
		break;
	}

	// Carries results such as minutes 60 or month 13 into the next field.
	normalize();
}
}
