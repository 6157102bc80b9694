/*
 * Checks a script string without running it. The string is split into lines, and each non-empty
 * line goes through the preparser. Labels and block actions are recorded against their 1-based
 * line numbers, and flow control is then checked over the whole set. The first failing line stops
 * verification with a FailedToParseScriptException that gives its line number, text and error
 * type.
 */
package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToExecuteScriptException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.parser.ScriptPreparser;
import com.mitebex.foundation.interpreter.services.ScriptVerifyService;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;

public class ScriptVerifyServiceImpl extends FoundationObject implements ScriptVerifyService {

    /**
     * The Script preparser.
     */
    private final ScriptPreparser scriptPreparser = new ScriptPreparser();

    /**
     * The script if handler.
     */
    private final ScriptIfHandler scriptIfHandler = new ScriptIfHandler();

    /**
     * The script sub handler.
     */
    private final ScriptSubHandler scriptSubHandler = new ScriptSubHandler();

    /**
     * The script while handler.
     */
    private final ScriptWhileHandler scriptWhileHandler = new ScriptWhileHandler();

    /*
     * (non-Javadoc)
     * @see
     * com.mitebex.foundation.interpreter.services.ScriptVerifyService#verify(java.lang.String)
     */
    @Override
    public void verify(String scriptString) throws FailedToParseScriptException {
        if (StringUtility.isEmptyString(scriptString)) {
            // An empty script is rejected before any splitting or parsing happens.
            throw new FailedToExecuteScriptException(logString(LogMessages.SCRIPT_EMPTY_ERROR));
        }

        ScriptUtility utility = new ScriptUtility();
        // scriptStringToArray joins lines that end in a backslash with the line after them, so a
        // list position can differ from the raw text line.
        ArrayList<String> lines = utility.scriptStringToArray(scriptString);

        ScriptLinesForBlock blockLinesHolder = new ScriptLinesForBlock();
        ScriptLinesForJump jumpLinesHolder = new ScriptLinesForJump();
        // Labels and block functions are gathered into these two holders, and the jump holder is
        // given the block holder.
        jumpLinesHolder.setBlockLines(blockLinesHolder);

        // start with an empty list of imported classes for this script
        getScriptPreparser().setImportedClasses(new ArrayList<String>());

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).toString().trim();

            // skip empty lines
            if (!StringUtility.isEmptyString(line)) {

                try {
                    getScriptPreparser().parseLine(line);

                    String action = getScriptPreparser().getResultAction();

                    // A "label" action (in any case) registers the preparser's evaluated variable
                    // as a label, any other non-empty action is recorded as a block function, and
                    // a line with no action adds nothing.
                    if (!StringUtility.isEmptyString(action) && action.equalsIgnoreCase("label")) {
                        jumpLinesHolder.addLabel(i + 1, getScriptPreparser().getEvalVariable());
                    } else if (!StringUtility.isEmptyString(action)) {
                        blockLinesHolder.addScriptFunction(i + 1, getScriptPreparser().getResultAction().trim());
                    }
                } catch (Exception ex) {
                    String exMsg = ex.getMessage();
                    String errorType = "Exception";

                    // Text after the "ParserException:" marker is kept and reported as a syntax
                    // error. Any other message is reported whole as "Exception", so "x
                    // ParserException: bad token" becomes " bad token".
                    int exIndex = exMsg.indexOf("ParserException:");
                    if (exIndex >= 0) {
                        exMsg = exMsg.substring(exIndex + "ParserException:".length());
                        errorType = "Syntax Error";
                    }

                    throw new FailedToParseScriptException(logString(LogMessages.INTER_EXECUTE_FORMAT_ERROR, i + 1, line.trim(), errorType, exMsg));
                }
            }
        }

        // This runs only after every line has parsed, so it sees the complete set of recorded
        // block functions.
        blockLinesHolder.checkFlowControl();

    }

    /**
     * Gets the script preparser.
     * 
     * @return the script preparser{@inheritDoc}
     */
    private ScriptPreparser getScriptPreparser() {
        return scriptPreparser;
    }

    /**
     * Gets the script sub handler.
     * 
     * @return the script sub handler{@inheritDoc}
     */
    public ScriptSubHandler getScriptSubHandler() {
        return scriptSubHandler;
    }

    /**
     * Gets the script if handler.
     * 
     * @return the script if handler{@inheritDoc}
     */
    public ScriptIfHandler getScriptIfHandler() {
        return scriptIfHandler;
    }

    /**
     * Gets the script while handler.
     * 
     * @return the script while handler{@inheritDoc}
     */
    public ScriptWhileHandler getScriptWhileHandler() {
        return scriptWhileHandler;
    }

}
