package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointMissingPropertyException;
import com.mitebex.apex.datasynchronizer.processor.EnterpriseJoinedTableSynchronizerImpl;
import com.mitebex.apex.datasynchronizer.services.DataSynchronizationService;
import com.mitebex.apex.model.SynchronizableModelObject;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Synchronizes a collection-valued model property by letting a joined table synchronizer fill a
 * fresh collection, then merging it into the model's live collection.
 */
public class EnterpriseCollectionFieldSynchronizerImpl extends AbstractFieldSynchronizer implements
        EnterpriseCollectionFieldSynchronizer {

	private EnterpriseJoinedTableSynchronizerImpl joinedTableSynchronizer;
	private DataSynchronizationService dataSynchronizationService;

	private long orgId;
	/**
	 * Shared empty arrays for reflective no-argument getter lookup and invocation, so no new
	 * arrays are allocated per call.
	 */
	private static final Class<?> [] parameterClasses = new Class[0];
	private static final Object [] arguments = new Object[0];

    @Override
    public void copyStagingToModel() {
		SynchronizerAuditEventFactory.setFieldName(getStageFieldName());
		SynchronizerAuditEventFactory.setFieldValue(getStageFieldValue());

		EnterpriseJoinedTableSynchronizerImpl tsync = getJoinedTableSynchronizer();
		SynchronizableModelObject modelObject = (SynchronizableModelObject)getModelObject();

		//Instantiate a new collection
		try {
			// The mapped model class must be a concrete collection type with a public no-argument
			// constructor, or the row fails through throwInstantiationException.
			Object collectionObject = getModelTypeMapper().getModelClass().newInstance();

			// The joined synchronizer needs the parent key, service and target collection set
			// before process() is called, since process() fills collectionObject.
			tsync.setParentKey(modelObject.getExternalKey());
			tsync.setDataSynchronizationService(getDataSynchronizationService());
			tsync.setCollectionObject(collectionObject);
			tsync.process();

			Collection<Object> property = getModelCollection(modelObject);
			//noinspection unchecked
			Collection<Object> stagingCollection = (Collection<Object>) collectionObject;
			// Retain then add replaces the contents in place, so the model keeps the same
			// collection instance. With model {a,b,c} and staging {b,d}, the result is {b,d}.
			property.retainAll(stagingCollection);
			property.addAll(stagingCollection);
		} catch (InstantiationException | IllegalAccessException ex) {
			throwInstantiationException(modelObject, ex);
		}
    }

	@Override
	public Collection<Object> getModelCollection(Object modelObject) {
		try {
			String propertyName = getInitCapName(getModelPropertyName());
			Method propertyGetter = modelObject.getClass().getMethod("get"+propertyName, parameterClasses);
	    	@SuppressWarnings("unchecked")
			Collection<Object> property =  (Collection<Object>) propertyGetter.invoke(modelObject, arguments);
	    	return property;
		} catch (IllegalAccessException ex) {
			throwInstantiationException(modelObject, ex);
		} catch (InvocationTargetException ex) {
			throw buildCannotProcessPropertyException(getModelPropertyName(), modelObject.getClass().toString(),
					   									    PropertyDirection.GET, ex);
		} catch (NoSuchMethodException ex) {
			throw buildNoMethodException(getModelPropertyName(), modelObject.getClass().toString(), ex);
		}
		// Only reached if throwInstantiationException returns without throwing, which the shown
		// version never does.
		return new ArrayList<>(1);
	}

	@Override
	public long getOrgId() {
		return orgId;
	}

	@Override
	public void setOrgId(long orgId) {
		this.orgId = orgId;
		// The joined synchronizer and the type mapper must already be set, because the org id is
		// pushed down to both.
		getJoinedTableSynchronizer().setOrgId(orgId);
		getModelTypeMapper().setOrgId(orgId);
	}

	@Override
	public void extractStagingValue(ResultSet resultSet) {
		// Currently there is no direct correspondence between a collection field and a column in a result set.
	}

	//This method should only be used to determine if an Exception thrown in extractStagingValue should cause the row to fail
	//Since extractStagingValue is not implemented here, we just return false to ensure it doesn't throw an exception
	@Override
	public boolean hasDbColumn() {
		return false;
	}
	/**
	 * Logs an audit event for the failure, then always throws, so callers never continue past it.
	 */
	private void throwInstantiationException(Object modelObject, Exception ex) {
		StringBuilder sb = new StringBuilder();
		sb.append("Could not instantiate collection for: ");
		sb.append(getModelPropertyName());
		sb.append(" with class: ");
		sb.append(modelObject.getClass().toString());
		sb.append(" :: ");
		sb.append(ex.getMessage());

		SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(
														AlarmPointSyncLevelType.FIELD,
														AlarmPointSyncAuditEventType.INSTANTIATE_COLLECTION_FIELD_FAILED,
														AlarmPointSyncStatusType.FAILURE);
		sae.setAuditMessage(sb.toString());
		getAuditSyncService().logErrorAuditEvent(sae, ex);
		throw new AlarmPointMissingPropertyException(sb.toString(), ex);
	}

	/**
	 * The joinedTableSynchronizer uses a concrete synchronizer object to help copy the staging
	 * fields back into the model.
	 * @return The concrete synchronizer we're using.
	 */
	@Override
	public EnterpriseJoinedTableSynchronizerImpl getJoinedTableSynchronizer() {
		return joinedTableSynchronizer;
	}

	/**
	 * The joinedTableSynchronizer uses a concrete synchronizer object to help copy the staging
	 * fields back into the model.
	 * @param joinedTableSynchronizer The concrete synchronizer we're using.
	 */
	@Override
	public void setJoinedTableSynchronizer(EnterpriseJoinedTableSynchronizerImpl joinedTableSynchronizer) {
		this.joinedTableSynchronizer = joinedTableSynchronizer;
	}

	/**
	 * Used to obtain access to the model objects that we're manipulating.
	 * @return The data synchronization service required to manipulate the model objects.
	 */
    @Override
	public DataSynchronizationService getDataSynchronizationService() {
		return dataSynchronizationService;
	}

	/**
	 * Used to obtain access to the model objects that we're manipulating.
	 * @param dataSynchronizationService The data synchronization service required to manipulate the model objects.
	 */
    @Override
	public void setDataSynchronizationService(DataSynchronizationService dataSynchronizationService) {
		this.dataSynchronizationService = dataSynchronizationService;
	}

}
