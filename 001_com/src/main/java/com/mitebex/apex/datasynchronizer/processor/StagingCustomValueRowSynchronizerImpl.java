package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.services.DataSyncCustomValueService;
import com.mitebex.apex.model.CustomField;
import com.mitebex.apex.model.Person;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Handles synchronizing data for a custom_value_staging table.
 */
public class StagingCustomValueRowSynchronizerImpl extends AbstractRowSynchronizer implements StagingCustomValueRowSynchronizer {

	private String externalKey;
	private Person targetPerson;
	private DataSyncCustomValueService dataSyncCustomValueService;
	
	//	CHECKSTYLE OFF ConstantName
	private static final String EXTERNAL_KEY_FIELD = "external_key";
	private static final String CUSTOM_USER_KEY_FIELD = "custom_user_key";
	private static final String FIELD_KEY_FIELD = "field_key";
	private static final String CUSTOM_VALUE_FILED = "custom_value";
	//		CHECKSTYLE ON ConstantName

	/**
	 * Writes the custom values of the given person to the staging table.
	 * {@inheritDoc}
	 * @param modelObject the loaded modelObject, expected to be a {@link Person}
	 */
	@Override
	public void processModelObject(Object modelObject) {
		setDataSyncCustomValueService((DataSyncCustomValueService) getDataSynchronizationService());
		Person targetPerson = getPersonObject(modelObject);
		// make sure the object is attached to the session.
		getDataSyncCustomValueService().attachObject(targetPerson);
		// bind the person to this synch.
		setTargetPerson(targetPerson);
		// get the external key.
		String externalKey = targetPerson.getExternalKey();
		if (externalKey == null || externalKey.length() == 0) {
			externalKey = getDataSynchronizationService().generateExternalKey(modelObject);
		}
		setExternalKey(externalKey);
		SynchronizerAuditEventFactory.setRowKey(getExternalKey()); // make sure we use the same row key

		JdbcTemplate jdbcTemplate = new JdbcTemplate(getStagingDataSource());

		// clear out the person's existing custom values
		jdbcTemplate.update(generateClearExistingStatements());

		// generate all the sql statements based on the new custom values.
		commitStatements(generateCustomValueSQL());
	}


	private Collection<String> generateCustomValueSQL() {
		Collection<String> statements = new ArrayList<String>();
		for (Long cfId : getDataSyncCustomValueService().getAllCustomFieldIDs()) {
			String customValue = targetPerson.getCustomValueForFieldId(cfId);
			if (customValue != null && customValue.length() > 0) {
				statements.add(generateInsertStatement(cfId, customValue));
			}
		}
		return statements;
	}

	/**
	 * Builds the insert statement for one custom value of the target person.
	 * @param cfId Id of the field to set the value
	 * @param customValue Value to set to the field
	 * @return the sql statement to insert or update a custom value.
	 */
	protected String generateInsertStatement(Long cfId, String customValue) {
		StringBuilder columnsBuilder = new StringBuilder(300);
		StringBuilder valuesBuilder = new StringBuilder(300);
		CustomField cf = getDataSyncCustomValueService().getCustomField(cfId);
		String personName = getTargetPerson().getTargetName();
		String customFieldName = cf.getName();
		StringBuilder userCustomValueKey = new StringBuilder(personName.length() + customFieldName.length() + 1);
		userCustomValueKey.append(personName);
		userCustomValueKey.append("-");
		userCustomValueKey.append(customFieldName);
		// external_key
		columnsBuilder.append(EXTERNAL_KEY_FIELD);
		String escapedUserCustomValueKey = StagingRowSynchronizerImpl.StagingSQLUtil.escapeSQL(userCustomValueKey.toString());
		valuesBuilder.append(StagingRowSynchronizerImpl.StagingSQLUtil.appendQuotes("'", escapedUserCustomValueKey));

		// custom_user_key.
		columnsBuilder.append(", ");
		columnsBuilder.append(CUSTOM_USER_KEY_FIELD);
		valuesBuilder.append(", ");
		String escapedExternalKey = StagingRowSynchronizerImpl.StagingSQLUtil.escapeSQL(getExternalKey());
		valuesBuilder.append(StagingRowSynchronizerImpl.StagingSQLUtil.appendQuotes("'", escapedExternalKey));

		// get field_key.
		String customFieldKey = cf.getExternalKey();
		if (customFieldKey == null || customFieldKey.length() == 0) {
			customFieldKey = getDataSynchronizationService().generateExternalKey(cf);
			cf.setExternalKey(customFieldKey);
			getDataSynchronizationService().saveOrUpdate(cf);
		}

		// field_key.
		columnsBuilder.append(", ");
		columnsBuilder.append(FIELD_KEY_FIELD);
		valuesBuilder.append(", ");
		String escapedCustomFieldKey = StagingRowSynchronizerImpl.StagingSQLUtil.escapeSQL(customFieldKey);
		valuesBuilder.append(StagingRowSynchronizerImpl.StagingSQLUtil.appendQuotes("'", escapedCustomFieldKey));

		// custom value field.
		columnsBuilder.append(", ");
		columnsBuilder.append(CUSTOM_VALUE_FILED);
		valuesBuilder.append(", ");
		String escapedCustomValue = StagingRowSynchronizerImpl.StagingSQLUtil.escapeSQL(customValue);
		valuesBuilder.append(StagingRowSynchronizerImpl.StagingSQLUtil.appendQuotes("'", escapedCustomValue));

		// action = 'E'.
		columnsBuilder.append(", ");
		columnsBuilder.append("alarmpoint_action");
		valuesBuilder.append(", 'E'");

		// last synch date.
		columnsBuilder.append(", ");
		columnsBuilder.append(RowSynchronizer.LAST_SYNC_DATE_FIELD);
		valuesBuilder.append(", ?");

		// create the insert statement.
		return StagingRowSynchronizerImpl.StagingSQLUtil.genericInsertStatement(getTableName(), columnsBuilder.toString(), valuesBuilder.toString());
	}

	/**
	 * Builds the statement removing the existing custom values of the target person.
	 * @return SQL to clear out the person's existing custom values
	 */
	protected String generateClearExistingStatements() {
		StringBuilder sb = new StringBuilder(100);
		sb.append("DELETE FROM ");
		sb.append(getTableName());
		sb.append(" WHERE ");
		sb.append(CUSTOM_USER_KEY_FIELD);
		sb.append(" like ");
		String escapedExternalKey = StagingRowSynchronizerImpl.StagingSQLUtil.escapeSQL(getExternalKey());
		sb.append(StagingRowSynchronizerImpl.StagingSQLUtil.appendQuotes("'", escapedExternalKey));
		return sb.toString();
	}

	/**
	 * Saves the statements to the datasource.
	 * @param statements the statements to use
	 */
	protected void commitStatements(Collection<String> statements) {
		JdbcTemplate jdbcTemplate = new JdbcTemplate(getStagingDataSource());
		for (String sql : statements) {
			jdbcTemplate.update(sql,
				new Object[]{getProcessTimestamp()},
				new int[]{Types.TIMESTAMP});
		}
	}

	/**
	 * Validates that we received a person model object.
	 * @param modelObject the model object to cast
	 * @return the {@link Person} to return
	 */
	private Person getPersonObject(Object modelObject) {
		if (modelObject instanceof Person) {
			return (Person) modelObject;
		}
		getAuditSyncService().saveOrUpdateAuditEvent(SynchronizerAuditEventFactory.getAuditEvent(
			AlarmPointSyncLevelType.ROW, AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE, AlarmPointSyncStatusType.FAILURE));
		StringBuilder error = new StringBuilder(100);
		error.append("Expected object ");
		error.append(Person.class);
		error.append(" but got ");
		error.append(modelObject.getClass());
		error.append(" instead.");
		throw new AlarmPointBadModelObjectException(error.toString());
	}

	/** {@inheritDoc} */
	@Override
	public String getExternalKey() {
		return externalKey;
	}

	/** Set the external key.
	 * @param externalKey New external key
	 */
	public void setExternalKey(String externalKey) {
		this.externalKey = externalKey;
	}

	/** {@inheritDoc} */
	@Override
	public Person getTargetPerson() {
		return targetPerson;
	}

	/** {@inheritDoc} */
	@Override
	public void setTargetPerson(Person targetPerson) {
		this.targetPerson = targetPerson;
	}

	/** {@inheritDoc} */
	@Override
	public DataSyncCustomValueService getDataSyncCustomValueService() {
		return dataSyncCustomValueService;
	}

	/** {@inheritDoc} */
	@Override
	public void setDataSyncCustomValueService(DataSyncCustomValueService dataSyncCustomValueService) {
		this.dataSyncCustomValueService = dataSyncCustomValueService;
	}

}
