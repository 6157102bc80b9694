/*
 * Contract for a loaded script: it is filled once from XML text or a reader, exposes the
 * identification fields read from that document, and hands out the line tables built from the
 * script body for block functions and jump labels.
 */
package com.mitebex.foundation.interpreter.invoqscript.script;

import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptDocumentException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptDocumentException;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptLinesForBlock;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptLinesForJump;

import java.io.FileReader;
import java.util.List;

public interface InvoqScript {
    /**
     * Loads the script from an XML string; the implementation refuses a second load on the same
     * object.
     */
    void initialize(String apxmlStr)
            throws FailedToParseScriptDocumentException, InvalidScriptDocumentException;

    void setScript(FileReader fileReader)
            throws FailedToParseScriptDocumentException, InvalidScriptDocumentException;

    /**
     * True only after a load has fully succeeded.
     */
    boolean isInitialized();

    void setExecutionScript(List<String> executionScript);

    ScriptLinesForBlock getScriptLinesForBlock();

    ScriptLinesForJump getScriptLinesForJump();

    void setScriptId(String inScriptId);

    public String getScriptId();

    void setVersion(String version);

    public String getVersion();

    void setCategory(String category);

    public String getCategory();

    void setName(String name);

    public String getName();

    void setDescription(String description);

    public String getDescription();

    public int getRunLevel();

    void setRunLevel(int runlevel);

    /**
     * Package taken from the identification element; it is optional, so this may be null.
     */
    String getPackage();
}
