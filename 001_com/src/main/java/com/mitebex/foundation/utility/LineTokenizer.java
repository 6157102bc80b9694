package com.mitebex.foundation.utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits one line of comma separated values into its tokens. A token may be enclosed in double
 * quotes, so that it can hold commas; within quotes, two double quotes stand for one. The
 * enclosing quotes are not part of the token.
 */
public class LineTokenizer {

	private static final char DELIMITER = ',';

	private static final char QUOTE = '"';

	/**
	 * @return the tokens of the line, in order; an empty line gives one empty token.
	 */
	public String[] getTokens(String line) {
		final List<String> tokens = new ArrayList<String>();
		final StringBuilder token = new StringBuilder();
		boolean quoted = false;
		for (int i = 0; i < line.length(); i++) {
			final char c = line.charAt(i);
			if (quoted) {
				if (c == QUOTE) {
					if (i + 1 < line.length() && line.charAt(i + 1) == QUOTE) {
						token.append(QUOTE);
						i++;
					} else {
						quoted = false;
					}
				} else {
					token.append(c);
				}
			} else if (c == QUOTE) {
				quoted = true;
			} else if (c == DELIMITER) {
				tokens.add(token.toString());
				token.setLength(0);
			} else {
				token.append(c);
			}
		}
		tokens.add(token.toString());
		return tokens.toArray(new String[tokens.size()]);
	}
}
