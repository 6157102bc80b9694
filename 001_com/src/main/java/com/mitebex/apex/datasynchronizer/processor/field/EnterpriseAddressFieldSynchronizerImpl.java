/*
 * Applies the same reflective get and set as AbstractFieldSynchronizer, but against the Address of
 * a Site model object rather than the model object itself. getAddressFromSite resolves that target
 * on each call, so a model object that is not a Site stops both directions before any reflection
 * happens.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointBadModelObjectException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.location.Address;
import com.mitebex.apex.model.location.Site;

import java.lang.reflect.Method;

/**
 * Provides the ability to copy an address field in Enterprise from a staging field to
 * our model Site object.
 *
 */
public class EnterpriseAddressFieldSynchronizerImpl extends AbstractFieldSynchronizer {

	public void setModelPropertyValue( String value_p )
	{
		Class<?>[] parameterClasses = {getModelTypeMapper().getModelClass()};
		String propertyName = getInitCapName( getModelPropertyName() );
		Address address = getAddressFromSite();
		try
		{
			Method setPropertyMethod = address.getClass().getMethod("set"+propertyName, parameterClasses );
			// Same steps as the base class: default, convert, validate, then invoke the setter on
			// the address.
			Object objectValue = getModelTypeMapper().toModelObject( getFieldDefaulter().defaultValue( value_p ) );
			validateObjectValue( objectValue );
			setPropertyMethod.invoke( address, objectValue );			
		}
		catch( AlarmPointInvalidArgumentException exceptionToRethrow_p ) { throw exceptionToRethrow_p; }
		catch ( NoSuchMethodException ex )
		{
			throw buildNoMethodException( getModelPropertyName(), address.getClass().toString(), ex );
		}
		catch ( Exception ex )
		{
			throw buildCannotProcessPropertyException( getModelPropertyName(), address.getClass().toString(), PropertyDirection.SET, ex );
		}
	}
	
	public String getModelPropertyValue()
	{
		String result;
		
		Class<?>[] parameterClasses = {};
		Object[] arguments = {};
		String propertyName = getInitCapName( getModelPropertyName() );
		Address address = getAddressFromSite();
		try
		{
			try
			{
				Method getPropertyMethod = address.getClass().getMethod( "get"+propertyName, parameterClasses );
				result = getModelTypeMapper().toStringValue( getPropertyMethod.invoke( address, arguments ) );
			}
			catch ( NoSuchMethodException ex )
			{
				Method getPropertyMethod = address.getClass().getMethod( "is"+propertyName, parameterClasses );
				// Unlike the get branch, the is<Name> result becomes a string through toString
				// rather than the mapper, so a Boolean true yields true.
				result = getPropertyMethod.invoke( address, arguments ).toString();
			}
		}
		catch ( NoSuchMethodException ex )
		{
			throw buildNoMethodException( getModelPropertyName(), address.getClass().toString(), ex );
		} 
		catch ( Exception ex )
		{
			throw buildCannotProcessPropertyException( getModelPropertyName(), address.getClass().toString(), PropertyDirection.GET, ex );
		}
		
		return result;
	}
	
	/**
	 * Resolves the object that reflection works on; called once per get or set.
	 */
	private Address getAddressFromSite()
	{
		if ( getModelObject() instanceof Site )
		{
			Site site = (Site)getModelObject();
			Address address = site.getAddress();
			// A site with no address gets a new empty Address, so reads see its initial property
			// values instead of failing.
			if ( address == null )
			{
				address = new Address();
			}
			return address;
		}
		else
		{
			// The audit event is logged at ROW level with no message set; the exception that
			// follows names both the actual class and the expected Site class.
			getAuditSyncService().logErrorAuditEvent(
					SynchronizerAuditEventFactory.getAuditEvent(
						AlarmPointSyncLevelType.ROW,
						AlarmPointSyncAuditEventType.BAD_OBJECT_TYPE,
						AlarmPointSyncStatusType.FAILURE
			));
			throw new AlarmPointBadModelObjectException( "Wrong class of object received for processing: " + 
					getModelObject().getClass().toString() + " when expecting: " + Site.class.toString() );
		}
	}
}
