/*
 * Pulls a tag's text out of a parsed DOM element.
 */
package com.tordatix.myquittime;

import org.w3c.dom.Element;

/**
 * Reads values out of parsed XML elements.
 */
public class XMLParser {

	/**
	 * The text of the element's first child with the given tag.
	 */
	public String getValue(Element item, String tag) {
		// getElementsByTagName searches descendants at any depth, in document order, not only
		// direct children.
		return item.getElementsByTagName(tag).item(0).getTextContent();
	}
}
