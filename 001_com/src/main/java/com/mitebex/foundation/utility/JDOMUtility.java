package com.mitebex.foundation.utility;

import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Outputters for turning JDOM documents into strings.
 */
public class JDOMUtility {

	/**
	 * An outputter that writes JDOM 1 documents and, in the same format, JDOM 2 documents.
	 */
	public static class Outputter extends XMLOutputter {

		private final org.jdom2.output.XMLOutputter jdom2Outputter;

		Outputter(Format format, org.jdom2.output.Format jdom2Format) {
			super(format);
			this.jdom2Outputter = new org.jdom2.output.XMLOutputter(jdom2Format);
		}

		public String outputString(org.jdom2.Document document) {
			return jdom2Outputter.outputString(document);
		}
	}

	/**
	 * @param omitDeclaration true to leave out the XML declaration
	 * @return an outputter of compact XML
	 */
	public static Outputter getXMLOutputter(boolean omitDeclaration) {
		return new Outputter(Format.getCompactFormat().setOmitDeclaration(omitDeclaration),
				org.jdom2.output.Format.getCompactFormat().setOmitDeclaration(omitDeclaration));
	}

	/**
	 * @return an outputter of indented XML
	 */
	public static Outputter getPrettyFormatXMLOutputter() {
		return new Outputter(Format.getPrettyFormat(), org.jdom2.output.Format.getPrettyFormat());
	}
}
