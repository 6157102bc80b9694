/*
 * Builds a string with java.text.MessageFormat and stores it as a new variable under the assignee
 * name. The argument list is either a Locale, a pattern and then the values, or a pattern followed
 * by the values. Values aimed at date placeholders are first converted to Date by trying two date
 * parsers in turn. Values that are script objects or script variables are unwrapped to their
 * contents before formatting. The line pointer then advances by one.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor.statementprocessor;

import com.mitebex.foundation.interpreter.invoqscript.ScriptObject;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.NodeVariable;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptTask;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptVariable;

import java.text.DateFormat;
import java.text.Format;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FormatProcessor extends AbstractStatementProcessor {
	private String assigneeName;
	private ArrayList<Object> arguments;
	
	public FormatProcessor(NodeVariable var) {
		this.setNodeVariable(var);
	}
	
	@Override
	public void process(ScriptTask task) {
		ScriptVariable var = new ScriptVariable(this.getAssigneeName());
		// This must run before the argument list is read below, because it removes the locale and
		// pattern entries from that same list.
		MessageFormat formatter = createMessageFormat();
		// The formats are ordered by argument index, so position index in this array pairs with
		// args.get(index). For example, in "{0} at {1,time}", index 1 holds a DateFormat, and
		// args[1] is the value that gets parsed.
		Format[] formatArray = formatter.getFormatsByArgumentIndex();
		int index = 0;
		ArrayList<Object> args = this.getArguments();
		for(Format format : formatArray) {
			// When the pattern has more placeholders than there are values, the remaining
			// placeholders are not converted.
			if(index >= args.size()) {
				break;
			}
			if(format instanceof DateFormat) {
				Object obj = args.get(index);
				String dateStr = obj.toString();
				List<DateFormat> formats = new ArrayList<DateFormat>();
				Date date = null;
				formats.add(DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL));
				// The first parser uses the default locale's full date-time style; this fixed
				// pattern is the fallback.
				formats.add(new SimpleDateFormat("MMM dd, yyyy HH:mm:ss aa"));
				for(DateFormat dateFormat : formats) {
					try {
						date = dateFormat.parse(dateStr);
					}
					catch(ParseException ex) {
						date = null;
						continue;
					}
					// Stops at the first parser that succeeds, so the second parser runs only when
					// the first one throws.
					break;
				}
				if(date == null) {
					// Both parsers failed, so formatting stops without storing a result or moving
					// the line pointer.
					throw new FailedToParseScriptException();
				}
				// The Date replaces the string in the stored argument list itself, not in a copy.
				args.set(index, date);
			}
			index++;
		}
		ArrayList<Object> formatObjs = new ArrayList<Object>();
		// Elements other than script objects and script variables, including the converted Dates,
		// are passed to the formatter unchanged.
		for(Object obj : args) {
			if(obj instanceof ScriptObject) {
				formatObjs.add(((ScriptObject)obj).getObject());
			} else if(obj instanceof ScriptVariable) {
				formatObjs.add(((ScriptVariable)obj).getValue());
			} else {
				formatObjs.add(obj);
			}
		}
		String result = formatter.format(formatObjs.toArray());
		// The formatted text is stored through the two-argument setValue with true, the same flag
		// used when building String loop variables.
		var.setValue(result, true);
		this.setScriptVariable(var);
		this.moveToNextLine();
	}
	 
	/**
	 * With a leading Locale and at least two entries, the pattern comes from entry 1. For example,
	 * [Locale, "{0}", 5] gives pattern "{0}" with that locale and leaves the list as [5].
	 * Otherwise entry 0 is the pattern and is removed. An empty list yields null.
	 */
	private MessageFormat createMessageFormat() {
		MessageFormat result = null;
		ArrayList<Object> args = this.getArguments();
		if(args.size() >= 2 && args.get(0) instanceof Locale) {
			Locale lo = (Locale)args.get(0);
			String formatString = args.get(1).toString();
			// drop the locale and the format string, leaving only the format arguments
			args.remove(0);
			args.remove(0);
			result = new MessageFormat(formatString, lo);
		} else if(args.size() >= 1) {
			String formatString = args.get(0).toString();
			args.remove(0);
			result = new MessageFormat(formatString);
		}
		return result;
	}
	
	private ArrayList<Object> getArguments() {
		return arguments;
	}
	
	public void setArguments(ArrayList<Object> arguments) {
		this.arguments = arguments;
	}
	
	private String getAssigneeName() {
		return assigneeName;
	}
	
	public void setAssigneeName(String assigneeName) {
		this.assigneeName = assigneeName;
	}
}
