/*
 * Turns a date value into the start of its range. Both the benchmark point and the value are
 * truncated to their unit in a fixed-offset GMT zone. computeKey then counts whole steps from the
 * start, rounding down, in months for month-based units and in fixed milliseconds for the rest.
 * groupName formats the key in the same zone.
 */
package jet.formula;

import java.util.Calendar;

import jet.connect.DbDateTime;
import jet.connect.DbValue;

/**
 * Groups dates and times into ranges of interval units counted from benchmarkPoint (milliseconds),
 * in a time zone zoneOffset minutes from GMT, weeks starting on firstDayOfWeek (Calendar's
 * numbering). Units: 0 day, 1 week, 2 month, 3 quarter, 4 year, 5 hour, 6 minute, 7 second. The
 * key is the start of the range.
 */
public class SpecFormulaDateTime extends SpecFormulaInfo
{
	/** The calendar field each month-based unit (2 to 4) steps. */
	private static final int[] FIELDS = {0, 0, Calendar.MONTH, Calendar.MONTH, Calendar.YEAR};

	private long benchmarkPoint;
	private int interval = 1;
	private int zoneOffset;
	private int unit;
	private int firstDayOfWeek = Calendar.SUNDAY;

	public void setBenchmarkPoint(long millis)
	{
		benchmarkPoint = millis;
	}

	public void setInterval(int interval)
	{
		// Zero or negative intervals become 1, and units outside 0 to 7 become 0, so the arrays
		// below always get a valid index.
		this.interval = interval <= 0 ? 1 : interval;
	}

	public void setZoneOffset(int minutes)
	{
		zoneOffset = minutes;
	}

	public void setUnit(int unit)
	{
		this.unit = unit >= 0 && unit <= 7 ? unit : 0;
	}

	public void setFirstDayOfWeek(int day)
	{
		firstDayOfWeek = day;
	}

	private Calendar calendar(long millis)
	{
		// A SimpleTimeZone has no daylight saving, so a day is always 86400000 ms and the
		// fixed-millisecond units stay exact.
		Calendar c = Calendar.getInstance(new java.util.SimpleTimeZone(zoneOffset * 60000, "GMT"));
		c.setFirstDayOfWeek(firstDayOfWeek);
		c.setTimeInMillis(millis);
		return c;
	}

	/** Moves the calendar to the start of the unit it is in. */
	private void truncate(Calendar c)
	{
		if (unit == 7)
			c.set(Calendar.MILLISECOND, 0);
		else
		{
			int[] smaller = {Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY};
			// Unit 6 clears milliseconds and seconds, unit 5 also clears minutes, and units 0 to 4
			// also clear the hour.
			int keep = unit == 6 ? 2 : unit == 5 ? 3 : 4;
			for (int i = 0; i < keep; i++)
				c.set(smaller[i], 0);
			if (unit == 1)
				c.set(Calendar.DAY_OF_WEEK, firstDayOfWeek);
			if (unit >= 2 && unit <= 4)
				c.set(Calendar.DAY_OF_MONTH, 1);
			if (unit == 3)
				c.set(Calendar.MONTH, c.get(Calendar.MONTH) / 3 * 3);
			if (unit == 4)
				c.set(Calendar.MONTH, 0);
		}
	}

	public void computeKey(DbValue value, DbValue key)
	{
		if (!(value instanceof DbDateTime) || value.isNull())
		{
			key.setNull();
			return;
		}
		Calendar start = calendar(benchmarkPoint);
		truncate(start);
		Calendar c = calendar(((DbDateTime) value).get());
		truncate(c);
		int step = unit == 3 ? 3 * interval : interval;
		long n, keyMillis;
		if (unit >= 2 && unit <= 4)
		{
			// months from the start; a year is 12 of them
			long months = (c.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12L + c.get(Calendar.MONTH) - start.get(Calendar.MONTH);
			// Both sides are truncated to January for years, so the months divide by 12 exactly.
			// Quarter, interval 1, 15 months after the start: floorDiv(15, 3) = 5, key = start +
			// 15 months.
			n = Math.floorDiv(unit == 4 ? months / 12 : months, step);
			start.add(FIELDS[unit], (int) (n * step));
			keyMillis = start.getTimeInMillis();
		}
		else
		{
			long[] unitMillis = {86400000L, 7 * 86400000L, 0, 0, 0, 3600000L, 60000L, 1000L};
			// floorDiv rounds down, so values before the benchmark go to earlier ranges. Hour
			// unit, interval 6, 14 hours after the start: n = 2, key = start + 12 hours.
			n = Math.floorDiv(c.getTimeInMillis() - start.getTimeInMillis(), unitMillis[unit] * step);
			keyMillis = start.getTimeInMillis() + n * unitMillis[unit] * step;
		}
		DbDateTime k = (DbDateTime) key;
		k.set(keyMillis);
	}

	public String groupName(DbValue key)
	{
		if (!(key instanceof DbDateTime) || key.isNull())
			return super.groupName(key);
		// Units 5 to 7 show the time, and day and larger units show only the date.
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat(unit >= 5 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd");
		f.setTimeZone(new java.util.SimpleTimeZone(zoneOffset * 60000, "GMT"));
		return f.format(new java.util.Date(((DbDateTime) key).get()));
	}
}
