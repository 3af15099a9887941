/*
 * Reads SRT subtitles into a TimedTextObject keyed by start time, and writes them back as numbered
 * lines. Parsing keeps one open caption: a timing line opens it, text lines append to it, and a
 * blank line closes it. Block number lines are skipped because no caption is open when they come.
 */
package com.lorralio.imba.subtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * SRT reader: blocks of a number, "start --> end" and text lines, separated by blank lines.
 */
public class FormatSRT implements TimedTextFileFormat {

	public TimedTextObject parseFile(String fileName, InputStream is) throws IOException, FatalParsingException {
		TimedTextObject tto = new TimedTextObject();
		tto.fileName = fileName;
		BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		try {
			Caption caption = null;
			String line;
			int n = 0;
			while ((line = br.readLine()) != null) {
				n++;
				// Removes a UTF-8 byte order mark, which would otherwise cling to the first
				// block's number.
				line = line.replace("\uFEFF", "").trim();
				if (line.isEmpty()) {
					caption = null;
				} else if (caption == null && line.contains("-->")) {
					String[] t = line.split("-->");
					caption = new Caption();
					try {
						caption.start = new Time("hh:mm:ss,ms", t[0]);
						// Only the first token after "-->" is the end time, so trailing position
						// text is dropped. A line with nothing after the arrow fails here and is
						// reported with its line number.
						caption.end = new Time("hh:mm:ss,ms", t[1].trim().split(" ")[0]);
					} catch (RuntimeException e) {
						throw new FatalParsingException("bad time at line " + n + ": " + line);
					}
					// A caption with the same start is shown together with the earlier one.
					Caption same = tto.captions.get(caption.start.mseconds);
					if (same == null) {
						tto.captions.put(caption.start.mseconds, caption);
					} else {
						// For example, two blocks both starting at 1,000 ms and ending at 2,000
						// and 3,000 give one caption ending at 3,000 that holds both texts.
						if (caption.end.mseconds > same.end.mseconds)
							same.end = caption.end;
						caption = same;
					}
				} else if (caption != null) {
					caption.content = caption.content.isEmpty() ? line : caption.content + "\n" + line;
				}
			}
		} finally {
			br.close();
		}
		return tto;
	}

	public Object toFile(TimedTextObject tto) {
		ArrayList<String> lines = new ArrayList<String>();
		int i = 1;
		for (Caption c : tto.captions.values()) {
			lines.add(String.valueOf(i++));
			lines.add(c.start.getTime("hh:mm:ss,ms") + " --> " + c.end.getTime("hh:mm:ss,ms"));
			lines.add(c.content);
			lines.add("");
		}
		// Captions come out in ascending start order and are renumbered from 1.
		return lines.toArray(new String[lines.size()]);
	}
}
