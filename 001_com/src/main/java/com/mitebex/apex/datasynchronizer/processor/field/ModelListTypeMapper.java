/*
 * Converts a comma-separated staging list of reference keys into a Set of model objects and back.
 * Each key is resolved through the injected synchronization service and checked by the list object
 * validator. Rejected entries are audited and reported as partial failures, while valid ones are
 * kept. A NONE token clears the list, and an empty result is refused unless allowEmpty is set.
 * Writing joins each object's external key with commas and refuses keys that contain commas. The
 * service, report keeper, validator and field name must be set before any conversion.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.access.DefaultAdministrativeGroupImpl;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointCannotGenerateExternalKeyException;
import com.mitebex.apex.datasynchronizer.exceptions.DataSyncMissingValueException;
import com.mitebex.apex.datasynchronizer.processor.field.validator.ListObjectValidator;
import com.mitebex.apex.datasynchronizer.reporting.AuditEventMessages;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.datasynchronizer.services.SimpleDataSynchronizationService;
import com.mitebex.foundation.utility.StringUtility;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class ModelListTypeMapper extends AbstractModelTypeMapper implements ModelReferenceKeyTypeMapper 
{
	/**
	 * Written in place of an empty set and read back as "clear the list"; it is matched without
	 * regard to case after trimming.
	 */
	public final static String NONE_TOKEN = "<<<NONE>>>";
    SimpleDataSynchronizationService dataSynchronization;
    ReportKeeper                     reportKeeper;
    ListObjectValidator              listObjectValidator;
    String                           fieldName;
    /**
     * When false, a list that resolves to no valid entries throws instead of producing an empty
     * set.
     */
    boolean                          allowEmpty = false;

    public void setDataSynchronizationService(SimpleDataSynchronizationService dataSynchronization)
    {
        this.dataSynchronization = dataSynchronization;
    }

    @Override public Class<Set> getModelClass()
    {
        return Set.class;
    }

    @Override public Object toModelObject(String value)
    {
        Set<Object> results = new HashSet<Object>();

        // Splitting on commas alone means a key cannot contain a comma, which toStringValue
        // enforces when writing.
        String listArray[] = value.split(",");

        for (String listToken : listArray)
        {
            listToken = listToken.trim();

            // The NONE token wins wherever it appears: entries already resolved are dropped and an
            // empty set is returned with a warning, skipping the allowEmpty check, so
            // "ops,<<<NONE>>>" yields an empty set.
            if (listToken.equalsIgnoreCase(NONE_TOKEN))
            {
                SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getFieldAuditEvent(AlarmPointSyncAuditEventType.EMPTY_LIST_TOKEN_USED,getFieldName(),value,AlarmPointSyncStatusType.WARNING);
                getAuditSyncService().logWarnAuditEvent(sae);
                return new HashSet<Object>();
            }

            // The trimmed token is looked up as it is, even when empty; the validator then decides
            // whether the result is acceptable, even if that result is null.
            Object setItem = getDataSynchronization().getModelObjectByReferenceKey(listToken);

            // A rejected entry does not stop the loop: it is audited with the validator's failure
            // type, reported to the report keeper as a partial failure, and the remaining tokens
            // are still processed.
            if (!getListObjectValidator().validateObject(setItem))
            {
                SynchronizerAuditEvent validationEvent = SynchronizerAuditEventFactory.getFieldAuditEvent(getListObjectValidator().getEventFailure(setItem),getFieldName(),listToken,AlarmPointSyncStatusType.PARTIAL_FAILURE);
                
                String message = String.format("The %s %s cannot have the %s \"%s\". (An entry in %s does not match any known value.)", 
                			SynchronizerAuditEventFactory.getPartnerType(), 
                			SynchronizerAuditEventFactory.getPartnerDescription(),
                			AuditEventMessages.getColumnDescription(getFieldName()),
                			listToken, 
                			getFieldName());

            	validationEvent.setAuditMessage(message);
                getAuditSyncService().logWarnAuditEvent(validationEvent);
                getReportKeeper().submitPartialFailure(getFieldName(), new HashMap<>(), message);
            }
            else {
                results.add(setItem);
            }
        }

        // Checked only after every token has been processed; for "x,y" where both entries fail
        // validation, the set is empty, and with allowEmpty false this throws
        // DataSyncMissingValueException carrying a FAILURE audit event.
        if (!allowEmpty && results.isEmpty())
        {
            SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getFieldAuditEvent(AlarmPointSyncAuditEventType.INVALID_VALUE,getFieldName(),value,AlarmPointSyncStatusType.FAILURE);
        	
            String message = String.format("No valid %s was provided for the %s %s.", 
            			AuditEventMessages.getColumnDescription(getFieldName()),
            			SynchronizerAuditEventFactory.getPartnerType(), 
    					SynchronizerAuditEventFactory.getPartnerDescription());

            sae.setAuditMessage(message);

            throw new DataSyncMissingValueException(sae);
        }

        return results;
    }

    @Override public String toStringValue(Object modelObject)
    {
        boolean addComma = false;

        if (modelObject instanceof Set<?>)
        {
            @SuppressWarnings("unchecked")Set<Object> set = (Set<Object>) modelObject;

            // The 100 characters per item is only an initial capacity; the builder grows when
            // needed.
            StringBuilder results = new StringBuilder(set.size() * 100);

            for (Object setItem : set)
            {
                // A comma goes before every item except the first.
                if (addComma)
                {
                    results.append(',');
                }
                else
                {
                    addComma = true;
                }

                // The separator has already been appended, so an item with no external key still
                // leaves its comma; keys "a", none and "b" give "a,,b".
                String referenceKey = getDataSynchronization().getExternalKey(setItem);

                // A missing key is saved as a partial-failure audit event and skipped instead of
                // thrown.
                if (referenceKey == null || referenceKey.length() == 0)
                {
                	getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.NO_EXTERNAL_KEY, AlarmPointSyncStatusType.PARTIAL_FAILURE));
                }
                else
                {
        	        // A key containing a comma could not be split apart again by toModelObject, so
        	        // the whole conversion stops with an exception; administrative groups get
        	        // wording specific to role names.
        	        if (referenceKey.contains(","))
        	        {
        	        	StringBuilder sb = new StringBuilder();
        	
        	        	if (setItem instanceof DefaultAdministrativeGroupImpl)
        	        	{
                            sb.append("Cannot generate an external key for role \"");
                            sb.append(referenceKey);
                            sb.append("\" due to the comma in the role name. Remove the comma and try again.");
                        }
        	        	else
        	        	{
        	        		sb.append("Cannot generate an external key for entry \"");
                            sb.append(referenceKey);
                            sb.append("\" due to the comma in the name. Remove the comma and try again.");
                        }
        	
        	            throw new AlarmPointCannotGenerateExternalKeyException(sb.toString());
        	        }
        	
            	    results.append(referenceKey);
                }
            }

            String strResult = results.toString();
            
            // An empty set builds "", which is written as NONE_TOKEN so that reading it back goes
            // through the NONE branch and yields an empty set.
            if(StringUtility.isEmptyString(strResult))
            {
            	strResult = NONE_TOKEN;
            }
            
            return strResult;
        }
        
        // A value that is not a Set is saved as a FAILURE audit event and then refused with an
        // exception naming its class.
        getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE));
        
    	throw new AlarmPointBadModelObjectException("Bad Object type received for processing: "
        			+ modelObject.getClass().toString() + 
        			" received when: " + 
        			Set.class.toString() +
        			" expected.");
    }

    @Override public void setOrgId(long orgId)
    {
        // Forwards the org id to the synchronization service, which must already be injected.
        this.getDataSynchronization().setOrgId(orgId);
    }

    protected SimpleDataSynchronizationService getDataSynchronization()
    {
        return dataSynchronization;
    }

    public ReportKeeper getReportKeeper()
    {
        return reportKeeper;
    }

    public void setReportKeeper(ReportKeeper reportKeeper)
    {
        this.reportKeeper = reportKeeper;
    }

    public ListObjectValidator getListObjectValidator()
    {
        return listObjectValidator;
    }

    public void setListObjectValidator(ListObjectValidator listObjectValidator)
    {
        this.listObjectValidator = listObjectValidator;
    }

    public String getFieldName()
    {
        return fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

	public boolean isAllowEmpty()
	{
		return allowEmpty;
	}

	public void setAllowEmpty(boolean allowEmpty)
	{
		this.allowEmpty = allowEmpty;
	}

	@Override
	public SimpleDataSynchronizationService getDataSynchronizationService()
	{
		// Returns the same field as getDataSynchronization, the service injected through
		// setDataSynchronizationService.
		return dataSynchronization;
	}
}
