/*
 * Plain holder for one subtitle entry: start and end times, text (empty by default), style and
 * region.
 */
package com.lorralio.imba.subtitle;

public class Caption {
	public Time start;
	public Time end;
	public String content="";
	public Style style;
	public Region region;
}
