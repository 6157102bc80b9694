/*
 * Synchronizes temporary (vacation) replacements through ProxyTempReplacementImpl wrappers, so
 * values collected during a sync become a stored VacationReplacement only when saveOrUpdate runs.
 * New objects and reference-key lookups hand out proxies built on the same ReplacementService.
 * Most operations cast their argument to the proxy type, so any other class fails with a
 * ClassCastException. saveOrUpdate builds the date range, fills in a missing name, persists the
 * replacement, and only then removes any replacement the proxy marked for deletion.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.datasynchronizer.proxyobjects.ProxyTempReplacementImpl;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;
import com.mitebex.apex.services.view.ReplacementService;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Collection;
import java.util.Date;

/**
 * Because, unlike with other objects, attaching a temp replacement actually creates an instance,
 * a proxy, is necessary so that the attachment does not happen until Save is called.
 */
public class DataSyncTempReplacementServiceImpl extends AbstractDataSynchronizationService {

    private ReplacementService replacementService;

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getNewModelObject()
      */
    public Object getNewModelObject() {
        // Returns an empty proxy holding the service; nothing is stored until saveOrUpdate runs.
        return new ProxyTempReplacementImpl(replacementService);
    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#removeModelObject(java.lang.Object)
      */
    public void removeModelObject(Object modelObject) {

        // Deletes the replacement wrapped by the proxy, not the proxy itself.
        replacementService.deleteVacationReplacement(((ProxyTempReplacementImpl) modelObject).getVacationReplacement());
        //TODO put a try catch in here

    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#saveOrUpdate(java.lang.Object)
      */
    public void saveOrUpdate(Object modelObject) {

        ProxyTempReplacementImpl proxyTR = (ProxyTempReplacementImpl) modelObject;

        try {
            // Building the range comes first and sits inside the try, so a ParseException from it
            // or from assignReplacementName is rethrown as AlarmPointCouldNotSaveOrUpdateException
            // and nothing is saved.
            proxyTR.buildVacationReplacementRange();
            // A null name, or one with length below 1, triggers assignReplacementName; an existing
            // name such as "Cover" is kept.
            if (proxyTR.getReplacementName() == null || proxyTR.getReplacementName().length() < 1) {
                proxyTR.assignReplacementName();
            }
        } catch (ParseException e) {
            throw new AlarmPointCouldNotSaveOrUpdateException(e);
        }

        VacationReplacement replacement = proxyTR.getVacationReplacement();
        replacementService.saveOrUpdateVacationReplacement(replacement);

        // The replaced record is deleted only after the new one has been saved. A save that throws
        // therefore never reaches this delete, and the old replacement stays in place.
        if (proxyTR.getReplacementToDelete() != null) {
            replacementService.deleteVacationReplacement(proxyTR.getReplacementToDelete());
        }

    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#attachObject(java.lang.Object)
      */
    public void attachObject(Object modelObject) {
        // Unlike the other operations, this one expects a raw VacationReplacement, not a proxy.
        replacementService.saveOrUpdateVacationReplacement((VacationReplacement) modelObject);
    }


    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#setLastSyncDate(java.lang.Object, java.sql.Timestamp)
      */
    public void setLastSyncDate(Object modelObject, Timestamp lastSyncDate) {
        ProxyTempReplacementImpl proxyTR = (ProxyTempReplacementImpl) modelObject;
        // getTime() gives epoch milliseconds, so the proxy receives a java.util.Date and any
        // sub-millisecond nanos of the Timestamp are dropped.
        proxyTR.setLastSyncDate(new Date(lastSyncDate.getTime()));
    }


    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#setExternallyOwned(java.lang.Object, boolean)
      */
    public void setExternallyOwned(Object modelObject, boolean externallyOwned) {
        ProxyTempReplacementImpl proxyTR = (ProxyTempReplacementImpl) modelObject;
        proxyTR.setExternallyOwned(externallyOwned);
    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getExternallyOwned(java.lang.Object)
      */
    public Boolean getExternallyOwned(Object modelObject) {
        ProxyTempReplacementImpl proxyTR = (ProxyTempReplacementImpl) modelObject;
        return proxyTR.isExternallyOwned();
    }


    public void setExternalKey(Object modelObject, String externalKey) {
        ProxyTempReplacementImpl proxyTR = (ProxyTempReplacementImpl) modelObject;
        proxyTR.setExternalKey(externalKey);
    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getModelObjectByID(long)
      */
    public Object getModelObjectByID(long id) {
        return replacementService.getVacationReplacmentsById(id);
    }

    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getModelObjectByReferenceKey(java.lang.String)
      */
    public Object getModelObjectByReferenceKey(String referenceKey) {
        // A found replacement is wrapped in a fresh proxy, so callers get the same type that
        // getNewModelObject returns. Null is returned when no replacement in the org has that
        // external key.
        VacationReplacement vr = replacementService.getVacationReplacementByExternalKey(getOrgId(), referenceKey);

        if (vr != null)
            return new ProxyTempReplacementImpl(replacementService, vr);
        else
            return null;

    }


    /* (non-Javadoc)
      * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getExternalKey(java.lang.Object)
      */
    public String getExternalKey(Object modelObject) {
        ProxyTempReplacementImpl proxyTR = (ProxyTempReplacementImpl) modelObject;
        return proxyTR.getExternalKey();
    }

	/* (non-Javadoc)
	 * @see com.mitebex.apex.datasynchronizer.services.DataSynchronizationService#getAllModelObjectIDsInOrg(long)
	 */
	public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {
		return replacementService.getAllReplacementIDsInOrg(orgId);
	}

	public Class<ProxyTempReplacementImpl> getModelObjectClass() {
		return ProxyTempReplacementImpl.class;
	}

    public ReplacementService getReplacementService() {
        return replacementService;
    }

    public void setReplacementService(ReplacementService replacementService) {
        this.replacementService = replacementService;
    }

}
