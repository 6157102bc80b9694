package com.mitebex.foundation.interpreter.invoqscript;

import java.util.List;
import java.util.Locale;

public interface Variable extends List<Object> {
    /**
     * Sets the name.
     * 
     * @param name
     *            the name to set
     */
    public void setName(String name);

    /**
     * @return the name
     */
    public String getName();

    /**
     * Appends str to this string
     * 
     * @param str
     */
    public void concat(String str);

    /**
     * Replace all occurrences of oldChar in this string with newChar
     * 
     * @param oldchar
     * @param newChar
     */
    public void replace(char oldchar, char newChar);

    /**
     * Substitute all occurrences of target in this with replacement
     * 
     * @param target
     * @param replacement
     */
    public void replace(String target, String replacement);

    /**
     * Replace all substrings matching the regular expression regex in the string
     * by replacement.
     * 
     * @see java.util.regex.Pattern
     * @param regex
     *            the regular expression
     * @param replacement
     *            The replacement string
     */
    public void replaceAll(String regex, String replacement);

    /**
     * Replace the first substring matching the regular expression regex in the
     * string by replacement.
     * 
     * @param regex
     * @param replacement
     */
    public void replaceFirst(String regex, String replacement);

    /**
     * Converts all of the characters in the String to lower case
     * 
     */
    public void toLowerCase();

    /**
     * Converts all of the characters in the String to lower case according to
     * the specified locale parameter
     * 
     */
    public void toLowerCase(Locale locale);

    /**
     * Converts all of the characters in the String to upper case
     * 
     */
    public void toUpperCase();

    /**
     * Converts all of the characters in the String to upper case according to
     * the specified locale parameter
     * 
     */
    public void toUpperCase(Locale locale);

    /**
     * Tests if this String ends with the specified suffix.
     * 
     * @param suffix
     */
    public boolean endWith(String suffix);

    /**
     * Tests if the String starts with the specified prefix
     * 
     * @param prefix
     */
    public boolean startsWith(String prefix);

    /**
     * Tests if the String starts with the specified prefix beginning a
     * specified index
     * 
     * @param prefix
     * @param index
     */
    public boolean startsWith(String prefix, int index);

    /**
     * Returns a new String that is a substring of this String. The substring
     * begins with the character at the specified index and extends to the end
     * of this string.
     * 
     * @param beginIndex
     */
    public String substring(int beginIndex);

    /**
     * Returns a new String that is a substring of this String. The substring
     * begins at the specified beginIndex and extends to the character at
     * endIndex - 1.
     * 
     * @param beginIndex
     * @param endIndex
     */
    public String substring(int beginIndex, int endIndex);

    /**
     * Removes white space from both ends of the string
     */
    public void trim();

    /**
     * Returns the length of the string
     */
    public int length();

    /**
     * Determine if the value contains numeric values
     */
    public boolean isNumeric();

    // convert the object list to an string list
    public List<String> getValueListString();

}
