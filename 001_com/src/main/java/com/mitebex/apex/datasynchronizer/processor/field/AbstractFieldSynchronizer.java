/*
 * Copies one staged column value onto one property of a model object by reflection, and reads that
 * property back as a string so it can be compared. A StagingFieldStrategy pulls the raw value out
 * of a ResultSet into stageFieldValue, and later decides in copyStagingToModel whether
 * setModelPropertyValue is called. Setting passes the value through the FieldDefaulter, the
 * ModelTypeMapper and the FieldValidators before invoking set<Property>, while getting tries
 * get<Property> and then is<Property>. Reflection failures are logged to the AuditSyncService as
 * field-level audit events and rethrown, mostly as AlarmPointMissingPropertyException.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointMissingPropertyException;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointProxyException;
import com.mitebex.apex.datasynchronizer.exceptions.DataSyncValidationFailedException;
import com.mitebex.apex.datasynchronizer.processor.field.validator.FieldValidator;
import com.mitebex.apex.datasynchronizer.reporting.ReportKeeper;
import com.mitebex.apex.datasynchronizer.services.AuditSyncService;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

public abstract class AbstractFieldSynchronizer extends AlarmPointObject
		implements FieldSynchronizer {

	//~ Instance fields ////////////////////////////////////////////////////////////////////////////////////////////////
	
	private String stageFieldName;
	private String modelPropertyName;
	/**
	 * Raw string taken from the staging row, before defaulting or type conversion.
	 */
	private String stageFieldValue;
	private StagingFieldStrategy stagingFieldStrategy;
	private ModelTypeMapper modelTypeMapper;
	private ReportKeeper reportKeeper;
	/**
	 * The object whose property is read and written by reflection.
	 */
	private Object modelObject;
	private FieldDefaulter fieldDefaulter;
	private AuditSyncService auditSyncService;
	/**
	 * Checked in list order by validateObjectValue; it must be set, since it is iterated without a
	 * null check.
	 */
	private List<FieldValidator> validators;
	private boolean enabled;
	private long orgId;

	/**
	 * Default constructor to enable the instances.
	 */
	public AbstractFieldSynchronizer()
	{
		// New instances start enabled.
		setEnabled( true );
	}

	public void extractStagingValue( ResultSet resultSet )
			throws SQLException
	{
		// The strategy stores its result back through setStageFieldValue on this instance;
		// AbstractStagingFieldStrategy, for example, reads the column named by getStageFieldName
		// as a string.
		getStagingFieldStrategy().extractStagingValue( resultSet, this );
	}

	public boolean isNew()
	{
		boolean isNew;
		Class<?>[] parameterClasses = {};
		try
		{
			// getMethod finds only a public no-argument isNew, inherited ones included; if there
			// is none, NoSuchMethodException lands in the catch below.
			Method isNewMethod = getModelObject().getClass().getMethod( "isNew", parameterClasses );
			Object result = isNewMethod.invoke( getModelObject() );
			// invoke boxes a primitive boolean return, so both boolean and Boolean results pass
			// this check.
			if ( result instanceof Boolean )
			{
				isNew = (Boolean)result;
			}
			else
			{
				SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent( AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.NO_IS_NEW,
						AlarmPointSyncStatusType.FAILURE );
				sae.setAuditMessage( "Model object 'isNew' method does not return boolean type." );
				getAuditSyncService().logErrorAuditEvent( sae );
				throw new AlarmPointBadModelObjectException( "Model object 'isNew' method does not return boolean type." );
			}
		}
		catch ( Exception ex )
		{
			// Any failure from lookup or invocation is audited with the exception's own message
			// and then wrapped.
			SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent( AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.NO_IS_NEW,
					AlarmPointSyncStatusType.FAILURE );
			sae.setAuditMessage( ex.getMessage() );
			getAuditSyncService().logErrorAuditEvent( sae, ex );
			throw new AlarmPointBadModelObjectException( "Model object does not have 'isNew' method.", ex );
		}
		return isNew;
	}

	public void setModelPropertyValue( final String value_p )
	{
		// getMethod matches parameter types exactly, so the setter must take precisely the
		// mapper's model class; a setter declared with a supertype or a primitive counterpart is
		// not found.
		Class<?>[] parameterClasses = {getModelTypeMapper().getModelClass()};
		String propertyName = getInitCapName( getModelPropertyName() );
		try
		{
			Method setPropertyMethod = getModelObject().getClass().getMethod( "set"+propertyName, parameterClasses );
			// Order matters: the defaulter fills a missing value first, the mapper then converts
			// the string, and validation runs before invoke so a rejected value never reaches the
			// model.
			Object objectValue = getModelTypeMapper().toModelObject( getFieldDefaulter().defaultValue( value_p ) );
			validateObjectValue( objectValue );
			setPropertyMethod.invoke( getModelObject(), objectValue );
		}
		catch( AlarmPointInvalidArgumentException exceptionToRethrow ) { throw exceptionToRethrow; }
		catch( DataSyncValidationFailedException exceptionToRethrow_p ) { throw exceptionToRethrow_p; }
		catch( InvocationTargetException ex ) {
			// invoke wraps whatever the setter threw; unwrapping lets a proxy failure keep its own
			// audit event and message.
			Throwable th = ex.getCause( );
			if( th instanceof AlarmPointProxyException ) {
				AlarmPointProxyException proxyEx = (AlarmPointProxyException) th;
				getAuditSyncService().logErrorAuditEvent( proxyEx.getAuditEvent(), ex );
				throw new AlarmPointInvalidArgumentException( proxyEx.getAuditEvent().getAuditMessage() );
			} else {
				// Errors are not Exceptions, so for those the wrapping InvocationTargetException
				// itself is passed on.
				if( th instanceof Exception ) {
					throw buildCannotProcessPropertyException( 
						this.getModelPropertyName(), this.modelObject.getClass( ).toString( ), PropertyDirection.SET, (Exception) th );
				} else {
					throw buildCannotProcessPropertyException( 
						this.getModelPropertyName(), this.modelObject.getClass( ).toString( ), PropertyDirection.SET, ex );
				}
			}
		}
		catch ( NoSuchMethodException ex )
		{
			throw buildNoMethodException( getModelPropertyName(), this.modelObject.getClass( ).toString( ), ex );
		}
		catch ( Exception ex )
		{
			throw buildCannotProcessPropertyException( getModelPropertyName(), this.modelObject.getClass( ).toString( ), PropertyDirection.SET, ex );
		}
	}

	public void validateObjectValue( final Object objectValue_p )
			throws AlarmPointInvalidArgumentException
	{
		// The first validator that returns an event stops the loop; a null return means the value
		// passed that validator.
		for ( FieldValidator fv : getValidators() )
		{
			SynchronizerAuditEvent validationEvent;
			validationEvent = fv.validate( getModelObject(), getModelPropertyName(), getModelTypeMapper().getModelClass(), objectValue_p, getOrgId() );
			if ( validationEvent != null )
			{
				// The failure is audited before the exception carries the same message upward.
				getAuditSyncService().logErrorAuditEvent( validationEvent );
				throw new DataSyncValidationFailedException( validationEvent.getAuditMessage() );
			}
		}
	}

	public String getModelPropertyValue()
	{
		String result;

		Class<?>[] parameterClasses = {};
		Object[] arguments = {};
		String propertyName = getInitCapName( getModelPropertyName() );
		// This local shadows the field of the same name.
		Object modelObject = getModelObject();
		try
		{
			try
			{
				Method getPropertyMethod = modelObject.getClass().getMethod(
						"get"+propertyName, parameterClasses );
				result = getModelTypeMapper().toStringValue( getPropertyMethod.invoke( modelObject, arguments ) );
			}
			catch ( NoSuchMethodException ex )
			{
				// Properties exposed as is<Name> are tried second, so for property active the
				// lookups are getActive and then isActive.
				Method getPropertyMethod = modelObject.getClass().getMethod(
						"is"+propertyName, parameterClasses );
				result = getModelTypeMapper().toStringValue( getPropertyMethod.invoke( modelObject, arguments ) );
			}
		}
		catch ( NoSuchMethodException ex )
		{
			// Reached only when neither getter exists.
			throw buildNoMethodException( getModelPropertyName(), modelObject.getClass().toString(), ex );
		}
		catch( AlarmPointBadModelObjectException exceptionToRethrow )
		{
			// Passed on unchanged rather than being wrapped by the general handler below.
			throw exceptionToRethrow;
		}
		catch ( Exception ex )
		{
			throw buildCannotProcessPropertyException(
					getModelPropertyName(), modelObject.getClass().toString(), PropertyDirection.GET, ex );
		}

		return result;
	}

	public boolean hasDbColumn()
	{
		return getStagingFieldStrategy().hasDbColumn();
	}

	public void setStageFieldName( String stageFieldName_p )
	{
		this.stageFieldName = stageFieldName_p;
	}

	public String getStageFieldName()
	{
		return this.stageFieldName;
	}

	public void setModelPropertyName( String modelPropertyName_p )
	{
		this.modelPropertyName = modelPropertyName_p;
	}

	public String getModelPropertyName()
	{
		return this.modelPropertyName;
	}

	public void setStageFieldValue( String stageFieldValue_p )
	{
		this.stageFieldValue = stageFieldValue_p;
	}

	public String getStageFieldValue()
	{
		return this.stageFieldValue;
	}

	public StagingFieldStrategy getStagingFieldStrategy()
	{
		return this.stagingFieldStrategy;
	}

	public void setStagingFieldStrategy( StagingFieldStrategy stagingFieldExtractor_p )
	{
		this.stagingFieldStrategy = stagingFieldExtractor_p;
	}

	public void copyStagingToModel()
	{
		// The factory holds these as shared static state, so setting them first lets audit events
		// built during the copy, such as those from AbstractModelTypeMapper.warnMapFailure, which
		// reads getFieldName, name the field and value being copied.
		SynchronizerAuditEventFactory.setFieldName( getStageFieldName() );
		SynchronizerAuditEventFactory.setFieldValue( getStageFieldValue() );

		// The strategy decides whether the value is written; AbstractStagingFieldStrategy skips
		// existing objects whose current value already matches the defaulted staged value.
		getStagingFieldStrategy().copyStagingToModel( this, getModelObject() );
	}

	protected String getInitCapName( String string_p )
	{
		// The regex . matches the first character, which is replaced by its upper-case form:
		// phoneNumber becomes PhoneNumber. An empty name throws StringIndexOutOfBoundsException
		// from substring.
		return string_p.replaceFirst( ".", string_p.substring( 0, 1 ).toUpperCase() );
	}

	public ModelTypeMapper getModelTypeMapper()
	{
		return this.modelTypeMapper;
	}

	public void setModelTypeMapper( ModelTypeMapper modelTypeMapper_p )
	{
		this.modelTypeMapper = modelTypeMapper_p;
	}

	public void setOrgId( long orgId_p )
	{
		this.orgId = orgId_p;
		// The mapper must be set before this, since the id is pushed to it too.
		getModelTypeMapper().setOrgId( orgId_p );
	}

	public long getOrgId()
	{
		return this.orgId;
	}

	public ReportKeeper getReportKeeper()
	{
		return this.reportKeeper;
	}

	public void setReportKeeper( ReportKeeper reportKeeper_p )
	{
		this.reportKeeper = reportKeeper_p;
	}

	public Object getModelObject()
	{
		return this.modelObject;
	}

	public void setModelObject( Object modelObject_p )
	{
		this.modelObject = modelObject_p;
	}

	public FieldDefaulter getFieldDefaulter()
	{
		return this.fieldDefaulter;
	}

	public void setFieldDefaulter( FieldDefaulter fieldDefaulter_p )
	{
		this.fieldDefaulter = fieldDefaulter_p;
	}

	public AuditSyncService getAuditSyncService()
	{
		return auditSyncService;
	}

	public void setAuditSyncService( final AuditSyncService auditSyncService_p )
	{
		this.auditSyncService = auditSyncService_p;
	}

	/**
	 * Logs a NO_PROPERTY failure event and returns, rather than throws, the exception so callers
	 * can throw it; the message reads like Could not find property: name for class: class ... ::
	 * followed by the cause's message.
	 */
	protected AlarmPointMissingPropertyException buildNoMethodException(
			final String propertyName_p, final String className_p, final Exception ex_p )
	{
		final StringBuilder sb = new StringBuilder( );
		sb.append( "Could not find property: " );
		sb.append( propertyName_p );
		sb.append( " for class: " );
		sb.append( className_p );
		sb.append( " :: " );
		sb.append( ex_p.getMessage( ) );

		SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent( AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.NO_PROPERTY,
				AlarmPointSyncStatusType.FAILURE );
		sae.setAuditMessage( sb.toString() );
		getAuditSyncService().logErrorAuditEvent( sae, ex_p );

		return new AlarmPointMissingPropertyException( sb.toString( ), ex_p );
	}

	/**
	 * Works like buildNoMethodException but records INVALID_VALUE and splices in the direction's
	 * verb, giving messages such as Could not set property: name for class: ...
	 */
	protected AlarmPointMissingPropertyException buildCannotProcessPropertyException(
			final String propertyName_p, final String className_p,
			final PropertyDirection propertyDirection_p, final Exception ex_p )
	{
		final StringBuilder sb = new StringBuilder( );
		sb.append( "Could not " );
		sb.append( propertyDirection_p.toString( ) );
		sb.append( " property: " );
		sb.append( propertyName_p );
		sb.append( " for class: " );
		sb.append( className_p );
		sb.append( " :: " );
		sb.append( ex_p.getMessage( ) );

		SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent( AlarmPointSyncLevelType.FIELD, AlarmPointSyncAuditEventType.INVALID_VALUE,
				AlarmPointSyncStatusType.FAILURE );
		sae.setAuditMessage( sb.toString() );

		getAuditSyncService().logErrorAuditEvent( sae, ex_p );

		return new AlarmPointMissingPropertyException( sb.toString( ) , ex_p );
	}

	/**
	 * Each constant overrides toString to give the verb used in failure messages, so the
	 * enum-level toString returning an empty string is never the one used by SET or GET.
	 */
	protected enum PropertyDirection
	{
		SET
		{
			@Override
			public String toString( )
			{
				return "set";
			}
		},
		GET
		{
			@Override
			public String toString( )
			{
				return "get";
			}
		}
		;

		@Override
		public String toString( )
		{
			return "";
		}
	}

	public List<FieldValidator> getValidators()
	{
		return this.validators;
	}

	public void setValidators( final List<FieldValidator> validators_p )
	{
		this.validators = validators_p;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}
