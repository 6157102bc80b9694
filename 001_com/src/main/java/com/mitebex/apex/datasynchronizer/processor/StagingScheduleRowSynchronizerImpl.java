/*
 * Adapts staging export to coverage timeframes: the timeframe is attached and wrapped in a
 * coverage timeframe proxy read by the field synchronizers, and saving writes the proxy's schedule
 * through the recurring schedule service.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.proxyobjects.ProxyCoverageTimeframeImpl;
import com.mitebex.apex.datasynchronizer.services.DataSyncGroupRecurringScheduleServiceImpl;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;

public class StagingScheduleRowSynchronizerImpl extends StagingRowSynchronizerImpl
{
    @Override
    protected void attachAndInitModelObject(Object modelObject) 
    {
        // Non-timeframe objects are ignored, so the prior model object remains current.
        if (modelObject instanceof CoverageTimeframeImpl)
        {
            CoverageTimeframeImpl ctf = (CoverageTimeframeImpl) modelObject;
            getDataSynchronizationService().attachObject(ctf);
            this.setModelObject(new ProxyCoverageTimeframeImpl(ctf));
        }
    }

    @Override
    protected void saveModelObject() 
    {
        try
        {
            DataSyncGroupRecurringScheduleServiceImpl ds = (DataSyncGroupRecurringScheduleServiceImpl) getDataSynchronizationService();
            // Casts to the concrete proxy type, so only objects set by the method above pass.
            ProxyCoverageTimeframeImpl proxy = (ProxyCoverageTimeframeImpl) getModelObject();
            ds.saveOrUpdateAcutalObject(proxy.getSchedule());
        } catch (Exception e)
        {
            throwCannotSaveException(e);
        }   
    }
}
