/*
 * Holds a time in milliseconds, read from and written as SRT "hh:mm:ss,ms" text.
 */
package com.lorralio.imba.subtitle;

public class Time {
	public int mseconds;

	/**
	 * format "hh:mm:ss,ms" reads an SRT time such as "00:01:02,500".
	 */
	public Time(String format, String value) {
		if (format.equalsIgnoreCase("hh:mm:ss,ms")) {
			String[] p = value.trim().split("[:,.]");
			// "00:01:02,500" gives 60000 + 2000 + 500 = 62500. A dot is also accepted before the
			// milliseconds, and any other format leaves the value at 0.
			mseconds = Integer.parseInt(p[0]) * 3600000 + Integer.parseInt(p[1]) * 60000
					+ Integer.parseInt(p[2]) * 1000 + (p.length > 3 ? Integer.parseInt(p[3]) : 0);
		}
	}

	public String getTime(String format) {
		return String.format("%02d:%02d:%02d,%03d", mseconds / 3600000, mseconds / 60000 % 60, mseconds / 1000 % 60, mseconds % 1000);
	}
}
