package com.mitebex.foundation.utility;

import org.jdom2.input.SAXBuilder;

/**
 * Settings for the JDOM SAX builders that read XML from outside.
 */
public class SAXBuilderUtil {

	/**
	 * Makes the builder refuse DOCTYPE declarations and never load external entities or DTDs, so
	 * that a document can't read local files or reach other hosts while it is parsed.
	 */
	public static void disableExternalEntities(SAXBuilder builder) {
		builder.setExpandEntities(false);
		builder.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}
}
