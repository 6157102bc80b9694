package com.mitebex.foundation.interpreter.invoqscript.processor;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;

import java.util.List;
import java.util.Stack;

/**
 * This class parses the while loop block based on the line number and Condition.
 */
public class ScriptWhileHandler extends FoundationObject {

    /**
     * The set of while lines.
     */
    private ScriptLinesForBlock scriptLines;

    /**
     * Counts nested while statements still open during a forward scan; the field persists across
     * calls.
     */
    private Stack<Integer> track = new Stack<Integer>();

    /**
     * Gets the line based on the Value.
     * 
     * @param currentLine the current line{@inheritDoc}
     * @param condition the condition {@inheritDoc}
     * @return the next line from the ScriptLinesForBlock based on condition.
     */

    public int getNextLine(int currentLine, Boolean condition) throws FailedToParseScriptException {
        int newLine = currentLine;

        // currentLine is 1-based, while the block line list is 0-based.
        String function = getScriptLines().getLine(currentLine - 1);

        if (function.equalsIgnoreCase("while")) {
            if (condition) {
                newLine = newLine + 1;// If the condition is true go to First line of the Block
            } else {
                newLine = findNextFromWhile(newLine);
            }
        }

        return newLine;
    }

    /*
     * returns the next end for statement
     */

    /**
     * Gets the next for end line.
     * 
     * @param currentLine the current line{@inheritDoc}
     */
    public int getNextForEndLine(int currentLine) {
        List<String> lines = getScriptLines().getLines();
        int flag = 0;
        int j = -1;
        // Scans from the 0-based index currentLine, which is the line after the 1-based
        // currentLine; nested for/endfor pairs are counted and skipped.
        for (int i = currentLine; i < lines.size(); i++) {
            if (lines.get(i).trim().equalsIgnoreCase("for")) {
                flag++;
            } else if (lines.get(i).trim().equalsIgnoreCase("endfor")) {
                if (flag == 0) {
                    j = i + 1;
                    break;
                }
                flag--;
            }
        }
        if (j < 0) {
            throw new FailedToParseScriptException(logString(LogMessages.STMENT_ENDFOR_NO_MATCH_ERROR));
        }
        return j;
    }

    private int findNextFromWhile(int lineNum) throws FailedToParseScriptException {
        int newLine = -1;
        List<String> lScriptLines = getScriptLines().getLines();
        for (int lineIdx = lineNum; lineIdx < lScriptLines.size(); lineIdx++) {
            // The comparison is exact apart from case, so a line with surrounding whitespace is
            // not recognized as while or endwhile.
            if (lScriptLines.get(lineIdx).equalsIgnoreCase("while")) {
                // This is a while loop that doesn't have its own end yet.
                getTrack().push(1);
            } else if (lScriptLines.get(lineIdx).equalsIgnoreCase("endwhile")) {

                if (getTrack().isEmpty()) {
                    // Matching endwhile found. Add 2 to lineIdx to return the line number of the next statement:
                    // add 1 for the Invoqscript line counter which starts at 1 (thus endwhile was on line
                    // lineIdx + 1) and again add 1 to move to the next line.
                    newLine = lineIdx + 2;
                    break;
                } else {
                    getTrack().pop();
                }
            }
        }

        if (newLine == -1) {
            // An unmatched while is reported using the if-mismatch message.
            throw new FailedToParseScriptException(logString(LogMessages.STMENT_IF_MISMATCH_ERROR));
        }

        return newLine;
    }

    /**
     * Gets the script lines.
     * 
     * @return the script lines{@inheritDoc}
     */
    private ScriptLinesForBlock getScriptLines() {
        if (scriptLines == null) {
            throw new FailedToParseScriptException(logString(LogMessages.STMENT_BLOCK_NOT_SET_ERROR));
        }
        return scriptLines;

    }

    /**
     * Sets the script lines.
     * 
     */
    public void setScriptLines(ScriptLinesForBlock scriptLines) {
        this.scriptLines = scriptLines;
    }

    /**
     * Gets the track.
     * 
     * @return the track{@inheritDoc}
     */
    private Stack<Integer> getTrack() {
        return track;
    }

}
