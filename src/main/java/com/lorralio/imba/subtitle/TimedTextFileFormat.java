package com.lorralio.imba.subtitle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Each subtitle format implements both directions. toFile returns Object, so each format picks its
 * own output representation.
 */
public interface TimedTextFileFormat {
	/*
	 * Reads a whole subtitle file from the stream and builds a subtitle object
	 * @fileName the name of the input file
	 * @is the input stream of the file
	 * @return subtitle object
	 */
	TimedTextObject parseFile(String fileName, InputStream is) throws IOException, FatalParsingException;
	/*
	 * Input a subtitle object, dump out the whole file
	 * @timedTextObject the subtitle object
	 * @return the output file
	 */
	Object toFile(TimedTextObject timedTextObject);
}
