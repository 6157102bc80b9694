/*
 * String constants that name each kind of script statement. Block statements come in opener and
 * closer pairs: if, else, else-if and endif; for and endfor; while and endwhile. Other constants
 * name single-line statements, such as gosub, sleep, wait, exit, print and import, plus six
 * object-oriented call kinds. The interface holds only constants and declares no methods.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor;

public interface StatementKeyword {
	public static final String IF_STATEMENT = "if";
	public static final String ELSE_STATEMENT = "else";
	public static final String ELSEIF_STATEMENT = "else-if";
	public static final String END_IF_STATEMENT = "endif";

	public static final String FOR_STATEMENT = "for";
	public static final String END_FOR_STATEMENT = "endfor";

	/**
	 * The assignment keyword is the operator character itself rather than a word.
	 */
	public static final String ASSGIN_STATEMENT = "=";

	public static final String GOSUB_STATEMENT = "gosub";

	public static final String SLEEP_STATEMENT = "sleep";
	public static final String WAIT_STATEMENT = "wait";
	public static final String UNTIL_STATEMENT = "until";
	public static final String EXIT_STATEMENT = "exit";
	public static final String RETURN_STATEMENT = "return";
	
	public static final String LABEL_STATEMENT = "label";
	public static final String BLANKLINE_STATEMENT = "blankline";
	public static final String COMMENT_STATEMENT = "comment";
	public static final String PRINT_STATEMENT = "print";
	
	public static final String NEW_STATEMENT = "new";
	
	public static final String WHILE_STATEMENT = "while";
	public static final String END_WHILE_STATEMENT = "endwhile";
	
	public static final String IMPORT_STATEMENT = "import";
	public static final String CALL_STATEMENT = "call";
	
	public static final String FORMAT_STATEMENT = "format";
	
	/**
	 * The six call kinds below differ only in their keyword strings, so each string must stay
	 * distinct from the others.
	 */
	public static final String OSUBROUTNECALL_STATEMENT = "osubroutine";
	public static final String OOFUNCTIONCALL_STATEMENT = "ovarofunction";
	public static final String SOFUNCTIONCALL_STATEMENT = "svarofunction";
	public static final String SSUBROUTNECALL_STATEMENT = "ssubroutine";
	public static final String SSFUNCTIONCALL_STATEMENT = "svarsfunction";
	public static final String OSFUNCTIONCALL_STATEMENT = "ovarsfunction";
}
