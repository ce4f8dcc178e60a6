package com.mivorio.dev86290.app252984;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Static class with some convenience parsing methods.
 *
 */
public final class XmlParserUtils {

	
	/**
	 * Helper method. Reads in the text of the current element.
	 * 
	 * @param parser the xml parser to process
	 * @return the text associated with the element 
	 */
	public static String readElementText(XmlPullParser parser) throws IOException, XmlPullParserException {
	    
		// nextText throws unless the parser is on a start tag. On success it leaves the parser on
		// the matching end tag.
		String text = parser.nextText();

		// Advances to the next tag only when the parser did not stop on an end tag.
		if(parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
	    }
		
	    return text;
	}
	

	
	/**
	 * Scans the attributes of an XML element and returns the requested value.
	 * 
	 * @param parser an XMLPullParser that is currently on a start tag
	 * @param attribute an attribute name to find
	 * @return the attribute value or an empty string if not found
	 */
	public static String findAttributeValue(XmlPullParser parser, String attribute) {
		// Never returns null. A null, empty or absent name yields the empty string; names match
		// ignoring case, and the first match wins.
		String value = "";
		if((attribute != null) && !"".equals(attribute)) {
			int attrCount = parser.getAttributeCount();
			for(int i = 0; i < attrCount; ++i) {
				if(attribute.equalsIgnoreCase(parser.getAttributeName(i))){
					value = parser.getAttributeValue(i);
					break;
				}
			}
		}
		return value;
	}
	
}
