package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.proxyobjects.ProxyTempReplacementImpl;
import com.mitebex.apex.datasynchronizer.services.DataSyncTempReplacementServiceImpl;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;
import com.mitebex.apex.services.view.ReplacementService;

/**
 * Row synchronizer that wraps each vacation replacement in a proxy before its fields are
 * processed.
 */
public class StagingTempReplacementsRowSynchronizerImpl extends StagingRowSynchronizerImpl {
	
	/**
	 * Attaches the replacement and sets its proxy object implementation with setModelObject()
	 * 
	 * @param modelObject
	 */
	@Override
	protected void attachAndInitModelObject(Object modelObject) {
		
		getDataSynchronizationService().attachObject(modelObject);
		
		// the proxy needs the replacement service
		ReplacementService rs = ((DataSyncTempReplacementServiceImpl)getDataSynchronizationService()).getReplacementService();

        setModelObject(new ProxyTempReplacementImpl(rs, (VacationReplacement) modelObject));
	}
}
