package com.lorralio.imba.common;

/**
 * Turns server HTML text into plain text: br/p become line breaks, other tags go, entities are
 * decoded; existing line breaks stay.
 */
public class HTMLCleaner {
	private static final HTMLCleaner instance = new HTMLCleaner();

	public static HTMLCleaner getInstance() {
		return instance;
	}

	public String clean(String html) {
		String s = html.replaceAll("(?i)<br\\s*/?>|</p>", "\r\n").replaceAll("</?[A-Za-z!][^>]*>", "");
		s = s.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&apos;", "'");
		StringBuffer sb = new StringBuffer();
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("&#(x?)([0-9a-fA-F]+);").matcher(s);
		while (m.find())
			m.appendReplacement(sb, java.util.regex.Matcher.quoteReplacement(
					new String(Character.toChars(Integer.parseInt(m.group(2), m.group(1).isEmpty() ? 10 : 16)))));
		m.appendTail(sb);
		return sb.toString().replace("&amp;", "&").trim();
	}
}
