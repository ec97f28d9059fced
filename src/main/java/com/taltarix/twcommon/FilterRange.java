package com.taltarix.twcommon;

import com.taltarix.timewall.DefaultCard;

import java.math.BigDecimal;
import java.sql.Time;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * 
 * Implements a FilterRange object.
 * 
 */
public class FilterRange implements FilterAttribute
{
	private String name;

	/**
	 * The extremes of all values given to addFilterValue, ordered by compare().
	 */
	private Object min = null;
	private Object max = null;

	private Object currentMinObj = null; // lower value to filter on
	private Object currentMaxObj = null; // upper value to filter on

	/**
	 * Fractions from 0 to 1 of the padded range. They are not clamped.
	 */
	private float currentUpperSetting = 1.0f; //percent
	private float currentLowerSetting = 0.0f; //percent

	/**
	 * Float bounds. For dates they hold epoch milliseconds.
	 */
	private float currentUpperVal = 0; //value = min+ range*percent
	private float currentLowerVal = 0; //value = min+ range*percent

	public final static int SECOND = 0;
	public final static int MINUTE = 1;
	public final static int HOUR = 2;
	public final static int DAY = 3;
	public final static int MONTH = 4;
	public final static int YEAR = 5;

	public final static int DATEANDTIME = 0;
	public final static int DATEONLY = 1;
	public final static int TIMEONLY = 2;
	public final static int YEARONLY = 3;

	private int timeUnit = SECOND; //the unit of time
	private int timeFormat = DATEANDTIME;

	/**
	 * Construct a FilterRange object	
	 * @param RangeName name of the filter
	 * @param type the type of the range
	 */
	public FilterRange(String RangeName, Class type)
	{
		name = RangeName;
		setType(type);
	}

	/**
	 * Construct a FilterRange object	
	 */
	public FilterRange()
	{
	}

	/* (non-Javadoc)
	 * @see com.taltarix.twcommon.Filter#getName()
	 */
	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Loaded on the first setType call and shared by every instance.
	 */
	static Class numberClass;
	static Class dateClass;

	public void setType(Class clazz)
	{
		if (numberClass == null)
		{
			numberClass = loadClass("java.lang.Number");
		}
		if (dateClass == null)
		{
			dateClass = loadClass("java.util.Date");
		}
		// Number, Date and their subclasses are accepted, and anything else throws. A null class
		// makes isAssignableFrom throw NullPointerException.
		if (!numberClass.isAssignableFrom(clazz) && !dateClass.isAssignableFrom(clazz))
		{
			throw new IllegalArgumentException("The class type is not a Number or a Date object: " + clazz);
		}
	}

	/**
	 * get Max of the range 
	 * @return Object max value
	 */
	public Object getMax()
	{
		return max;
	}

	/**
	 * get Min of the range 
	 * @return Object min value
	 */
	public Object getMin()
	{
		return min;
	}

	/**
	 * get the upper value on the range being used
	 * @return Object the upper value on the range being used
	 */
	public Object getCurrentMaxObj()
	{
		return currentMaxObj;
	}

	/**
	 * get the lower value on the range being used
	 * @return Object the lower value on the range being used
	 */
	public Object getCurrentMinObj()
	{
		return currentMinObj;
	}

	private String getDateStr(Date val)
	{
		String format = "yyyy";
		if (timeFormat == TIMEONLY)
		{
			format = "HH:mm:ss";
		}
		else if (timeFormat == YEARONLY)
		{
			format = "yyyy";
		}
		else
		{
			// This overwrites the timeUnit field itself, so in date modes the finest unit shown is
			// a day until setCurrentMinMaxVals recomputes it.
			if (timeUnit < DAY)
			{
				timeUnit = DAY;
			}
			// YEAR has no case and keeps the "yyyy" default.
			switch (timeUnit)
			{
				case SECOND :
					format = "ss";
					break;
				case MINUTE :
					format = "mm:ss";
					break;
				case HOUR :
					format = "hh:mm";
					break;
				case DAY :
					format = "MM/dd/yy";
					break;
				case MONTH :
					format = "MMM yyyy";
					break;
			}
		}

		// Formats in the default locale and time zone.
		return new SimpleDateFormat(format).format(val);
	}

	private String getNumberString(Object numObj)
	{
		if (numObj == null)
		{
			return "";
		}
		// getAsFloatVal converts according to the type of max, not the type of numObj. Output
		// follows the default locale, e.g. 1234.5 becomes "1,234.5" in a US locale.
		float val = getAsFloatVal(numObj);
		return NumberFormat.getInstance().format(val);
	}

	public String getMaxObjStr()
	{
		if (max instanceof Date)
			return getDateStr((Date) max);
		return getNumberString(max);
	}

	public String getMinObjStr()
	{
		if (min instanceof Date)
			return getDateStr((Date) min);
		return getNumberString(min);
	}

	public String getCurrentMaxObjStr()
	{
		if (currentMaxObj instanceof Date)
			return getDateStr((Date) currentMaxObj);
		return getNumberString(currentMaxObj);
	}

	public String getCurrentMinObjStr()
	{

		if (currentMinObj instanceof Date)
			return getDateStr((Date) currentMinObj);
		return getNumberString(currentMinObj);
	}

	public void addFilterValue(Object o)
	{
		// The first value sets both bounds. Later values only widen them.
		if (max == null)
		{
			max = o;
		}
		else
		{
			if (compare(max, o) < 0)
			{
				max = o;
			}
		}
		if (min == null)
		{
			min = o;
		}
		else
		{
			if (compare(min, o) > 0)
			{
				min = o;
			}
		}
		// The current bounds are recomputed after every value, using the type of min.
		setCurrentMinMaxVals(min);
	}

	/**
	 * Compares the lVal and rVal objects if lVal is Comparable.
	 * @param lVal left value
	 * @param rVal right value
	 * @return the comparison result, or 0 if lVal is not Comparable
	 */
	public int compare(Object lVal, Object rVal)
	{
		int compareVal = 0;

		if (comparableClass == null)
		{
			comparableClass = loadClass("java.lang.Comparable");
		}

		// lVal must not be null. A lVal that is not Comparable compares as 0, so it never replaces
		// a bound.
		if (comparableClass.isAssignableFrom(lVal.getClass()))
		{
			compareVal = ((Comparable) lVal).compareTo(rVal);
		}
		return compareVal;
	}

	static Class comparableClass;

	private boolean isYearOnly()
	{
		GregorianCalendar min = new GregorianCalendar();
		GregorianCalendar max = new GregorianCalendar();
		// Both bounds must be Dates. Their fields are read in the default time zone.
		min.setTime((Date) this.min);
		max.setTime((Date) this.max);
		if (min.get(Calendar.MONTH) == 0
			&& max.get(Calendar.MONTH) == 0
			&& min.get(Calendar.DATE) == 1
			&& max.get(Calendar.DATE) == 1
			&& min.get(Calendar.HOUR_OF_DAY) == 0
			&& max.get(Calendar.HOUR_OF_DAY) == 0
			&& min.get(Calendar.MINUTE) == 0
			&& max.get(Calendar.MINUTE) == 0
			&& min.get(Calendar.SECOND) == 0
			&& max.get(Calendar.SECOND) == 0)
		{
			return true;
		}
		return false;
	}

	private void setCurrentMinMaxVals(Object oval)
	{
		float showMax_f = 0;
		float showMin_f = 0;
		float max_f = 0;
		if (oval instanceof Date)
		{
			showMax_f = ((Date) max).getTime();
			showMin_f = ((Date) min).getTime();
			// The span is passed in whole seconds, with 100 divisions.
			timeUnit = getTimeResolution(((Date) max).getTime() / 1000 - ((Date) min).getTime() / 1000, 100);
			timeFormat = DATEANDTIME;
			if (oval instanceof java.sql.Time)
			{
				timeFormat = TIMEONLY;
			}
			else if (oval instanceof java.sql.Date)
			{
				//if both bounds fall on January 1st at 00:00:00, only the year is shown
				if (isYearOnly())
				{
					timeFormat = YEARONLY;
				}
				else
				{
					timeFormat = DATEONLY;
				}
			}
		}
		else if (oval instanceof Number)
		{
			showMax_f = ((Number) max).floatValue();
			showMin_f = ((Number) min).floatValue();
		}

		// Pads the range by 1% at each end. Example: data from 0 to 100 gives bottom -1 and top
		// 101, so the settings 0 and 1 yield -1 and 101. The extreme values then pass the
		// inclusive test in applyFilter.
		float padding = (showMax_f - showMin_f) / 100f;
		float top_f = showMax_f + padding;
		float bottom_f = showMin_f - padding;
		currentUpperVal = (top_f - bottom_f) * currentUpperSetting + bottom_f;
		currentLowerVal = (top_f - bottom_f) * currentLowerSetting + bottom_f;
		if (oval instanceof Integer)
		{
			// With a non-negative Integer minimum, the padded lower bound is held at 0, e.g. -1
			// becomes 0.
			if (currentLowerVal < 0 && ((Integer) min).floatValue() >= 0)
			{
				currentLowerVal = 0;
			}
		}

		if (oval instanceof Date)
		{
			currentMaxObj = new Date((long) (currentUpperVal));
			currentMinObj = new Date((long) (currentLowerVal));
		}
		else if (oval instanceof BigDecimal)
		{
			// BigDecimal bounds are left unchanged
		}
		else if (oval instanceof Float)
		{
			currentMaxObj = new Float(currentUpperVal);
			currentMinObj = new Float(currentLowerVal);
		}
		else if (oval instanceof Long)
		{
			// The casts truncate toward zero, e.g. 100.9 becomes 100.
			currentMaxObj = new Long((long) currentUpperVal);
			currentMinObj = new Long((long) currentLowerVal);
		}
		else if (oval instanceof Integer)
		{
			currentMaxObj = new Integer((int) currentUpperVal);
			currentMinObj = new Integer((int) currentLowerVal);
		}
		else if (oval instanceof Double)
		{
			currentMaxObj = new Double(currentUpperVal);
			currentMinObj = new Double(currentLowerVal);
		}
	}

	//used for date only
	private int getTimeResolution(long diff, int numDivisions_i)
	{
		// diff is in seconds. Example: a one-day span is 86400 s, which gives 2880/30 = 96 minute
		// buckets. That is fewer than 100, so the result is MINUTE.
		long secs = diff;
		long mins = diff / 60;
		long hours = diff / 3600;
		long days = diff / (86400);
		long months = diff / 2592000;

		if (secs / 30 < numDivisions_i)
			return SECOND;
		if (mins / (30) < numDivisions_i)
			return MINUTE;
		if (hours / (12) < numDivisions_i)
			return HOUR;
		if (days / (10) < numDivisions_i)
			return DAY;
		if (months / (6) < numDivisions_i)
			return MONTH;
		else
			return YEAR;

	}

	//setCurrentLowerUpper are 0-1 percent
	public void setUpperRange(float currentUpperSetting)
	{
		// These setters do not recompute the current bounds. The new settings take effect only
		// when setCurrentMinMaxVals next runs, in applyFilter or addFilterValue.
		this.currentUpperSetting = currentUpperSetting;
	}

	public void setLowerRange(float currentLowerSetting)
	{
		this.currentLowerSetting = currentLowerSetting;
	}

	/**
	 * Method applyFilter.
	 * <PRE>
	 * 
	 * Checks to see if the value of this object falls between the
	 * upper and lower set min and max percentage values of the
	 * slider. 
	 * </PRE>
	 * 
	 * @see com.taltarix.twcommon.Filter#applyFilter(Object)
	 * @param filterable card to check for validity
	 * 
	 */
	public boolean applyFilter(Object filterable)
	{
		// The bounds are rebuilt from the current settings on every call, so slider changes apply
		// here.
		setCurrentMinMaxVals(max);

		// Both ends are inclusive. The card's value is converted according to the type of max.
		float value = getAsFloatVal(((DefaultCard) filterable).getClientAttribute(getName()));
		if (currentUpperVal >= value && currentLowerVal <= value)
		{
			return true;
		}
		return false;
	}

	private float getAsFloatVal(Object filterable)
	{
		float value = 0;

		// Dispatch is on the type of max, not the type of the argument. Any other type yields 0.
		if (max instanceof Date)
		{
			value = ((Date) filterable).getTime();
		}
		else if (max instanceof Number)
		{
			value = ((Number) filterable).floatValue();
		}
		return value;
	}

	static Class loadClass(String className)
	{
		Class clazz;
		try
		{
			clazz = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// A missing core class is turned into an Error rather than a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
		return clazz;
	}

}
