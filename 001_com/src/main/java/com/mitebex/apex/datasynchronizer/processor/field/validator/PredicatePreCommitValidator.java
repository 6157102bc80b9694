/*
 * Validates a predicate row before commit and gathers every problem into one message. It checks
 * for a predicate name already taken in its event domain, for validation switched on with no
 * pattern, and for a pattern that does not compile. The event domain comes from the staged text of
 * the field named by ownerField, run through that field's defaulter and model mapper, and the
 * predicate name comes from the field named by nameField. Any gathered problem yields one
 * row-level failure event; otherwise the result is null.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.processor.field.FieldDefaulter;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.ModelTypeMapper;
import com.mitebex.apex.datasynchronizer.services.DataSyncEventDomainPredicateServiceImpl;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Predicate;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Validator is used to ensure a predicate name is unique within the selected
 * {@link com.mitebex.apex.model.EventDomain} and that its validation pattern is valid.
 * 
 */
public class PredicatePreCommitValidator extends AbstractPreCommitValidator implements PreCommitRowValidator {
    /**
     * The templates take the predicate name and then the domain name; INVALID_PATTERN takes the
     * pattern text first.
     */
    private static final String NON_UNIQUE_PREDICATE_NAME = "Predicate name %s already exists in Event Domain %s";
    private static final String PATTERN_REQUIRED = "Predicate %s in event domain %s is invalid. Validate is set to true but no validation pattern is defined";
    private static final String INVALID_PATTERN = "The validation pattern \u2018%s' for predicate %s in event domain %s is invalid";

    private DataSyncEventDomainPredicateServiceImpl predicateService;
    /**
     * ownerField and nameField hold map keys, set through the setters, that name which fields
     * carry the event domain and the predicate name.
     */
    private String ownerField;
    private String nameField;

    @Override
    public SynchronizerAuditEvent validate(Object partner, long orgId, Map<String, FieldSynchronizer> fields) {
        // The arguments are stored into the inherited state first because the code below reads
        // them back through the getters.
        setPartner(partner);
        setOrgId(orgId);
        setFields(fields);

        Predicate predicate = (Predicate) getPartner();

        // This local shadows the key field of the same name; the key itself is read through
        // getOwnerField().
        FieldSynchronizer ownerField = getFields().get(getOwnerField());
        String stagingValue = ownerField.getStageFieldValue();
        FieldDefaulter defaulter = ownerField.getFieldDefaulter();
        ModelTypeMapper mapper = ownerField.getModelTypeMapper();

        EventDomain eventDomain = (EventDomain) mapper.toModelObject(defaulter.defaultValue(stagingValue));

        String domainName = eventDomain.getName();

        FieldSynchronizer nameField = getFields().get(getNameField());
        // The name used in messages is the staged row text, not a value read from the predicate
        // object.
        String predName = (String) nameField.getStageFieldValue();

        SynchronizerAuditEvent sae = null;

        StringBuilder message = new StringBuilder();

        // verify that the predicate matches a unique name.
        if (!getPredicateService().isPredicateNameUnique(eventDomain, getPartner())) {
            message.append(String.format(NON_UNIQUE_PREDICATE_NAME, predName, domainName));
        }

        // a validation pattern is required if validate is true
        if (predicate.isValidateValues() && StringUtility.isEmptyString(predicate.getValidateRegularExpression())) {
            // A single space joins the messages; for example, a duplicate name plus a missing
            // pattern gives both sentences separated by one space.
            if (message.length() > 0) {
                message.append(" ");
            }

            message.append(String.format(PATTERN_REQUIRED, predName, domainName));
        }

        // validate the pattern if there is one
        try {
            // attempt to parse the validation expression
            String pattern = predicate.getValidateRegularExpression();
            // An empty pattern is skipped here, so when validation is on with no pattern only the
            // earlier message is reported and compilation is not attempted.
            if (!StringUtility.isEmptyString(pattern)) {
                Pattern.compile(predicate.getValidateRegularExpression());
            }
        } catch (PatternSyntaxException ex) {
            if (message.length() > 0) {
                message.append(" ");
            }
            message.append(String.format(INVALID_PATTERN, predicate.getValidateRegularExpression(), predName, domainName));
        }

        if (message.length() > 0) {
            sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.INVALID_VALUE, AlarmPointSyncStatusType.FAILURE);
            sae.setAuditMessage(message.toString());
        }

        return sae;
    }

    public String getOwnerField() {
        return ownerField;
    }

    public void setOwnerField(String ownerField) {
        this.ownerField = ownerField;
    }

    public DataSyncEventDomainPredicateServiceImpl getPredicateService() {
        return predicateService;
    }

    public void setPredicateService(DataSyncEventDomainPredicateServiceImpl predicateService) {
        this.predicateService = predicateService;
    }

    public String getNameField() {
        return nameField;
    }

    public void setNameField(String nameField) {
        this.nameField = nameField;
    }

}
