/*
 * Reads a zipped import file line by line and turns its rows into ImportEntryMap objects. The
 * source is a local path or remote storage, depending on fromGcs. The constructor opens the
 * archive twice, once to count every line and once to read. It then consumes the version line and
 * the column-header row, so later reads start at the data. Callers must call setValidatedHeaders
 * before readNextEntry, which maps each row's tokens onto those headers by column index, and
 * should call close when finished.
 */
package com.mitebex.apex.services.userimport;

import com.drataro.i18n.io.SmartEncodingInputStream;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.GcsService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.foundation.utility.LineTokenizer;
import com.quabelor.google.cloud.storage.RemoteStorageServiceFactory;
import com.quabelor.google.cloud.storage.UploadsStorageConfigResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.io.Reader;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Reads the content of import files as an iterable list of objects of type
 * ImportEntryMap.
 */
public class ImportFileReader {
    /**
     * Captures "1." followed by one or more digits, such as "1.3" or "1.10".
     */
    private static final String VERSION = "(1\\.[0-9]+)";

    /**
     * Known format versions, ordered by versionIncrement, so for example VERSION_1_4
     * isGreaterThanOrEqualsTo VERSION_1_2 because 4 >= 2.
     */
    public enum VersionNumber {
        VERSION_1_1("1.1", 1),
        VERSION_1_2("1.2", 2),
        VERSION_1_3("1.3", 3),
        VERSION_1_4("1.4", 4),
        VERSION_1_5("1.5", 5),
        VERSION_1_6("1.6", 6);

        private String externalForm;
        private int versionIncrement;

        VersionNumber(String externalForm, int versionIncrement) {
            this.externalForm = externalForm;
            this.versionIncrement = versionIncrement;
        }

        public String getExternalForm() {
            return externalForm;
        }

        public boolean isGreaterThanOrEqualsTo(VersionNumber other) {
            return this.getVersionIncrement() >= other.getVersionIncrement();
        }

        public int getVersionIncrement() {
            return versionIncrement;
        }

        /**
         * Returns null for a form that the regex accepts but no constant lists, such as "1.7",
         * leaving versionNumber null.
         */
        static VersionNumber fromExternalForm(String value) {
            for (VersionNumber versionNum : VersionNumber.values()) {
                if (versionNum.getExternalForm().equals(value)) {
                    return versionNum;
                }
            }

            return null;
        }
    }

    /**
     * Matches lines like "quabeLor Data Import File Format Version: 1.3,,", allowing trailing
     * commas and whitespace from spreadsheet exports.
     */
    private static final Pattern VERSION_HEADER_LINE =
            Pattern.compile("^(?:(?:quabeLor|AP)\\s+)?Data Import File Format Version:\\s+"
                    + VERSION + "[,\\s]*$");
    /**
     * Used with matches(), so it takes empty lines and lines of only commas and whitespace, such
     * as ",,," from a spreadsheet export.
     */
    private static final Pattern EMPTY_LINE = Pattern.compile("[,\\s]*");
    /**
     * Lines whose first non-space character is '#'.
     */
    private static final Pattern COMMENT_LINE = Pattern.compile("\\s*#.*");

    private LineNumberReader reader;
    /**
     * Line number of the column-header row; data rows come after it.
     */
    private int dataOffset;
    /**
     * Counts every line in the archived file, including the version, header, blank and comment
     * lines.
     */
    private int lineCount;
    private String versionHeader;
    private long versionHeaderLineNumber;
    private VersionNumber versionNumber;
    private List<String> headers;
    /**
     * Must be set through setValidatedHeaders before readNextEntry, which iterates over it.
     */
    private List<ImportHeader> validatedHeaders;
    private long headerLineNumber;
    private LineTokenizer tokenizer;
    private final boolean fromGcs;

    public ImportFileReader(String zipFilePath, String zipContentFilename, GcsService gcsService,
                            CompanyConstantService companyConstantService, Organization organization, boolean fromGcs)
            throws IOException, ImportFileAccessException, ImportFileInvalidArchiveException,
            ImportFileInvalidArchiveContentsException {
        this.fromGcs = fromGcs;

        // A stream can be read only once, so the file is opened twice: one full pass to count
        // lines, then a fresh stream for reading.
        lineCount = countLines(openFile(zipFilePath, gcsService, companyConstantService, organization), zipContentFilename);
        Reader contents = extractZippedContents(openFile(zipFilePath, gcsService, companyConstantService, organization), zipContentFilename);

        reader = new LineNumberReader(contents);
        tokenizer = new LineTokenizer();
        // The order matters: the version must be the first physical line, and the header row is
        // the next non-blank, non-comment line.
        readVersionHeader();
        readCsvHeaders();
        dataOffset = reader.getLineNumber();
    }

    public void close() {
        try {
            reader.close();
        } catch (IOException e) {
            // Ignore
        }
    }

    public int getCurrentLineNumber() {
        return reader.getLineNumber();
    }

    public int getDataOffset() {
        return dataOffset;
    }

    public List<String> getHeaders() {
        return headers;
    }

    public long getHeaderLineNumber() {
        return headerLineNumber;
    }

    public int getLineCount() {
        return lineCount;
    }

    public String getVersionHeader() {
        return versionHeader;
    }

    public long getVersionHeaderLineNumber() {
        return versionHeaderLineNumber;
    }

    public VersionNumber getVersionNumber() {
        return versionNumber;
    }

    /**
     * Returns null at end of input. A row with more tokens than the header row throws. Headers
     * whose column index is past the row's end get null, so with a 3-token row a header at index 4
     * maps to null.
     */
    public ImportEntryMap readNextEntry() throws IOException, InvalidColumnCountException {
        List<String> row = readNextRow();

        if (row == null) {
            return null;
        } else if (row.size() > headers.size()) {
            throw new InvalidColumnCountException("Too many columns in row", row.size(), headers.size());
        }

        ImportEntryMap retval = new ImportEntryMap();

        for (ImportHeader h : validatedHeaders) {
            retval.put(h, (h.getColumnIndex() < row.size()) ? row.get(h.getColumnIndex()) : null);
        }

        return retval;
    }

    public List<String> readNextRow() throws IOException {
        String line = readNextValidLine();
        if (line == null) {
            return null;
        }
        // The line is trimmed before tokenizing; the result is a fixed-size list backed by the
        // token array.
        line = line.trim();

        return Arrays.asList(tokenizer.getTokens(line));
    }

    private InputStream openFile(final String filePath, final GcsService gcsService, final CompanyConstantService companyConstantService,
                                 final Organization organization) throws ImportFileAccessException {
        if (fromGcs) {
            return doOpenFileGcs(filePath, gcsService, companyConstantService, organization);
        } else {
            return doOpenFileLocal(filePath);
        }
    }

    private InputStream doOpenFileLocal(String filePath) throws ImportFileAccessException {
        File file = new File(filePath);

        try {
            FileInputStream fileStream = new FileInputStream(file);
            return fileStream;
        } catch (FileNotFoundException e) {
            // Wrap in an import-specific exception
            throw new ImportFileAccessException(e);
        }
    }

    private InputStream doOpenFileGcs(String filePath, GcsService gcsService,
                                      CompanyConstantService companyConstantService, Organization organization) throws ImportFileAccessException {

        RemoteStorageServiceFactory factory = gcsService.getRemoteStorage(new UploadsStorageConfigResolver(companyConstantService, organization));

        try {
            return factory.streamDownload(Paths.get(filePath));
        } catch (IOException e) {
            // Wrap in an import-specific exception
            throw new ImportFileAccessException(e);
        }
    }

    /**
     * Only the first entry is examined. A stream that is not a ZIP, or a ZIP with no entries,
     * yields no entry and is rejected as invalid. An entry whose name differs from
     * zipContentFilename, even in case, is rejected as invalid contents.
     */
    private Reader extractZippedContents(InputStream inputStream, String zipContentFilename)
            throws IOException, ImportFileInvalidArchiveException,
            ImportFileInvalidArchiveContentsException {
        ZipInputStream zippedFile = new ZipInputStream(inputStream);
        ZipEntry zipEntry = zippedFile.getNextEntry();

        if (zipEntry == null) {
            throw new ImportFileInvalidArchiveException("Import file must be a valid ZIP archive");
        } else if (!zipEntry.getName().equals(zipContentFilename)) {
            String entryName = zipEntry.getName();
            throw new ImportFileInvalidArchiveContentsException(
                    "ZIP archive must contain a single file called "
                            + zipContentFilename + " (" + entryName + " found.)");
        }

        // The ZIP stream stays positioned at the start of the first entry, so the returned Reader
        // reads that entry's data.
        SmartEncodingInputStream input = new SmartEncodingInputStream(zippedFile);
        return input.getReader();
    }

    /**
     * Reads to end of input; after the last readLine returns null, getLineNumber equals the number
     * of lines read.
     */
    private int countLines(InputStream zipFileStream, String zipFileName) throws IOException, ImportFileInvalidArchiveException,
            ImportFileInvalidArchiveContentsException {
        LineNumberReader lnr = new LineNumberReader(extractZippedContents(zipFileStream,
                zipFileName));
        String line = null;
        do {
            line = lnr.readLine();
        } while (line != null);
        int numLines = lnr.getLineNumber();
        return numLines;
    }

    /**
     * Skips blank and comment lines; returns null only at end of input.
     */
    private String readNextValidLine() throws IOException {
        String line;

        do {
            line = reader.readLine();
        } while (line != null && (EMPTY_LINE.matcher(line).matches()
                || COMMENT_LINE.matcher(line).matches()));

        return line;
    }

    private void readVersionHeader() throws IOException {
        // Reads the very first line as is, without skipping blank or comment lines.
        versionHeader = reader.readLine();
        versionHeaderLineNumber = reader.getLineNumber();
        Matcher m = VERSION_HEADER_LINE.matcher(versionHeader);
        // The pattern is anchored with ^ and $, so find succeeds only when the whole line matches.
        if (m.find()) {
            versionNumber = VersionNumber.fromExternalForm(m.group(1));
        } else {
            // A first line that is not a version header leaves versionNumber null; the line is
            // still consumed.
            versionNumber = null;
        }
    }

    private void readCsvHeaders() throws IOException {
        // Uses readNextRow, so blank and comment lines before the header row are skipped; headers
        // is null if nothing follows.
        headers = readNextRow();
        headerLineNumber = reader.getLineNumber();
    }

    public void setValidatedHeaders(List<ImportHeader> validatedHeaders) {
        this.validatedHeaders = validatedHeaders;
    }

    /**
     * Wraps the failure to open the local file or the remote download.
     */
    public static class ImportFileAccessException extends Exception implements ImportFileException {
        private static final long serialVersionUID = 1L;

        public ImportFileAccessException(Exception e) {
            super(e);
        }
    }

    /**
     * The input held no ZIP entry.
     */
    public static class ImportFileInvalidArchiveException extends Exception implements ImportFileException {
        private static final long serialVersionUID = 1L;

        public ImportFileInvalidArchiveException(String s) {
            super(s);
        }
    }

    /**
     * The first ZIP entry is not named as expected.
     */
    public static class ImportFileInvalidArchiveContentsException extends Exception implements ImportFileException {
        private static final long serialVersionUID = 1L;

        public ImportFileInvalidArchiveContentsException(String s) {
            super(s);
        }
    }

    /**
     * Carries the row's column count and the expected count from the header row.
     */
    public static class InvalidColumnCountException extends Exception implements ImportFileException {
        private static final long serialVersionUID = 1L;
        private int colsInRow;
        private int expectedCols;

        public InvalidColumnCountException(String message, int colsInRow, int expectedCols) {
            super(message);
            this.colsInRow = colsInRow;
            this.expectedCols = expectedCols;
        }

        public int getColsInRow() {
            return colsInRow;
        }

        public int getExpectedCols() {
            return expectedCols;
        }
    }
}
