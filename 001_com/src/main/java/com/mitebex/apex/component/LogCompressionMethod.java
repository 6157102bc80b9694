/*
 * Lists the compression choices for logs and gives each a name for display.
 */
package com.mitebex.apex.component;

public enum LogCompressionMethod {
	NONE,
	GZIP,
	ZIP;

	@Override
	public String toString() {
		return getName();
	}

	public String getName() {
		return this.name();
	}

    /**
     * Keeps the first character as declared and rewrites the rest, so GZIP becomes "Gzip", ZIP
     * becomes "Zip" and NONE becomes "None"; no constant here contains an underscore, so the space
     * branch is not reached for them.
     */
    public String getFormattedName() {
        StringBuffer buffer = new StringBuffer(getName());
        String formattedName = "";

        // Change to lowercase after the first character
        // Uppercase character after _ and replace _ with space
        boolean capitalizeNext = false;
        for (int i = 1; i < buffer.length(); i++) {
            char c = buffer.charAt(i);
            if (c == '_') {
                buffer.setCharAt(i, ' ');
                capitalizeNext = true;
            } else if (capitalizeNext) {
                buffer.setCharAt(i, Character.toUpperCase(c));
                capitalizeNext = false;
            } else {
                buffer.setCharAt(i, Character.toLowerCase(c));
            }
        }
        formattedName = buffer.toString();

        return formattedName;
    }
}
