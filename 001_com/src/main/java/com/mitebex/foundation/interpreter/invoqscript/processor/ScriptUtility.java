package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptVariableException;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;

/**
 * This class provides utility functions for other classes in the invoqscript package.
 */
public class ScriptUtility extends FoundationObject {

    /**
     * Lazy singleton guarded by the synchronized getInstance; the constructor remains public, so
     * other instances can still be created.
     */
    private static ScriptUtility instance;

    private static final char OBJECT_START_SYMBOL = '@';

    private static final char VARIABLE_START_SYMBOL = '$';

    /**
     * The line continuation token.
     */
    private static final String LINE_CONTINUATION = "\\";

    /**
     * Gets the single instance of ScriptUtility.
     * 
     * @return single instance of ScriptUtility
     */
    public static synchronized ScriptUtility getInstance() {
        if (instance == null) {
            instance = new ScriptUtility();
        }
        return instance;
    }

    /**
     * This method extracts class name from object.
     * 
     * @param object
     * @return the clean class name
     */
    public String extractClassName(Object object) {
        ensureValidParameter(object);
        String result = object.getClass().getName();
        // Keeps only the simple name, so "a.b.Foo" becomes "Foo"; a name with no package is
        // returned unchanged.
        int lastDot = result.lastIndexOf(".");
        if (lastDot > 0) {
            result = result.substring(lastDot + 1);
        }
        return result;
    }

    /**
     * Variable Prefix: {@link #OBJECT_START_SYMBOL}. Variable Pattern: @{objectAlias}.{variableName} Example:
     * @msrep.loginTime @yddwj.loginCustomerId Remove the object prefix. return lower case string.
     * 
     * @param varName Invoqscript object variable
     * @return the variable name without the object prefix, lower case
     */
    public String splitObjectVariableName(String varName) {
        // Throws on an empty string, because charAt(0) is read without a prior check.
        String name = varName.toLowerCase();
        if (name.charAt(0) == OBJECT_START_SYMBOL) {
            name = name.substring(1, name.length());
        }
        return name;
    }

    /**
     * Variable Prefix: {@link #VARIABLE_START_SYMBOL}. Variable Pattern: ${namespace}.{variableName} Example:
     * object.msg $Global.CurretMsg $current.index Remove namespace. Split variable into namespace and name. return lower
     * case string.
     * 
     * @param varName
     * @return String array with namespace and variable name, lower case
     * @throws InvalidScriptVariableException
     */
    public String[] splitScriptVariableName(String varName) {
        StringUtility.checkEmptyString(varName, logString(LogMessages.SCRIPT_VARIABLE_NAME_EMPTY_ERROR));

        // A name without a namespace defaults to "script", so "$Var" gives {"script","var"} and
        // "$g.x" gives {"g","x"}; three or more parts are rejected.
        String[] result = new String[2];
        result[0] = "script";
        String name = varName.toLowerCase();
        if (name.charAt(0) == VARIABLE_START_SYMBOL) {
            name = name.substring(1, name.length());
        }
        String[] part = name.split("\\.");
        if (part.length > 2) {
            throw new InvalidScriptVariableException(logString(LogMessages.SCRIPT_VARIABLE_INVALID_NAME_ERROR));
        }
        switch (part.length) {
            case 1:
                // $myVar -> script.myVar
                result[1] = part[0];
                break;
            case 2:
                // $script.myVar -> script.myVar
                result[0] = part[0];
                result[1] = part[1];
                break;
            default:
                result[1] = name;
                break;
        }
        return result;
    }

    public ArrayList<String> scriptStringToArray(String scriptString) {
        ArrayList<String> scriptLines = new ArrayList<String>();
        // Runs of CR and LF are split as one separator, so blank lines disappear and the line
        // numbers no longer match the source.
        String[] lines = scriptString.split("[\n\r]+");
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (hasLineContinuation(line)) {
                StringBuilder concatLines = new StringBuilder();
                // Joins each line ending in a backslash with the next one, with the latter's
                // leading whitespace removed; a backslash on the last line runs past the end of
                // the array.
                while (hasLineContinuation(line)) {
                    concatLines.append(stripLineContinuation(line));
                    i++;
                    line = lines[i].replaceFirst("\\s+", "");
                }
                concatLines.append(line);
                line = concatLines.toString().trim();
            }
            scriptLines.add(line);
        }

        return scriptLines;
    }

    /**
     * Checks for a line continuation in the given line
     * 
     * @param line the line to check for a line continuation on
     * @return true if the line has a line continuation, otherwise false
     */
    private boolean hasLineContinuation(String line) {
        return line.endsWith(LINE_CONTINUATION);
    }

    /**
     * Strips off the line continuation from the given line if it has one.
     * 
     * @see #scriptStringToArray(String)
     * @param line line line to remove a line continuation from
     * @return the line after removing the line continuation
     */
    private String stripLineContinuation(String line) {
        String strippedLine = line;
        if (hasLineContinuation(line)) {
            strippedLine = line.substring(0, line.length() - LINE_CONTINUATION.length());
        }
        return strippedLine;
    }

}
