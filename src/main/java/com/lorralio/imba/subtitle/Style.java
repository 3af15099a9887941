package com.lorralio.imba.subtitle;

/**
 * SRT carries no styles; a caption's style stays null.
 */
public class Style {
	public String iD;

	public Style(String styleName) {
		iD = styleName;
	}
}
