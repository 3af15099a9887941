package com.lorralio.imba.subtitle;

import java.util.TreeMap;

public class TimedTextObject {
	public String fileName = "";
	// keyed by start time in milliseconds
	public TreeMap<Integer, Caption> captions = new TreeMap<Integer, Caption>();
}
