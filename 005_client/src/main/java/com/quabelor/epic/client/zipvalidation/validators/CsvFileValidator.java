/*
 * Checks one CSV entry of an upload ZIP at a time. The entry name must appear in the CSVFileSchema
 * header map and its first line must hold the column headings. Each later non-empty line goes to
 * the row handler whose CSV file name matches the entry. Header columns are compared with the
 * schema's required and optional columns. Problems in the data are added to the shared ErrorList
 * singleton instead of being thrown, so validation continues past bad content. One instance is
 * reused for every entry of the same ZIP, and each handler receives the header row before the data
 * rows of its file.
 */
package com.quabelor.epic.client.zipvalidation.validators;

import com.mitebex.foundation.log.FormattedLogging;
import com.mitebex.foundation.utility.LineTokenizer;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.EmailDevicesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.EventDomainPredicatesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.FaxDevicesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.GroupsRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.PersonSupervisorsRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.PredicateJoinValuesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.RowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.SitesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.TeamMembershipsRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.TeamsRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.TextPagerDevicesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.TextPhoneDevicesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.UserCustomValuesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.UserJoinAttributesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.UsersRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.VoiceDevicesRowHandler;
import com.quabelor.epic.client.zipvalidation.validators.rowhandlers.VoiceIVRDevicesRowHandler;
import com.quabelor.epic.serialization.CSVFileSchema;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.lang.StringUtils;

public class CsvFileValidator {
   
    private static final FormattedLogging LOGGER = FormattedLogging.getLogger(CsvFileValidator.class);
   
    private final ZipFile zipFile;
    /**
     * One handler per supported CSV file, chosen by its CSV file name ignoring case. The handlers
     * are created once per validator, so any state they keep lasts across the entries that
     * validator checks.
     */
    private final RowHandler[] rowHandlers = {
        new SitesRowHandler(),
         
        new UsersRowHandler(),
        new UserJoinAttributesRowHandler(),
        new UserCustomValuesRowHandler(),
        new PersonSupervisorsRowHandler(),
        
        new GroupsRowHandler(),
 
        new TeamsRowHandler(),
        new TeamMembershipsRowHandler(),
         
        new EmailDevicesRowHandler(),
        new TextPagerDevicesRowHandler(),
        new TextPhoneDevicesRowHandler(),
        new FaxDevicesRowHandler(),
        new VoiceDevicesRowHandler(),
        new VoiceIVRDevicesRowHandler(),

        new EventDomainPredicatesRowHandler(),
        new PredicateJoinValuesRowHandler()
    };

    public CsvFileValidator(final ZipFile zipFile) {
        this.zipFile = zipFile;
    }

    /**
     * Validates the set of data in a single CSV file within the zip file.
     * 
     * @param zipEntry a single file entry in the zip file
     * @throws IOException if the entry cannot be read
     */
    public void validate(final ZipEntry zipEntry) throws IOException {
        // The lookup uses the lowercased entry name. An unknown entry is reported against the ZIP
        // file and skipped without being read.
        if (!CSVFileSchema.getValidHeaderMap().containsKey(zipEntry.getName().toLowerCase())) {
            ErrorList.INSTANCE.addError(zipFile.getName(), null, ErrorList.Category.INVALID_CONTENT,
                    String.format("The %s file includes the unrecognized entry %s.",
                    zipFile.getName(), zipEntry.getName()));
            return;
        }
        
        LOGGER.info(String.format("Validating %s", zipEntry.getName()));

        // A name that passes the schema check but has no handler is a setup error, so it is thrown
        // rather than added to the ErrorList.
        RowHandler rowHandler = getRowHandlerFor(zipEntry);
        if (rowHandler == null) {
            throw new IllegalStateException("Could not find validator for " + zipEntry.getName());
        }

        final BufferedReader bufferedReader =
            new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));
        
        // handle CSV headers
        int lineNum = 1;
        String line = bufferedReader.readLine();
        if (StringUtils.isEmpty(line)) {
            ErrorList.INSTANCE.addError(zipEntry.getName(), lineNum, 
                ErrorList.Category.MISSING_CONTENT,
                String.format("The %s file is missing a row defining column headings.", zipEntry.getName()));
        } else {
            // The uppercased entry name appears as the file name in header errors;
            // checkHeaderColumns lowercases it again for the schema lookup.
            checkHeaderColumns(line, zipEntry.getName().toUpperCase());
            rowHandler.processHeaderRow(line);
            
            // handle rows of data
            lineNum++;
            int entryCount = 0;
            while ((line = bufferedReader.readLine()) != null) {
                if (!StringUtils.isEmpty(line)) {
                    rowHandler.processDataRow(line, lineNum);
                    ++entryCount;
                }
                lineNum++;
            }
       
            if (entryCount == 1) {
                LOGGER.info(String.format("Processed 1 entry"));
            } else {
                LOGGER.info(String.format("Processed %s entries", entryCount));
            }
        }
        
        bufferedReader.close();
    }
    
    /**
     * Scans every handler without stopping, so if two handlers shared a file name the later one in
     * the array would be used. Returns null when none matches.
     */
    private RowHandler getRowHandlerFor(final ZipEntry zipEntry) {
        RowHandler result = null;
        
        for (RowHandler r : rowHandlers) {
            if (r.getCsvFileName().equalsIgnoreCase(zipEntry.getName())) {
                result = r;
            }
        }
        
        return result;
    }

    private void checkHeaderColumns(final String headerLine, final String csvFileName) {

        // Get defined csv file column info
        List<CSVFileSchema.ColumnSchema> allColumns = CSVFileSchema.getValidHeaderMap().get(csvFileName.toLowerCase());
        // An empty or absent schema for a file that already passed the header-map check is a setup
        // error, so it is thrown.
        if (allColumns == null || allColumns.size() <= 0) {
            throw new IllegalArgumentException("Missing column information for " + csvFileName);
        }

        // Get required columns
        Map<String, Boolean> foundColumnsMap = new HashMap<String, Boolean>();
        List<String> optionalColumns = new ArrayList<String>();
        for (CSVFileSchema.ColumnSchema column : allColumns) {
            if (column.isRequired()) {
                foundColumnsMap.put(column.getColumnName(), false);
            } else {
                optionalColumns.add(column.getColumnName());
            }
        }

        // Make sure format of header row is ok
        final LineTokenizer lineTokenizer = new LineTokenizer();
        String[] actualCsvColumns = lineTokenizer.getTokens(headerLine);
        for (String actualCsvColumn : actualCsvColumns) {
            // Tokens are lowercased before matching, so header case does not matter and matches
            // only succeed against lowercase schema names. A repeated column just marks it found
            // again and is not reported.
            String csvColumn = actualCsvColumn.toLowerCase();
            if (foundColumnsMap.containsKey(csvColumn)) {
                foundColumnsMap.put(csvColumn, true);
            } else if (!optionalColumns.contains(csvColumn)) {
                ErrorList.INSTANCE.addError(csvFileName, 1, 
                   ErrorList.Category.INVALID_CONTENT,
                   String.format("The %s file includes the unrecognized column %s.", csvFileName, actualCsvColumn));
            }
        }

        // Missing columns are reported in HashMap key order, not schema order, with their names
        // uppercased in the message.
        for (String foundColumn : foundColumnsMap.keySet()) {
            if (!foundColumnsMap.get(foundColumn)) {                                
                ErrorList.INSTANCE.addError(csvFileName, 1, 
                      ErrorList.Category.MISSING_CONTENT,
                      String.format("The %s file does not define the %s column.", csvFileName, foundColumn.toUpperCase()));
            }
        }
    }
}
