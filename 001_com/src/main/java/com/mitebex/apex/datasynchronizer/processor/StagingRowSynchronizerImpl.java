package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.processor.field.EnterpriseCollectionFieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.EnterpriseJoinedTableFieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.processor.field.ModelReferenceKeyTypeMapper;
import com.mitebex.apex.datasynchronizer.services.DataSynchronizationService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementCreator;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SqlParameterValue;

/**
 * This class synchronizes rows when exporting Data.
 * 
 * 
 */
public class StagingRowSynchronizerImpl extends AbstractRowSynchronizer implements StagingRowSynchronizer
{

    private Object modelObject;
    private String externalKey;
    /**
     * Values for the placeholders of the statement most recently generated, in placeholder order;
     * each generate method clears it first and commitInsertorUpdate or processCollectionFields
     * drains it, so generating and executing must alternate.
     */
    private final List<SqlParameterValue> statementArguments = new ArrayList<SqlParameterValue>();

    /**
     * Records a string value bound to the next placeholder of the statement being generated.
     * 
     * @param value the value to bind
     */
    private void addStatementArgument(String value)
    {
        statementArguments.add(new SqlParameterValue(Types.VARCHAR, value));
    }

    /**
     * Returns the values recorded for the last generated statement and resets the list.
     * 
     * @return the values in placeholder order
     */
    private Object[] takeStatementArguments()
    {
        // Draining here means a second call returns an empty array, so each generated statement's
        // arguments can be taken only once.
        Object[] args = statementArguments.toArray();
        statementArguments.clear();
        return args;
    }

    /**
     * Attaches the model object to the synchronization service and makes it the current model object.
     * 
     * @param modelObject is the domain model object to process.
     */
    protected void attachAndInitModelObject(Object modelObject)
    {
        getDataSynchronizationService().attachObject(modelObject);
        this.setModelObject(modelObject);
    }

    /**
     * Gets the externalKey for staging.
     * 
     * @return 'external_key'
     */
    protected String getExternalKeyFieldName()
    {
        return "external_key";
    }

    /**
     * Retrieves the external key using the fieldSynchronizer.
     * 
     * @return the external key of the object
     */
    protected String retrieveExternalKey()
    {
        FieldSynchronizer externalKeyField = getFieldSynchronizers().get(getExternalKeyFieldName());
        externalKeyField.setModelObject(this.getModelObject());
        // Also cached in the field so throwCannotSaveException can report the key even before
        // setExternalKey runs.
        externalKey = this.ensureExternalKey(externalKeyField);
        return externalKey;
    }

    /**
     * ensure that an Alarmpoint external key is set on the object
     * 
     * @param externalKeyField is the key to set
     * 
     * @return the external key.
     */
    protected String ensureExternalKey(FieldSynchronizer externalKeyField)
    {
        String externalKey = externalKeyField.getModelPropertyValue();
        if (externalKey == null || externalKey.length() == 0)
        {
            // A missing or empty key is generated and written back onto the model object at once,
            // so the staging row and the model share it before anything is committed.
            externalKey = this.getDataSynchronizationService().generateExternalKey(this.getModelObject());
            this.getDataSynchronizationService().setExternalKey(this.getModelObject(), externalKey);

        }
        return externalKey;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processModelObject(Object modelObject)
    {

        // Order matters: the model object must be attached before the key is read, the key must
        // exist before the staging lookup, and the insert or update must run before collection
        // rows that reference it.
        this.attachAndInitModelObject(modelObject);

        String externalKey = this.retrieveExternalKey();

        boolean existsInStaging = this.checkExistance(externalKey);

        this.setExternalKey(externalKey);

        SynchronizerAuditEventFactory.setRowKey(this.getExternalKey());

        // determine if externally own or not
        Boolean isExternallyOwned = getDataSynchronizationService().getExternallyOwned(this.getModelObject());
        // A null ownership flag is treated as not externally owned.
        this.setIsExternallyOwned((isExternallyOwned == null ? false : isExternallyOwned.booleanValue()));

        //separate the field synchronizers
        Collection<FieldSynchronizer> fieldSynchronizers = this.getFieldSynchronizers().values();

        Collection<FieldSynchronizer> nonCollectionFS;
        Collection<EnterpriseCollectionFieldSynchronizer> collectionFS;
        nonCollectionFS = new ArrayList<FieldSynchronizer>();
        collectionFS = new ArrayList<EnterpriseCollectionFieldSynchronizer>();

        for (FieldSynchronizer fs : fieldSynchronizers)
        {
            // Collection fields go to join tables rather than to a column of the parent row, so
            // they are kept out of the parent insert.
            if (fs instanceof EnterpriseCollectionFieldSynchronizer)
            {
                collectionFS.add((EnterpriseCollectionFieldSynchronizer) fs);
            } else
            {
                nonCollectionFS.add(fs);
            }
        }

        //if row is in staging we only saveupdate, otherwise we must insert
        String stmt;
        // The update path rebuilds its own field list from all synchronizers and skips collection
        // fields itself, so only the insert path uses nonCollectionFS.
        if (existsInStaging)
        {
            stmt = this.generateUpdateStatement(externalKey);
        } else
        {
            stmt = this.generateInsertStatement(this.getTableName(), this.getModelObject(), nonCollectionFS);
        }

        // Consumes the arguments collected by whichever generate method ran just above; nothing
        // may generate another statement in between.
        this.commitInsertorUpdate(stmt);

        this.processCollectionFields(externalKey, collectionFS);

        // Runs last so the model is only marked as synchronized after its staging rows were
        // written.
        this.commitModelChanges(externalKey);
    }

    /**
     * Insert into the staging database the join table field synchronizers.
     * 
     * @param externalKey parent external key
     * @param collectionFields list of collection field syncs to process
     */
    protected void processCollectionFields(String externalKey, Collection<EnterpriseCollectionFieldSynchronizer> collectionFields)
    {
        for (EnterpriseCollectionFieldSynchronizer efs : collectionFields)
        {

            EnterpriseJoinedTableSynchronizerImpl ejts = efs.getJoinedTableSynchronizer();
            EnterpriseJoinedTableRowSynchronizer ejtrs = (EnterpriseJoinedTableRowSynchronizer) ejts.getRowSynchronizer();

            Collection<Object> modelCollection = efs.getModelCollection(this.getModelObject());

            //if the enterprise object is empty, or has no elements, skip
            if ((modelCollection == null) || (modelCollection.size() < 1))
            {
                continue;
            }

            //statements executed in order
            List<String> sqlStatements = new ArrayList<String>(modelCollection.size() + 1);
            List<Object[]> sqlArguments = new ArrayList<Object[]>(modelCollection.size() + 1);

            //delete from the staging table all entries linked to this parent object;
            //otherwise we have to track model objects and attempt to delete
            StringBuilder removeStatement = new StringBuilder(100);
            removeStatement.append("DELETE FROM ");
            removeStatement.append(ejts.getStagingTableName());
            removeStatement.append(" WHERE ");
            removeStatement.append(ejts.getParentLinkField());
            removeStatement.append(" = ?");
            sqlStatements.add(removeStatement.toString());
            sqlArguments.add(new Object[] {new SqlParameterValue(Types.VARCHAR, this.getExternalKey()) });

            //cycle through each collection element which as a staging object insert for it to the batch
            for (Object collectionEntity : modelCollection)
            {
                String stmt = generateJTInsertStatement(
                        ejts.getParentLinkField(),
                        this.getExternalKey(),
                        ejts.getStagingTableName(),
                        collectionEntity,
                        ejtrs.getJoinedTableFieldSynchronizers().values());

                sqlStatements.add(stmt);
                // Taken right after each generateJTInsertStatement call because the next call
                // clears the shared argument list.
                sqlArguments.add(takeStatementArguments());
            }

            //execute all the statements (delete/insert)
            JdbcTemplate jdbcTemplate = new JdbcTemplate(this.getStagingDataSource());
            // Statements run one by one through the template with no shared transaction shown
            // here, so a failing insert can leave the delete already applied.
            for (int i = 0; i < sqlStatements.size(); i++)
            {
                jdbcTemplate.update(sqlStatements.get(i), sqlArguments.get(i));
            }
        }

    }

    /**
     * Store the model changes with the external key and other information.
     * 
     * @param externalKey the key of the object
     */
    protected void commitModelChanges(String externalKey)
    {
        DataSynchronizationService ds = this.getDataSynchronizationService();
        ds.setExternalKey(this.getModelObject(), externalKey);
        ds.setExternallyOwned(this.getModelObject(), this.getIsExternallyOwned());
        // Uses the field directly, which is the same object getModelObject returns.
        ds.setLastSyncDate(modelObject, this.getProcessTimestamp());
        this.saveModelObject();
    }

    /**
     * If the rows have been updated for each table then persist the model object.
     * 
     */
    protected void saveModelObject()
    {
        try
        {
            this.getDataSynchronizationService().saveOrUpdate(this.getModelObject());
        } catch (Exception e)
        {
            throwCannotSaveException(e);
        }
    }

    /**
     * Builds an error message from the exception and throws it as a bad model object exception.
     * 
     * @param e the original exception.
     */
    protected void throwCannotSaveException(Exception e)
    {

        StringBuilder sb = new StringBuilder();
        sb.append("Failed to process model object with external key '");
        // May be null if the failure happens before a key was retrieved.
        sb.append(externalKey);
        sb.append("' in Organization ");
        sb.append(this.getOrgId());
        sb.append(this.getAuditSyncService().processHibernateException(e));

        throw new AlarmPointBadModelObjectException(sb.toString(), e);
    }

    /**
     * Determines if a key is already present in the staging table. Save/update would occur if present, SQL insert if not.
     * 
     * @param externalKey is the key to check
     * @return true if the staging table contains a row with the key.
     */
    protected boolean checkExistance(final String externalKey)
    {
        JdbcTemplate jdbcTemplate = new JdbcTemplate(this.getStagingDataSource());
        List<Object> result = jdbcTemplate.query(
                new PreparedStatementCreator()
                {
                    @Override
                    public PreparedStatement createPreparedStatement(Connection conn)
                            throws SQLException
                    {
                        //goal is to get just the proper field for comparision
                        PreparedStatement preparedStatement = conn.prepareStatement(queryStagingSQL());
                        // Only presence matters, so a single row is enough.
                        preparedStatement.setFetchSize(1);
                        preparedStatement.setString(1, externalKey);
                        return preparedStatement;
                    }
                },
                new RowMapper<Object>()
                {
                    @Override
                    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
                    {
                        // only the number of rows matters, not their content
                        ArrayList<Object> results = new ArrayList<Object>(1);
                        // Any non-null value works; each matching row just adds one entry to the
                        // result list.
                        results.add("");
                        return results;
                    }
                });

        // populated result indicates row exists
        return result.size() > 0;
    }

    /**
     * Builds a SQL select statement to determine of a row exists in the staging table.
     * 
     * @return a SQL select statement
     */
    protected String queryStagingSQL()
    {
        StringBuilder sb = new StringBuilder(200);
        sb.append("SELECT ");
        sb.append(this.getExternalKeyFieldName());
        sb.append(" FROM ");
        sb.append(this.getTableName());
        sb.append(" WHERE ");
        sb.append(this.getExternalKeyFieldName());
        sb.append(" = ?");
        return sb.toString();
    }

    /**
     * Executes the insert/update statement.
     * 
     * @param insertStatement is to be executed
     */
    protected void commitInsertorUpdate(String insertStatement)
    {
        //execute the statement (sql insert/update)
        JdbcTemplate jdbcTemplate = new JdbcTemplate(this.getStagingDataSource());
        Object[] fieldArguments = takeStatementArguments();
        // The timestamp always binds the first placeholder because both the insert and the update
        // put last_sync_date first; field values follow, e.g. 2 field values give 3 arguments.
        Object[] args = new Object[fieldArguments.length + 1];
        args[0] = new SqlParameterValue(java.sql.Types.TIMESTAMP, this.getProcessTimestamp());
        System.arraycopy(fieldArguments, 0, args, 1, fieldArguments.length);
        jdbcTemplate.update(insertStatement, args);
    }

    /**
     * Generates the SQL Insert statement for a small, manageable number of fields that are simple one to one staging row mappings.
     * 
     * @param tableName is the table name to insert into.
     * @param modelObject is the domain object.
     * @param fieldSynchronizers is a collection of field synchronizers to generate a sql string.
     * 
     * @return a SQL string valid for staging.
     */
    protected String generateInsertStatement(
            String tableName,
            Object modelObject,
            Collection<FieldSynchronizer> fieldSynchronizers)
    {

        StringBuilder columnsBuilder = new StringBuilder(300);
        StringBuilder valuesBuilder = new StringBuilder(300);

        statementArguments.clear();

        // Must stay the first column so it matches the timestamp prepended in
        // commitInsertorUpdate.
        columnsBuilder.append("last_sync_date");
        valuesBuilder.append("?");

        for (FieldSynchronizer fs : fieldSynchronizers)
        {
            fs.setModelObject(modelObject);

            String fieldName = fs.getStageFieldName();
            SynchronizerAuditEventFactory.setFieldName(fieldName);
            //retrieve and validate the model object value
            String modelValue = getModelValue(fs);

            // Null values are left out of the insert, so the column takes its table default.
            if (modelValue != null)
            {
                columnsBuilder.append(", ");
                valuesBuilder.append(", ");

                columnsBuilder.append(fieldName);

                valuesBuilder.append("?");
                addStatementArgument(modelValue);
            }
        }

        columnsBuilder.append(", ");
        columnsBuilder.append("is_externally_owned");
        if (this.getIsExternallyOwned())
        {
            // Ownership and action are written as literals, not placeholders, so they add no
            // statement arguments.
            valuesBuilder.append(", 'Y'");
        } else
        {
            valuesBuilder.append(", 'N'");
        }

        columnsBuilder.append(", ");
        columnsBuilder.append("alarmpoint_action");
        valuesBuilder.append(", 'E'");

        return StagingSQLUtil.genericInsertStatement(tableName, columnsBuilder.toString(), valuesBuilder.toString());
    }

    /**
     * Generates SQL insert string for staged join tables based on the joined table fieldsyncs.
     * 
     * @param parentKeyFieldName not model field but the staging field of the parent external key
     * @param parentKey is the staging field parent link key
     * @param tableName is the staging table name to insert into
     * @param modelObject is the collection element to insert
     * @param fieldSyncs is the collection of joined table field sync objects to convert into a sql string.
     * @return valid SQL insert statement
     */
    protected String generateJTInsertStatement(
            String parentKeyFieldName,
            String parentKey,
            String tableName,
            Object modelObject,
            Collection<EnterpriseJoinedTableFieldSynchronizer> fieldSyncs)
    {
        StringBuilder columnsBuilder = new StringBuilder(100);
        StringBuilder valuesBuilder = new StringBuilder(100);

        statementArguments.clear();

        //parent link info
        columnsBuilder.append(parentKeyFieldName);
        // The parent key always binds the first placeholder of a join-table insert.
        valuesBuilder.append("?");
        addStatementArgument(parentKey);

        //rather simple string construct since its only external key + column info
        for (EnterpriseJoinedTableFieldSynchronizer fs : fieldSyncs)
        {
            fs.setModelObject(modelObject);
            
            String fieldName = fs.getStageFieldName();
            SynchronizerAuditEventFactory.setFieldName(fieldName);

            String modelValue = fs.getModelTypeMapper().toStringValue(modelObject);

            //if the value is null but its external key value the key will be created and added to the object
            if (modelValue == null && fs.getModelTypeMapper() instanceof ModelReferenceKeyTypeMapper)
            {
                ModelReferenceKeyTypeMapper mapper = (ModelReferenceKeyTypeMapper) fs.getModelTypeMapper();
                DataSynchronizationService mappedService = (DataSynchronizationService) mapper.getDataSynchronizationService();
                modelValue = mappedService.generateExternalKey(modelObject);
                mappedService.setExternalKey(modelObject, modelValue);
            }

            if (modelValue != null)
            {
                columnsBuilder.append(", ");
                valuesBuilder.append(", ");

                columnsBuilder.append(fieldName);

                valuesBuilder.append("?");
                addStatementArgument(modelValue);
            }
        }

        return StagingSQLUtil.genericInsertStatement(tableName, columnsBuilder.toString(), valuesBuilder.toString());
    }

    /**
     * Generates a SQL update String for staging.
     * 
     * @param externalKey is the object external key (exists in table already)
     * @return a vialbe SQL update statement
     */
    protected String generateUpdateStatement(String externalKey)
    {

        StringBuilder updateStatementBuilder = new StringBuilder(600);

        statementArguments.clear();

        updateStatementBuilder.append("UPDATE ");
        updateStatementBuilder.append(this.getTableName());
        updateStatementBuilder.append(" SET ");

        updateStatementBuilder.append("LAST_SYNC_DATE");
        // Must stay the first placeholder so it matches the timestamp prepended in
        // commitInsertorUpdate.
        updateStatementBuilder.append("= ?");

        String modelValue;
        String fieldName;

        // Starts true because LAST_SYNC_DATE is already written, so every field needs a leading
        // comma.
        boolean addComma = true;

        for (FieldSynchronizer fs : this.getFieldSynchronizers().values())
        {
            if (fs instanceof EnterpriseCollectionFieldSynchronizer)
            {
                continue; // Don't include collection mappings in update, note there is an ExternalKey in the Joined Table though
            }

            fs.setModelObject(this.getModelObject());

            // Read and validated before the external-key check, so the key field is still
            // validated even though it is not updated.
            modelValue = getModelValue(fs);

            fieldName = fs.getStageFieldName();

            SynchronizerAuditEventFactory.setFieldName(fieldName);

            if (fieldName.equals(this.getExternalKeyFieldName()))
            {
                continue; // Never include ExternalKey in update
            }

            if (addComma)
            {
                updateStatementBuilder.append(", ");

            } else
            {
                addComma = true;
            }

            updateStatementBuilder.append(fieldName);
            updateStatementBuilder.append(" = ");
            if (modelValue != null)
            {
                updateStatementBuilder.append("?");
                addStatementArgument(modelValue);
            } else
            {
                // Unlike the insert, a null value here actively clears the column.
                updateStatementBuilder.append("null");
            }
        }

        updateStatementBuilder.append(", ");
        updateStatementBuilder.append("alarmpoint_action");
        updateStatementBuilder.append("='E'");

        updateStatementBuilder.append(", ");
        updateStatementBuilder.append("is_externally_owned");
        if (this.getIsExternallyOwned())
        {
            updateStatementBuilder.append("='Y'");
        } else
        {
            updateStatementBuilder.append("='N'");
        }

        updateStatementBuilder.append(" WHERE ");

        updateStatementBuilder.append(this.getExternalKeyFieldName());
        updateStatementBuilder.append(" = ?");
        // The key is the last argument, matching the final placeholder of the WHERE clause.
        addStatementArgument(externalKey);

        return updateStatementBuilder.toString();
    }

    /**
     * @return the modelObject
     */
    public Object getModelObject()
    {
        return modelObject;
    }

    /**
     * @param modelObject the modelObject to set
     */
    public void setModelObject(Object modelObject)
    {
        this.modelObject = modelObject;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String getExternalKey()
    {
        return externalKey;
    }

    /**
     * @param externalKey the externalKey to set
     */
    public void setExternalKey(String externalKey)
    {
        this.externalKey = externalKey;
    }

    /**
     * Static util/convenience methods for manipulating String data for staging databases.
     * 
     * 
     * 
     */
    public static class StagingSQLUtil
    {
        /**
         * Append quotes around a string.
         * 
         * @param quote is the quoting mark
         * @param content is the item to quote
         * @return a quoted string
         */
        public static String appendQuotes(String quote, Object content)
        {
            StringBuilder sb = new StringBuilder(100);

            sb.append(quote);
            sb.append(content.toString());
            sb.append(quote);
            return sb.toString();
        }

        /**
         * Escapes a string that contains special characters that the database cannot process directly.
         * 
         * @param sql string possibly containing special chars
         * @return a sql string valid for staging
         */
        public static String escapeSQL(String sql)
        {
            String escaped = sql;
            // Only single quotes are doubled; no other character is altered.
            escaped = escaped.replace("'", "''"); // Only need to escape single quotes
            return escaped;
        }

        /**
         * Builds a simple insert string for a table.
         * 
         * @param tableName is the name of the table to insert into
         * @param columnList is a comma-delimited list of the column fields
         * @param valuesList is a comma-delimited string of values to use
         * 
         * @return a SQL INSERT statement
         */
        public static String genericInsertStatement(String tableName, String columnList, String valuesList)
        {
            StringBuilder insertStatementBuilder = new StringBuilder(250);
            insertStatementBuilder.append("INSERT INTO ");
            insertStatementBuilder.append(tableName);
            insertStatementBuilder.append(" (");
            insertStatementBuilder.append(columnList);
            insertStatementBuilder.append(")");
            insertStatementBuilder.append(" VALUES (");
            insertStatementBuilder.append(valuesList);
            insertStatementBuilder.append(")");
            return insertStatementBuilder.toString();
        }
    }

    /**
     * returns the model object string value and also validates the value.
     * 
     * @param fs the field synchronizer to read the value from
     * @return the modelvalue (unformatted string version)
     */
    protected String getModelValue(FieldSynchronizer fs)
    {
        // Set before reading so the audit context holds a value even if reading the property
        // throws.
        SynchronizerAuditEventFactory.setFieldValue("{empty}");
        SynchronizerAuditEventFactory.setFieldName(fs.getStageFieldName());

        String modelValue = fs.getModelPropertyValue();

        SynchronizerAuditEventFactory.setFieldValue((modelValue == null ? "{empty}" : modelValue));

        Object object = fs.getModelTypeMapper().toModelObject(modelValue);
        // Converting the string back to the model type validates it; an invalid value throws and
        // aborts this row before any SQL is built.
        fs.validateObjectValue(object);

        return modelValue;
    }

}
