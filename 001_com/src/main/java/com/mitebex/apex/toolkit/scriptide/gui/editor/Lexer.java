/*
 * Turns the whole script text into tokens, one per yylex call, for the editor's colouring. The
 * constructor reads the reader to its end into one string, and yylex walks that string with a
 * single cursor, choosing the token kind from the first non-blank character. A flag carried from
 * one call to the next marks the token right after a gosub keyword or a double colon, so a plain
 * name there comes back as a subroutine rather than an identifier. Token offsets are positions in
 * that string.
 */
package com.mitebex.apex.toolkit.scriptide.gui.editor;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

/**
 * Splits script text into the tokens that the editor colours: keywords, operators, literals,
 * variables, labels, comments, parentheses and the rest. Keywords are case-insensitive; blanks and
 * line ends give no token.
 */
public class Lexer {

	/**
	 * Maps each keyword spelling to its id: the enum constant's name minus its three-character
	 * prefix, so id_gosub is found under gosub. Lookups use the lower-cased word, which is what
	 * makes keywords case-insensitive.
	 */
	private static final Map<String, KeywordToken.ID> KEYWORDS = new HashMap<String, KeywordToken.ID>();
	static {
		for (KeywordToken.ID id : KeywordToken.ID.values()) {
			KEYWORDS.put(id.name().substring(3), id);
		}
		// These two spellings are taken out so they never match as keywords; the else-if constant
		// is reached only through the hyphenated form that yylex puts together.
		KEYWORDS.remove("oprint");
		KEYWORDS.remove("elseif");
		KEYWORDS.put("else-if", KeywordToken.ID.id_elseif);
	}

	private final String text;
	private int pos;
	private boolean subroutineNext;

	/**
	 * Reads in 4096-character chunks until read returns -1, so all the text is in memory and yylex
	 * can look ahead freely.
	 */
	public Lexer(Reader in) throws IOException {
		StringBuilder read = new StringBuilder();
		char[] buffer = new char[4096];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			read.append(buffer, 0, n);
		}
		text = read.toString();
	}

	/**
	 * @return The next token, or null at the end of the text.
	 */
	public Token yylex() throws IOException {
		while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
			pos++;
		}
		if (pos >= text.length()) {
			return null;
		}
		int start = pos;
		char c = text.charAt(pos);
		// The flag is taken and cleared at once, so it applies only to the token directly after
		// gosub or ::, whatever kind that token turns out to be.
		boolean subroutine = subroutineNext;
		subroutineNext = false;

		if (c == '#') {
			// the comment runs to the end of the line, line end included
			while (pos < text.length() && text.charAt(pos) != '\n') {
				pos++;
			}
			// The newline belongs to the comment when there is one; at the end of the text the
			// comment just stops.
			if (pos < text.length()) {
				pos++;
			}
			return new MiscToken(MiscToken.ID.id_comment, start, pos - start);
		}
		if (c == '"') {
			pos++;
			// A backslash skips the next character, so an escaped quote does not end the string;
			// an unclosed string ends before the line break or at the end of the text and is still
			// returned as a string literal.
			while (pos < text.length() && text.charAt(pos) != '"' && text.charAt(pos) != '\n') {
				pos += text.charAt(pos) == '\\' && pos + 1 < text.length() ? 2 : 1;
			}
			if (pos < text.length() && text.charAt(pos) == '"') {
				pos++;
			}
			return new LiteralToken(LiteralToken.ID.id_string, start, text.substring(start, pos));
		}
		if (c == '$' || c == '@') {
			pos++;
			// The name may contain dots, so $a.b is one variable token.
			while (pos < text.length() && (isNamePart(text.charAt(pos)) || text.charAt(pos) == '.')) {
				pos++;
			}
			return new VariableToken(c == '$' ? VariableToken.ID.id_script_variable : VariableToken.ID.id_object_variable,
					start, text.substring(start, pos));
		}
		if (Character.isDigit(c)) {
			while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
				pos++;
			}
			// A fraction needs a digit after the dot: 3.5 is a float, but in "3." the dot is left
			// for the next call and becomes a dot token.
			if (pos + 1 < text.length() && text.charAt(pos) == '.' && Character.isDigit(text.charAt(pos + 1))) {
				pos++;
				while (pos < text.length() && Character.isDigit(text.charAt(pos))) {
					pos++;
				}
				return new LiteralToken(LiteralToken.ID.id_float, start, text.substring(start, pos));
			}
			// Only whole numbers take the l or L suffix, which stays in the token text, as in 10L.
			if (pos < text.length() && Character.toLowerCase(text.charAt(pos)) == 'l') {
				pos++;
			}
			return new LiteralToken(LiteralToken.ID.id_number, start, text.substring(start, pos));
		}
		if (Character.isLetter(c) || c == '_') {
			while (pos < text.length() && isNamePart(text.charAt(pos))) {
				pos++;
			}
			String word = text.substring(start, pos).toLowerCase();
			// else followed by -if joins into one keyword only when no letter, digit or underscore
			// follows; in else-ifx the word stays else and the hyphen becomes a minus.
			if (word.equals("else") && text.startsWith("-if", pos)
					&& (pos + 3 >= text.length() || !isNamePart(text.charAt(pos + 3)))) {
				pos += 3;
				word = "else-if";
			}
			// The label check comes before the keyword check, so any word, keyword or not,
			// directly followed by a single colon is a label that includes the colon; a double
			// colon is left for the operator path.
			if (pos < text.length() && text.charAt(pos) == ':' && !text.startsWith("::", pos)) {
				pos++;
				return new MiscToken(MiscToken.ID.id_label, start, pos - start);
			}
			if (word.equals("true") || word.equals("false")) {
				return new LiteralToken(LiteralToken.ID.id_boolean, start, text.substring(start, pos));
			}
			KeywordToken.ID keyword = KEYWORDS.get(word);
			if (keyword != null) {
				subroutineNext = keyword == KeywordToken.ID.id_gosub;
				return new KeywordToken(keyword, start, pos - start);
			}
			// Only non-keywords extend over dots, so foo.bar is one identifier; the label check
			// above saw only foo, so in foo.bar: the colon becomes its own token.
			while (pos < text.length() && (isNamePart(text.charAt(pos)) || text.charAt(pos) == '.')) {
				pos++;
			}
			return new MiscToken(subroutine ? MiscToken.ID.id_subroutine : MiscToken.ID.id_identifier, start, pos - start);
		}
		// Pairs are tried before single characters so == is not read as two assigns; at the last
		// character there is no pair and none matches.
		String two = pos + 1 < text.length() ? text.substring(pos, pos + 2) : "";
		OperatorToken.ID twoOperator = two.equals("&&") ? OperatorToken.ID.id_and
				: two.equals("||") ? OperatorToken.ID.id_or
				: two.equals("==") ? OperatorToken.ID.id_equal
				: two.equals("!=") ? OperatorToken.ID.id_not_equal
				: two.equals(">=") ? OperatorToken.ID.id_greater_than_or_equal
				: two.equals("<=") ? OperatorToken.ID.id_less_than_or_equal : null;
		if (twoOperator != null) {
			pos += 2;
			return new OperatorToken(twoOperator, start, 2);
		}
		if (two.equals("::")) {
			pos += 2;
			// After :: the next plain name is a subroutine, just as after gosub.
			subroutineNext = true;
			return new MiscToken(MiscToken.ID.id_doublecolon, start, 2);
		}
		// The cursor moves past the character before the switch, so every case, unknown characters
		// included, yields a one-character token and the lexer always advances.
		pos++;
		switch (c) {
			case '=': return new OperatorToken(OperatorToken.ID.id_assign, start, 1);
			case '+': return new OperatorToken(OperatorToken.ID.id_plus, start, 1);
			case '-': return new OperatorToken(OperatorToken.ID.id_minus, start, 1);
			case '*': return new OperatorToken(OperatorToken.ID.id_mult, start, 1);
			case '/': return new OperatorToken(OperatorToken.ID.id_div, start, 1);
			case '%': return new OperatorToken(OperatorToken.ID.id_mod, start, 1);
			case '&': return new OperatorToken(OperatorToken.ID.id_concat, start, 1);
			case '!': return new OperatorToken(OperatorToken.ID.id_not, start, 1);
			case '>': return new OperatorToken(OperatorToken.ID.id_greater_than, start, 1);
			case '<': return new OperatorToken(OperatorToken.ID.id_less_than, start, 1);
			case '(':
			case ')': return new MiscToken(MiscToken.ID.id_par, start, 1);
			case ',': return new MiscToken(MiscToken.ID.id_comma, start, 1);
			case ':': return new MiscToken(MiscToken.ID.id_colon, start, 1);
			case '.': return new MiscToken(MiscToken.ID.id_dot, start, 1);
			default: return new MiscToken(MiscToken.ID.id_unknown, start, 1);
		}
	}

	/**
	 * Dots are not name parts; callers test for them separately where a name may contain them.
	 */
	private static boolean isNamePart(char c) {
		return Character.isLetterOrDigit(c) || c == '_';
	}
}
