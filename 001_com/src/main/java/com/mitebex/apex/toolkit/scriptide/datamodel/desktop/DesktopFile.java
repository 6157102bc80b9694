/*
 * Represents a file open on the desktop: its path, its encoding, an outdated flag, and a
 * syntax-styled document that is read from disk only when first requested. getDoc builds the
 * document with the file's ConfigModel and fills it from the file. save writes the document text
 * back in the stored encoding and revert reloads it; both clear the outdated flag. setConfig has
 * to be called before the first getDoc for the document to get a configuration, and equality
 * depends on the path alone.
 */
package com.mitebex.apex.toolkit.scriptide.datamodel.desktop;

import com.mitebex.apex.toolkit.scriptide.datamodel.config.ConfigModel;
import com.mitebex.apex.toolkit.scriptide.datamodel.scripttree.Node;
import com.mitebex.apex.toolkit.scriptide.gui.editor.SyntaxStyledDocument;
import com.mitebex.foundation.utility.FileUtilities;
import com.mitebex.foundation.utility.Validator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;

import javax.swing.text.BadLocationException;

public class DesktopFile {
    
    private File path;
    private String enc;
    /**
     * Cleared by the constructor, save and revert; set through DesktopModel.setOutdated.
     */
    private boolean outdated;
    
    // Lazy-loaded document:
    private SyntaxStyledDocument doc;
    private ConfigModel config;

    protected DesktopFile(File path, String enc) {
        int toggle = DesktopModel.toggle;
        // Validates the path and requires a non-null encoding before any field is set.
        Validator.filePath(path);
        Validator.nonnull(enc);

        this.path = path;
        this.enc = enc;
        
        FileUtilities.updateLastModified(path);
        setOutdated(false);
        if (Node.toggle) {
            toggle++;
            DesktopModel.toggle = toggle;
        }
    }

    public SyntaxStyledDocument getDoc()
            throws IOException {
        // The first call creates and loads the document; later calls return the same instance,
        // even if the file has changed on disk since.
        if (doc == null) {
            doc = createDoc();
            loadDoc();
        }

        return doc;
    }

    public String getName() {
        return path.getName();
    }

    public boolean isOutdated() {
        return outdated;
    }

    // Equality tests on DesktopFile accept subclasses:
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DesktopFile)) {
            return false;
        }

        // Only paths are compared, so a DesktopFile and a DesktopScriptFile for the same path are
        // equal. This lets DesktopModel find an open file by building a new DesktopScriptFile as a
        // probe.
        return path.equals(((DesktopFile) o).path);
    }

    void save()
            throws IOException {
        int toggle = DesktopModel.toggle;
        // Makes sure the document exists, reading it from disk if it was never opened, before its
        // text is written.
        getDoc();

        BufferedWriter fileWriter = FileUtilities.getFileWriter(path, enc);
        try {
            String out = doc.getText(0, doc.getLength());
            fileWriter.write(out, 0, doc.getLength());
        } catch (BadLocationException e) {
            throw new IOException(e.getMessage());
        } finally {
            // Closing in finally releases the writer even when getText fails.
            fileWriter.close();
        }

        setOutdated(false);
        if (toggle != 0) {
            Node.toggle = !Node.toggle;
        }
    }

    void revert()
            throws IOException {
        getDoc();
        // getDoc loads only on first use, so this explicit load is what rereads the file into a
        // document that already exists.
        loadDoc();
        setOutdated(false);
    }

    void setOutdated(boolean outdated) {
        this.outdated = outdated;
    }

    protected SyntaxStyledDocument createDoc() {
        return new SyntaxStyledDocument(getConfig());
    }

    protected void loadDoc()
            throws IOException {
        try {
            // Clearing the existing text first makes a reload replace the content rather than
            // append to it.
            doc.remove(0, doc.getLength());
            doc.insertString(0, FileUtilities.read(path, enc), null);
        } catch (BadLocationException e) {
            throw new IOException(e.getMessage());
        }
    }

    private ConfigModel getConfig() {
        return config;
    }

    public void setConfig(ConfigModel config) {
        this.config = config;
    }
}
