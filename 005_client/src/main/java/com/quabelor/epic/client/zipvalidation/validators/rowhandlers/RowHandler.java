package com.quabelor.epic.client.zipvalidation.validators.rowhandlers;

import com.mitebex.foundation.utility.LineTokenizer;
import com.quabelor.epic.client.zipvalidation.validators.ErrorList;
import com.quabelor.epic.serialization.CSVFileSchema;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Checks the rows of one CSV file of a ZIP upload: each row has a value for each heading, a value
 * in each required column, and a key (the key columns' values) that no earlier row has. Subclasses
 * add the checks of their own columns in {@link #checkRow}.
 */
public abstract class RowHandler {

    private final String csvFileName;
    private final String[] keyColumns;
    private final LineTokenizer lineTokenizer = new LineTokenizer();
    private final List<String> requiredColumns = new ArrayList<String>();
    private String[] headings = new String[0];
    private final Set<String> keys = new HashSet<String>();

    /**
     * @param csvFileName the entry name of the file, e.g. "users.csv"
     * @param keyColumns the lowercase columns whose values together must be unique
     */
    protected RowHandler(final String csvFileName, final String... keyColumns) {
        this.csvFileName = csvFileName;
        this.keyColumns = keyColumns;
        for (CSVFileSchema.ColumnSchema column : CSVFileSchema.getValidHeaderMap().get(csvFileName)) {
            if (column.isRequired()) {
                requiredColumns.add(column.getColumnName());
            }
        }
    }

    public String getCsvFileName() {
        return csvFileName;
    }

    /**
     * Takes the column headings for the rows that follow, and forgets the keys of an earlier file.
     */
    public void processHeaderRow(final String line) {
        headings = lineTokenizer.getTokens(line);
        for (int i = 0; i < headings.length; i++) {
            headings[i] = headings[i].trim().toLowerCase();
        }
        keys.clear();
    }

    public void processDataRow(final String line, final int lineNum) {
        final String[] values = lineTokenizer.getTokens(line);
        if (values.length != headings.length) {
            addError(lineNum, ErrorList.Category.INVALID_CONTENT, String.format(
                    "The row has %d values but the file defines %d columns.", values.length, headings.length));
            return;
        }

        final Map<String, String> row = new HashMap<String, String>();
        for (int i = 0; i < headings.length; i++) {
            row.put(headings[i], values[i].trim());
        }

        for (String column : requiredColumns) {
            if (row.containsKey(column) && row.get(column).isEmpty()) {
                addError(lineNum, ErrorList.Category.MISSING_CONTENT,
                        String.format("The row has no value for the required column %s.", column.toUpperCase()));
            }
        }

        final StringBuilder key = new StringBuilder();
        for (String column : keyColumns) {
            key.append(row.containsKey(column) ? row.get(column) : "").append('\u0000');
        }
        if (!keys.add(key.toString())) {
            addError(lineNum, ErrorList.Category.INVALID_CONTENT, String.format(
                    "The row repeats the %s of an earlier row.", String.join(", ", keyColumns).toUpperCase()));
        }

        checkRow(row, lineNum);
    }

    /**
     * Checks the values of the handler's own columns; the row maps lowercase headings to trimmed
     * values, and a column the file lacks is absent.
     */
    protected void checkRow(final Map<String, String> row, final int lineNum) {
    }

    protected void addError(final int lineNum, final ErrorList.Category category, final String message) {
        ErrorList.INSTANCE.addError(csvFileName, lineNum, category, message);
    }

    /**
     * Reports a non-empty value of the column that is not a whole number of at least 0.
     */
    protected void checkNonNegativeInteger(final Map<String, String> row, final String column, final int lineNum) {
        final String value = row.get(column);
        if (value != null && !value.isEmpty() && !value.matches("\\d+")) {
            addError(lineNum, ErrorList.Category.INVALID_CONTENT, String.format(
                    "The value '%s' of column %s is not a whole number of 0 or more.", value, column.toUpperCase()));
        }
    }

    /**
     * Reports a non-empty value of the column that is not one of the given ones (ignoring case).
     */
    protected void checkOneOf(final Map<String, String> row, final String column, final int lineNum,
                              final String... allowed) {
        final String value = row.get(column);
        if (value == null || value.isEmpty()) {
            return;
        }
        for (String a : allowed) {
            if (a.equalsIgnoreCase(value)) {
                return;
            }
        }
        addError(lineNum, ErrorList.Category.INVALID_CONTENT, String.format(
                "The value '%s' of column %s is not one of %s.", value, column.toUpperCase(), String.join(", ", allowed)));
    }
}
