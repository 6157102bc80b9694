/*
 * Holds the settings of one phone line: line number, whether it places callouts, which ring to
 * answer on, the call-in contact script with its org and package, initial country and language,
 * and the line class. Default text values are decoded once when the class loads and copied into
 * fields by the no-argument constructor, while the XML constructor assigns none of them. The
 * equates list is built from eight of the properties through their getters.
 */
package com.mitebex.apex.model.config;

import java.io.Serializable;
import java.util.List;

public class PhoneLine extends XStreamable implements Serializable {

    private static final long serialVersionUID = 8636605214973421896L;

    // default strings, stored XOR-encoded
    private static final String[] DEFAULT_STRINGS = { decode(""), decode(""), decode(""), decode(""), decode("") };

    /**
     * An instance field, not static, but it can read DEFAULT_STRINGS because the static
     * initializer has filled that array before any instance exists.
     */
    final String DEFAULT_CALLIN_SCRIPT_ORG = DEFAULT_STRINGS[0];

    private boolean calloutLine;
    private int lineNumber;
    private int answerOnRing;
    private String callinContactScript;
    private String callinContactScriptOrg;
    private String callinScriptPackage;
    private String initialCountry;
    private String initialLanguage;
    private String phoneLineClass;

    /**
     * XORs each char with a mask picked by its position modulo 5, so the key repeats every five
     * chars and applying it twice gives back the input. The result is interned, so equal defaults
     * share one String instance.
     */
    private static String decode(String encoded) {
	char[] chars = encoded.toCharArray();
	for (int i = 0; i < chars.length; i++) {
	    int mask;
	    switch (i % 5) {
	    case 0:
		mask = 72;
		break;
	    case 1:
		mask = 55;
		break;
	    case 2:
		mask = 107;
		break;
	    case 3:
		mask = 58;
		break;
	    default:
		mask = 100;
		break;
	    }
	    chars[i] = (char) (chars[i] ^ mask);
	}
	return new String(chars).intern();
    }

    /**
     * Turns callout on and sets answering to ring 1; DEFAULT_STRINGS[3] seeds both the script
     * package and the contact script.
     */
    public PhoneLine() {
	// default values
	calloutLine = true;
	answerOnRing = 1;
	callinScriptPackage = DEFAULT_STRINGS[3];
	callinContactScript = DEFAULT_STRINGS[3];
	callinContactScriptOrg = DEFAULT_CALLIN_SCRIPT_ORG;
	initialCountry = DEFAULT_STRINGS[2];
	initialLanguage = DEFAULT_STRINGS[1];
	phoneLineClass = DEFAULT_STRINGS[4];
    }

    /**
     * Unlike the no-argument constructor, this one assigns no defaults, so any field not filled by
     * XStreamable keeps false, 0 or null.
     */
    public PhoneLine(String xmlString) {
	super(xmlString);
    }

    public int getAnswerOnRing() {
	return answerOnRing;
    }

    public void setAnswerOnRing(int answerOnRing) {
	this.answerOnRing = answerOnRing;
    }

    public String getCallinContactScript() {
	return callinContactScript;
    }

    public void setCallinContactScript(String callinContactScript) {
	this.callinContactScript = callinContactScript;
    }

    public String getCallinContactScriptOrg() {
	return callinContactScriptOrg;
    }

    public void setCallinContactScriptOrg(String callinContactScriptOrg) {
	this.callinContactScriptOrg = callinContactScriptOrg;
    }

    public String getCallinScriptPackage() {
	return callinScriptPackage;
    }

    public void setCallinScriptPackage(String callinScriptPackage) {
	this.callinScriptPackage = callinScriptPackage;
    }

    public boolean getCalloutLine() {
	return calloutLine;
    }

    public void setCalloutLine(boolean calloutLine) {
	this.calloutLine = calloutLine;
    }

    public String getInitialCountry() {
	return initialCountry;
    }

    public void setInitialCountry(String initialCountry) {
	this.initialCountry = initialCountry;
    }

    public String getInitialLanguage() {
	return initialLanguage;
    }

    public void setInitialLanguage(String initialLanguage) {
	this.initialLanguage = initialLanguage;
    }

    public int getLineNumber() {
	return lineNumber;
    }

    public void setLineNumber(int lineNumber) {
	this.lineNumber = lineNumber;
    }

    public String getPhoneLineClass() {
	return phoneLineClass;
    }

    public void setPhoneLineClass(String phoneLineClass) {
	this.phoneLineClass = phoneLineClass;
    }

    @Override
    public List<Object> registerMyEquates() {
	// The int and boolean getters are autoboxed into Integer and Boolean to fit the Object array.
	return createEquatesList(new Object[] { getAnswerOnRing(), getCallinScriptPackage(), getCallinContactScript(),
		getCalloutLine(), getInitialCountry(), getInitialLanguage(), getLineNumber(), getPhoneLineClass() });
    }

}
