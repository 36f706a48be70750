/*
 * Works from the fields of a default Calendar, so the result follows the default time zone.
 */
package jet.report.xls;

import java.util.Calendar;
import java.util.Date;

/**
 * Turns a date into the workbook's serial day number (1900 date system, with its leap day
 * 1900-02-29 counted); the time of day is the fraction.
 */
public class DateUtil
{
	public static double getExcelDate(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		// Dates before 1900 have no serial number here and give -1.
		if(year < 1900)
			return -1;
		double fraction = (((cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)) * 60 + cal.get(Calendar.SECOND)) * 1000 + cal.get(Calendar.MILLISECOND)) / 86400000.0;
		int days = cal.get(Calendar.DAY_OF_YEAR);
		// Whole years are added by the Gregorian rule: for 2000-01-01, 1 plus the 36524 days of
		// 1900-1999 gives 36525, and the step below makes it 36526.
		for(int y = 1900; y < year; y++)
			days += (y % 4 == 0 && (y % 100 != 0 || y % 400 == 0)) ? 366 : 365;
		// 1900 is counted as a leap year: every day from March 1900 on is one further.
		if(days > 59)
			days++;
		// Noon adds 0.5, so 1900-03-01 at noon gives 61.5.
		return days + fraction;
	}
}
