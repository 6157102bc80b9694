/*
 * Loads an XML script document once, copies its identification attributes, imports and script
 * lines into fields, then preparses the lines into a block table and a jump table. Each of the
 * three load methods runs the same sequence: refuse if already initialized, build a ScriptDocument
 * from the text, call extractDocData, call preparse, and only then mark the object initialized.
 * Because the flag is set last, any exception during extraction or preparsing leaves the object
 * uninitialized. The line-table getters depend on that flag and preparse on demand when it is
 * still false.
 */
package com.mitebex.foundation.interpreter.invoqscript.script;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.interpreter.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToExecuteScriptException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptDocumentException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.FailedToParseScriptException;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.InvalidScriptDocumentException;
import com.mitebex.foundation.interpreter.invoqscript.parser.ScriptPreparser;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptLinesForBlock;
import com.mitebex.foundation.interpreter.invoqscript.processor.ScriptLinesForJump;
import com.mitebex.foundation.utility.StringUtility;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class InvoqScriptImpl extends FoundationObject implements InvoqScript {

    private static final int DEFAULT_RUN_LEVEL = 0;

    private String scriptId;

    private String version;

    private String category;

    private String name;

    private String description;

    /**
     * Used when the document has no runlevel attribute.
     */
    private int runLevel = DEFAULT_RUN_LEVEL;

    /**
     * Set only at the end of a successful load and never cleared, so each object accepts one load.
     */
    private boolean initialized;

    /**
     * Holds the script body, one entry per line; preparse numbers entries from 1 by their position
     * here.
     */
    private List<String> executionScript = new ArrayList<>();
    private List<String> importedClasses = new ArrayList<>();

    private ScriptLinesForBlock scriptLinesForBlock;

    private ScriptLinesForJump scriptLinesForJump;
    private String packageName;

    @Override
    public void initialize(String apxmlStr)
            throws FailedToParseScriptDocumentException, InvalidScriptDocumentException {
        if (isInitialized()) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_SET_TWICE_ERROR));
        }
        ScriptDocument doc = new ScriptDocument();
        doc.setContent(apxmlStr);

        extractDocData(doc);
        preparse();

        setInitialized(true);
    }

    @Override
    public void setScript(FileReader fileReader)
            throws FailedToParseScriptDocumentException, InvalidScriptDocumentException {

        // Reads in 4096-char chunks and appends only the count actually read, so a short final
        // read adds no stale characters. The reader is not closed here.
        char[] buffer = new char[4096];
        StringBuilder xmlString = new StringBuilder();

        if (isInitialized()) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_SET_TWICE_ERROR));
        }

        try {
            int len;
            while ((len = fileReader.read(buffer)) != -1) {
                xmlString.append(buffer, 0, len);
            }
        } catch (IOException ex) {
            throw new FailedToParseScriptDocumentException(
                    logString(LogMessages.SCRIPT_FAIL_TO_READ_ERROR, ex.toString()));
        }

        ScriptDocument doc = new ScriptDocument();
        doc.setContent(xmlString.toString());

        extractDocData(doc);
        preparse();

        setInitialized(true);
    }

    /**
     * Line-based variant: every line gets a "\n" appended, so CRLF endings become "\n" and the
     * text always ends with a newline. Bytes are decoded with the platform default charset, and
     * try-with-resources closes the reader chain and with it the given stream.
     */
    public void setScript(BufferedInputStream fileReader)
            throws FailedToParseScriptDocumentException, InvalidScriptDocumentException {
        StringBuilder xmlString = new StringBuilder();

        if (isInitialized()) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_SET_TWICE_ERROR));
        }

        try (InputStreamReader isr = new InputStreamReader(fileReader); BufferedReader reader = new BufferedReader(isr)) {
            String line;
            while ((line = reader.readLine()) != null) {

                xmlString.append(line);
                xmlString.append("\n");
            }
        } catch (IOException ex) {
            throw new FailedToParseScriptDocumentException(
                    logString(LogMessages.SCRIPT_FAIL_TO_READ_ERROR, ex.toString()));
        }

        ScriptDocument doc = new ScriptDocument();
        doc.setContent(xmlString.toString());

        extractDocData(doc);
        preparse();

        setInitialized(true);

    }

    /**
     * Attributes are checked in a fixed order (id, version, category, name), so the first missing
     * one decides the error. Keys arrive lowercased, so an attribute written as ID still matches.
     * package and runlevel are optional.
     */
    private void extractDocData(ScriptDocument scriptDocument) throws InvalidScriptDocumentException {
        Hashtable<String, String> indentifier = scriptDocument.getIdentifier();
        if (!indentifier.containsKey("id")) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_MISSING_ID_ERROR));
        }
        setScriptId(indentifier.get("id"));

        if (!indentifier.containsKey("version")) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_MISSING_VERSION_ERROR));
        }
        // No presence check here, so a missing package attribute leaves packageName null.
        packageName = indentifier.get("package");
        setVersion(indentifier.get("version"));

        if (!indentifier.containsKey("category")) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_MISSING_CATEGORY_ERROR));
        }
        setCategory(indentifier.get("category"));

        if (!indentifier.containsKey("name")) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_MISSING_NAME_ERROR));
        }
        setName(indentifier.get("name"));

        // Example: runlevel="3" gives 3; runlevel="x" makes parseInt fail, which becomes
        // InvalidScriptDocumentException. Without the attribute the default 0 remains.
        if (indentifier.containsKey("runlevel")) {
            try {
                setRunLevel(Integer.parseInt(indentifier.get("runlevel")));
            } catch (Exception ex) {
                throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_INVALID_RUNLEVEL_ERROR));
            }
        }

        setDescription(scriptDocument.getDescription());
        setImportedClasses(scriptDocument.getImportedClasses());
        setExecutionScript(scriptDocument.getScript());

        // Catches a script element whose value yields no lines even though ScriptDocument accepted
        // it.
        if (getExecutionScript().size() == 0) {
            throw new InvalidScriptDocumentException(logString(LogMessages.SCRIPT_MISSING_SCRIPT_ERROR));
        }
    }

    @Override
    public void setScriptId(String inScriptId) {
        scriptId = inScriptId;
    }

    @Override
    public String getScriptId() {
        return scriptId;
    }

    @Override
    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public String getCategory() {
        return this.category;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String getDescription() {
        return this.description;
    }

    /**
     * Returns the live list, not a copy; changes through it affect later preparse calls.
     */
    public List<String> getExecutionScript() {
        return executionScript;
    }

    public List<String> getImportedClasses() {
        return importedClasses;
    }

    private void setImportedClasses(List<String> importedClasses) {
        this.importedClasses = importedClasses;
    }

    @Override
    public void setExecutionScript(List<String> executionScript) {
        // Replaces the lines without rebuilding the line tables; after initialization the getters
        // keep returning the tables built from the old lines.
        this.executionScript = executionScript;
    }

    @Override
    public int getRunLevel() {
        return runLevel;
    }

    @Override
    public void setRunLevel(int runlevel) {
        runLevel = runlevel;
    }

    /**
     * Preparse and load the script into evaluation items.
     *
     */
    public void preparse() {
        ScriptPreparser scriptPreparser = new ScriptPreparser();
        List<String> lines = this.getExecutionScript();
        ScriptLinesForBlock blockLinesHolder = new ScriptLinesForBlock();
        ScriptLinesForJump jumpLinesHolder = new ScriptLinesForJump();

        // The jump holder is linked to the block holder before either is filled.
        jumpLinesHolder.setBlockLines(blockLinesHolder);

        // Imports must be set before the first parseLine call.
        scriptPreparser.setImportedClasses(this.getImportedClasses());

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i).trim();

            if (!StringUtility.isEmptyString(line)) {
                try {
                    scriptPreparser.parseLine(line);
                    String action = scriptPreparser.getResultAction();
                    if (!StringUtility.isEmptyString(action) && action.equalsIgnoreCase("label")) {
                        jumpLinesHolder.addLabel(i + 1, scriptPreparser.getEvalVariable());
                    } else if (!StringUtility.isEmptyString(action)) {
                        blockLinesHolder.addScriptFunction(i + 1, scriptPreparser.getResultAction().trim());
                    }
                } catch (FailedToExecuteScriptException e) {
                    throw e;
                } catch (FailedToParseScriptException e) {
                    throw e;
                } catch (Exception ex) {
                    int lineNumber = i + 1;
                    String location = this.getName() + ":" + lineNumber;
                    String msg = logString(LogMessages.INTER_EXECUTE_ERROR, line.trim(), ex.getMessage(), location);
                    throw new FailedToParseScriptException(msg);
                }
            }
        }

        // Fields are assigned only after every line parsed, so a failure keeps the previous
        // tables.
        scriptLinesForBlock = blockLinesHolder;
        scriptLinesForJump = jumpLinesHolder;
    }

    @Override
    public ScriptLinesForBlock getScriptLinesForBlock() {
        // Before initialization, preparse runs on every call and builds new tables from the
        // current lines, since preparse never sets the flag.
        if (!isInitialized()) {
            this.preparse();
        }
        return scriptLinesForBlock;
    }

    @Override
    public ScriptLinesForJump getScriptLinesForJump() {
        if (!isInitialized()) {
            this.preparse();
        }
        return scriptLinesForJump;
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    private void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    @Override
    public String getPackage() {
        return packageName;
    }
}
