package com.mitebex.apex.services.userimport;

import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.dataimport.ErrorClassification;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.services.LogMessages;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * Turns the header row into ImportHeader objects: fixed columns first, then version-dependent
 * optional columns, then devices, device status columns and custom fields.
 */
class ImportHeaderValidator {
    
    public static final String DEVICE_STATUS_PATTERN = "(.*)( Valid| Status)";
    private static Pattern statusPattern = Pattern.compile(DEVICE_STATUS_PATTERN);

	private ImportCustomFieldDAO customFieldLookup;
	private ImportDeviceDAO deviceLookup;
	private ImportErrorCollection errors;
    private List<String> headers;
    private long rowNumber;
    private ImportFileReader.VersionNumber versionNumber;
    
    public ImportHeaderValidator(List<String> headers, long rowNumber,
            ImportFileReader.VersionNumber versionNumber, 
            ImportErrorCollection errors, 
            ImportDeviceDAO deviceLookup, 
            ImportCustomFieldDAO customFieldLookup) {
    		
    		this.customFieldLookup = customFieldLookup;
    		this.deviceLookup = deviceLookup;
            this.errors = errors;
            this.headers = headers;
            this.rowNumber = rowNumber;
            this.versionNumber = versionNumber;
    }
        
    public ImportErrorCollection getErrors() {
        return errors;
    }
    
    /**
     * @return the header objects, or null if any header is invalid
     */
    public List<ImportHeader> validate() {
        
        List<ImportHeader> headerObjects = new ArrayList<ImportHeader>();
                
        // Each check runs even after an earlier one fails, so all header errors are reported in
        // one pass; &= is used instead of && for that reason.
        boolean isValid = checkForEmptyHeaders();
        isValid &= addRequiredStaticHeaders(headerObjects);
        // The optional headers never fail; they only move the index where dynamic columns start.
        int afterStaticHeadersIndex = addOptionalStaticHeaders(headerObjects);
        isValid &= addDynamicHeaders(headerObjects, afterStaticHeadersIndex);
        isValid &= validateNoDuplicates(headerObjects, afterStaticHeadersIndex);
        // Returns null on any failure, even though headerObjects may already hold valid entries.
        return isValid ? headerObjects : null;
        
    }

    /**
     * Validate that in the row of user headers, the value at column 'column' matches the external form of 'headerType'
     * 
     * If it does, then add a header of that type to the 'headerObjects' list.
     * 
     * Otherwise, if the value at column does not exist, or does not match, then add an error
     * 
     * @param headerObjects  The array to add the header object to if the match succeeds
     * @param column The column to retrieve from the file
     * @param headerType The expected header type
     * @return true, if the header matches
     */
    boolean addMandatoryHeader(List<ImportHeader> headerObjects, int column, ImportHeader.HeaderType headerType) {
        
        boolean isValid = true;
        String externalForm = headerType.getExternalForm();

        // Matching ignores case; a row shorter than the column counts as a missing header.
        if (headers.size() > column && externalForm.equalsIgnoreCase(headers.get(column))) {
            
            headerObjects.add(headerType.createImportHeader(column));

        } else {
            
            // The column is reported 1-based.
            String error = errors.formatMessage(LogMessages.IMPORT_JOB_MISSING_HEADER, externalForm, column + 1);
            errors.add(rowNumber, error, externalForm, ErrorClassification.ERROR);
            isValid = false;
        }
        
        return isValid;
    }
    

    /**
     * If the header value at column 'column' matches the external form of 'headerType' (ignoring case), then a header
     * of that type will be added to the 'headerObjects' list
     * 
     * Otherwise, nothing happens
     * 
     * @param headerObjects The headerObjects to add to, if this is a match
     * @param column The column to retrieve from the file
     * @param headerType The expected header type
     * @return true, if the header field matched the expected String
     */
    boolean addOptionalHeader(List<ImportHeader> headerObjects, int column, ImportHeader.HeaderType headerType) {
        
        boolean isContain = false; 
        String externalForm = headerType.getExternalForm();

        // Matched with the same case-insensitive rule as the mandatory headers.
        if (headers.size() > column && externalForm.equalsIgnoreCase(headers.get(column))) {
            
            headerObjects.add(headerType.createImportHeader(column));
            isContain = true;
        } 
        
        return isContain;
    }

    
    /**
     * Add the dynamic, devices columns from the headers.
     * 
     * This method is responsible for adding 0 or more devices
     * 
     * @param headerObjects
     * @param startIndex
     * @return
     */
    boolean addDynamicHeaders(List<ImportHeader> headerObjects, int startIndex) {
        boolean isValid = true;
        for (int i = startIndex; i < headers.size(); i ++) {
            
        		// Trimmed before lookup, so surrounding spaces do not stop a device or custom
        		// field from matching.
        		String header = headers.get(i).trim();
            
        		if (header.length() == 0) {
        			// strings of whitespace cannot generate header errors (they 
        			// won't create duplicates), so we don't validate them
        			continue;
        		}
             
        		OrgDeviceName deviceName = deviceLookup.getOrgDeviceNameByName(header); 
            if (deviceName != null) {
                // handle devices names found
                DeviceType loadedType = deviceName.getType(); 
                if (isValidDeviceTypeForThisVersion(loadedType)) {
                	ImportHeader h = new ImportHeader(deviceName); 
                    h.setColumnIndex(i);
                    headerObjects.add(h);
                } else {
                    String error = errors.formatMessage(LogMessages.IMPORT_JOB_INVALID_DEVICE_TYPE, loadedType.getFormattedName());
                    errors.add(rowNumber, error, header, ErrorClassification.ERROR);
                    isValid = false;
                }
        		} else {
        			// Handle device status columns
                Matcher m = statusPattern.matcher(header);
                // A header ending in " Valid" or " Status" whose prefix names a known device is a
                // status column; it is skipped without adding a header object.
                if (m.find()) {
                	String deviceNameStr = m.group(1);
                	deviceName = deviceLookup.getOrgDeviceNameByName(deviceNameStr);
                	// When the prefix is not a device, the whole header text, suffix included, is
                	// looked up as a custom field.
                	if (deviceName == null) {
                		// not valid as a device status, must be a custom field
                		isValid = handleCustomFields(headerObjects, isValid, i, header);
                	}
                } else {
                    isValid = handleCustomFields(headerObjects, isValid, i, header);
                }
            } 
        }
        return isValid;
    }
    
	/**
	 * Takes the current isValid and returns it, set to false on failure, so an earlier failure is
	 * never cleared.
	 */
	private boolean handleCustomFields(List<ImportHeader> headerObjects, boolean isValid, int i, String header) {
		CustomField customField = customFieldLookup.getCustomFieldByName(header);
		if (customField != null) {
		    // Divider custom fields carry no value and cannot be imported as columns.
		    if (customField.getEnumType() == CustomType.DIVIDER) {
		        String error = errors.formatMessage(LogMessages.IMPORT_JOB_CANNOT_ADD_DIVIDER);
		        errors.add(rowNumber, error, header, ErrorClassification.ERROR);
		        isValid = false;
		    } else {
		        ImportHeader h = new ImportHeader(customField);
		        h.setColumnIndex(i);
		        headerObjects.add(h);
		    }
		} else {
		    // Reported with the 1-based column number.
		    String error = errors.formatMessage(LogMessages.IMPORT_JOB_HEADER_DEVICE_NOT_EXISTENT, i + 1);
		    errors.add(rowNumber, error, header, ErrorClassification.ERROR);
		    isValid = false;
		}
		return isValid;
	}
	
    /**
     * Check whether the imported device type is allowed for the file's version. Version 1.1 (or no version)
     * only allows Email, Voice and SMS types; later versions allow all types.
     * 
     * @param loadedType The device type of the device name in import csv file headers
     * @return true, if the device type is allowed for this version
     */
 
    boolean isValidDeviceTypeForThisVersion(DeviceType loadedType) {
        // A null version is treated like 1.1, allowing only email, voice and SMS devices.
        if (versionNumber == null || versionNumber == ImportFileReader.VersionNumber.VERSION_1_1) {
            if (loadedType == DeviceType.EMAIL || loadedType == DeviceType.VOICE || loadedType == DeviceType.TEXT_PHONE) {
                return true;
            } else {
                return false;
            }
        } 
        // greater than version 1.1
        return true;
    }

    /**
     * Only compares entries from startFromIndex onward, so fixed headers are not checked for
     * repeats. The positions in the error are list positions plus one, which differ from file
     * columns when columns were skipped.
     */
    boolean validateNoDuplicates(List<ImportHeader> headerObjects, int startFromIndex) {
        boolean isValid = true;
        for (int i = startFromIndex; i < headerObjects.size(); i ++) {
            ImportHeader header = headerObjects.get(i);
            
            for (int j = i + 1; j < headerObjects.size(); j++) {
                ImportHeader other = headerObjects.get(j);
                if (header.equals(other)) {
                    
                    String error = errors.formatMessage(LogMessages.IMPORT_JOB_DUPLICATED_HEADER, i + 1, j + 1);
                    errors.add(rowNumber, error, header.getDescription(), ErrorClassification.ERROR);
                    isValid = false;
                    // Stops at the first match for this entry; a later repeat of the same header
                    // is reported again when its own turn comes.
                    break;
                }
            }
        }
        return isValid;
    }
    
    
    
    /**
     * Operation and user ID must be present. First name, last name and site are checked only if
     * the row reaches those columns, so a two-column header row passes.
     */
    boolean addRequiredStaticHeaders(List<ImportHeader> headerObjects) {
    	
    	boolean isValid = true;
    	
        isValid &= addMandatoryHeader(headerObjects, 0, ImportHeader.HeaderType.OPERATION);
        isValid &= addMandatoryHeader(headerObjects, 1, ImportHeader.HeaderType.USER_ID);
        
        if (headers.size() > 2) {
            isValid &= addMandatoryHeader(headerObjects, 2, ImportHeader.HeaderType.FIRST_NAME);
        }
        
        if (headers.size() > 3) {
            isValid &= addMandatoryHeader(headerObjects, 3, ImportHeader.HeaderType.LAST_NAME);
        }
        
        if (headers.size() > 4) {
            isValid &= addMandatoryHeader(headerObjects, 4, ImportHeader.HeaderType.SITE);
        }
    
    	return isValid;
    }
    
    
    /**
     * Add the static header values if they exists in the Header list. These should comply with the header named, in the same order
     * 
     * @param headerObjects
     * @return the index of the first column after the optional static headers
     */
    int addOptionalStaticHeaders(List<ImportHeader> headerObjects) {
        
        // Optional headers start right after the five fixed columns.
        int remainingItemIndex = 5;
        
        // The order here sets the column order the file must follow: each optional header is only
        // looked for at the next free index, so one out of order is not matched and falls through
        // to the dynamic columns. versionNumber must not be null here, unlike in
        // isValidDeviceTypeForThisVersion.
        if (versionNumber.isGreaterThanOrEqualsTo(ImportFileReader.VersionNumber.VERSION_1_3)) {
            remainingItemIndex =  handleOptionalHeaders(headerObjects, remainingItemIndex, ImportHeader.HeaderType.EXTERNALLY_OWNED_STATUS);
            remainingItemIndex =  handleOptionalHeaders(headerObjects, remainingItemIndex, ImportHeader.HeaderType.PASSWORD_STATUS);
        }
        
        if (versionNumber.isGreaterThanOrEqualsTo(ImportFileReader.VersionNumber.VERSION_1_2)) {
            remainingItemIndex =  handleOptionalHeaders(headerObjects, remainingItemIndex, ImportHeader.HeaderType.LANGUAGE);
            remainingItemIndex =  handleOptionalHeaders(headerObjects, remainingItemIndex, ImportHeader.HeaderType.TIMEZONE);
        }
        
        remainingItemIndex =  handleOptionalHeaders(headerObjects, remainingItemIndex, ImportHeader.HeaderType.SUPERVISOR);
        
        if (versionNumber.isGreaterThanOrEqualsTo(ImportFileReader.VersionNumber.VERSION_1_2)) {
            remainingItemIndex =  handleOptionalHeaders(headerObjects, remainingItemIndex, ImportHeader.HeaderType.ROLE);
        }
         
        if (versionNumber.isGreaterThanOrEqualsTo(ImportFileReader.VersionNumber.VERSION_1_4)) {
            remainingItemIndex =  handleOptionalHeaders(headerObjects, remainingItemIndex, ImportHeader.HeaderType.LAST_LOGIN);
        }
            
        if (versionNumber.isGreaterThanOrEqualsTo(ImportFileReader.VersionNumber.VERSION_1_5)) {
            remainingItemIndex =  handleOptionalHeaders(headerObjects, remainingItemIndex, ImportHeader.HeaderType.UUID);
        }
        
        if (versionNumber.isGreaterThanOrEqualsTo(ImportFileReader.VersionNumber.VERSION_1_6)) {
            remainingItemIndex =  handleOptionalHeaders(headerObjects, remainingItemIndex, ImportHeader.HeaderType.STAKEHOLDER);
        }
        
        return remainingItemIndex;
    }

    /**
     * Handles the optional header for the version being imported.
     * 
     * @param headerObjects
     * @param remainingItemIndex
     * @param headerType
     * @return the next column index, advanced by one if the header was present
     */
    private int handleOptionalHeaders(List<ImportHeader> headerObjects, int remainingItemIndex, ImportHeader.HeaderType headerType) {
        if (headers.size() > remainingItemIndex) {
            // The index moves on only when the header is present, so a missing optional column
            // makes the next type get tested at the same position.
            if (addOptionalHeader(headerObjects, remainingItemIndex, headerType)) {
            	remainingItemIndex++;
            }
        }
        return remainingItemIndex;
    }
    
    /**
     * Check for headers that are empty
     * 
     * @return false, if there are empty headers, otherwise true.
     */
    boolean checkForEmptyHeaders() {
        
    		boolean isValid = true;
    		
        int headersLength = headers.size();
        
        for (int i = 0; i < headersLength; i++) {
            
        		String header = headers.get(i);
        		
            // Blank here includes whitespace-only headers, so the skip in addDynamicHeaders is
            // never the only check on them.
            if (StringUtils.isBlank(header)) {
                
                // Unlike the other header errors, this passes a 0-based column index.
                String error = errors.formatMessage(LogMessages.IMPORT_JOB_EMPTY_HEADER, i);
                errors.add(rowNumber, error, null, ErrorClassification.ERROR);
                isValid = false;
            }
        }
        
        return isValid;
    }

}
