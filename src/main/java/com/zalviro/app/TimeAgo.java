/*
 * Turns a count of seconds into a localized "N units ago" phrase. The constructor must run before
 * tostring, because it loads the phrase arrays into static fields that every later call shares;
 * getQuestion does this each time it runs. tostring picks the largest unit with a count of at
 * least one, and getPhrase chooses which of three word forms suits that number.
 */
package com.zalviro.app;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class TimeAgo  extends Activity{
	
	/**
	 * Each array holds three word forms, indexed by the 0, 1 or 2 that getPhrase returns.
	 */
	private static String[] seconds;	
	private static String[] minutes;
	private static String[] hours;
	private static String[] days;
	private static String[] weeks;
	private static String[] months;
	private static String[] years;
	private static String ago;
	
	/**
	 * Units in milliseconds; a month counts as 30 days and a year as 365.
	 */
	public static long SECOND = 1000;
	public static long MINUTE = 60 * SECOND;
	public static long HOUR = 60 * MINUTE;
	public static long DAY = 24 * HOUR;
	public static long WEEK = 7 * DAY;
	public static long MONTH = 30 * DAY;
	public static long YEAR = 365 * DAY;
	
	public TimeAgo(Context context){
		seconds  = context.getResources().getStringArray(R.array.seconds);
		minutes  = context.getResources().getStringArray(R.array.minutes);
		hours  = context.getResources().getStringArray(R.array.hours);
		days  = context.getResources().getStringArray(R.array.days);
		weeks  = context.getResources().getStringArray(R.array.weaks);
		months  = context.getResources().getStringArray(R.array.months);
		years  = context.getResources().getStringArray(R.array.years);
		ago  = context.getString(R.string.ago);
	}
	public static String tostring(int phptime){
		// Widened to long before multiplying, so large int values do not overflow. Example: 7200
		// gives 7,200,000 ms, which is under a day and two hours, so the result is "2 " +
		// hours[getPhrase(2)] + " " + ago.
		long time = (long)phptime * 1000;
		// Left as "-" when the value is under one second, and also for 40 or more years.
		String string_time = "-";
		if (time /YEAR >= 1)
	    {
	        int y = (int) (time /YEAR);
	        if (y < 40)
	            string_time = y + " " + years[getPhrase(y)] + " " + ago;
	        else
				string_time = "-";
	    }
	    else if (time /MONTH >= 1)
	    {
	        int m = (int) (time /MONTH);
	        string_time = m + " " + months[getPhrase(m)] + " " + ago;
	    }
	    else if (time / WEEK >= 1)
	    {
	        int w = (int) (time /WEEK);
	        string_time = w + " " + weeks[getPhrase(w)] + " " + ago;
	    }
	    else if (time /DAY >= 1)
	    {
	        int d = (int) (time /DAY);
	        string_time = d + " " + days[getPhrase(d)] + " " + ago;
	    }
	    else if (time /HOUR >= 1)
	    {
	        int h = (int) (time /HOUR);
	        string_time = h + " " + hours[getPhrase(h)] + " " + ago;
	    }
	    else if (time /MINUTE >= 1)
	    {
	        int m = (int) (time /MINUTE);
	        string_time = m + " " + minutes[getPhrase(m)] + " " + ago;
	    }
	    else if (time /SECOND >= 1)
	    {
	        int s = (int) (time /SECOND);
	        string_time = s + " " + seconds[getPhrase(s)] + " " + ago;
	    }
	    return string_time;
	}

	/**
	 * Word form by last digit: 0 gives form 2, 1 gives form 0, 2 to 4 give form 1, and 5 to 9 give
	 * form 2.
	 */
	public static int[] cases = new int[] { 2, 0, 1, 1, 1, 2 };
	static String number;
	public static int getPhrase(int number){
		int case_num;
		// The last two digits 5 to 19 (but not 10) always take form 2, covering 11 to 14, whose
		// last digit alone would pick forms 0 or 1. Example: 12 gives 2, 21 gives cases[1] = 0,
		// 104 gives cases[4] = 1.
		if ((number % 100 > 4) && (number % 100 < 20) && (number % 100 != 10) ) {
                Log.d("myLogs", "Case_num = 2");
			case_num = 2;
        }
		else {
            case_num = cases[Math.min(number % 10, 5)];
        }	
		return case_num;


	}
}
