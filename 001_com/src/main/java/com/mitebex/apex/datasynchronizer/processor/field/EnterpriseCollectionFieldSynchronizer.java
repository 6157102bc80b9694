/*
 * Extends the field synchronizer contract for collection-backed fields: implementers hold a
 * joined-table synchronizer and a DataSynchronizationService, and expose a collection taken from a
 * given model object.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.datasynchronizer.processor.EnterpriseJoinedTableSynchronizerImpl;
import com.mitebex.apex.datasynchronizer.services.DataSynchronizationService;

import java.util.Collection;

public interface EnterpriseCollectionFieldSynchronizer extends FieldSynchronizer
	{
	
	public EnterpriseJoinedTableSynchronizerImpl getJoinedTableSynchronizer();
	public void setJoinedTableSynchronizer( EnterpriseJoinedTableSynchronizerImpl joinedTableSynchronizer );
	
	public DataSynchronizationService getDataSynchronizationService();
	public void setDataSynchronizationService( DataSynchronizationService dataSynchronizationService );
	
	Collection<Object> getModelCollection( Object modelObject );
	}
