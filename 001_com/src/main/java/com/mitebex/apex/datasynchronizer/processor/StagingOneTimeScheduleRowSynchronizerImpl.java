/*
 * Adapts staging export to coverage timeframes: the incoming timeframe is attached and wrapped in
 * a one-time schedule proxy that supplies the field values, and saving persists the schedule the
 * proxy exposes instead of the proxy.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.proxyobjects.AbstractCoverageTimeframeProxy;
import com.mitebex.apex.datasynchronizer.proxyobjects.ProxyOneTimeScheduleImpl;
import com.mitebex.apex.datasynchronizer.services.DataSyncGroupOneTimeScheduleServiceImpl;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;

public class StagingOneTimeScheduleRowSynchronizerImpl extends StagingRowSynchronizerImpl
{

    @Override
    protected void attachAndInitModelObject(Object modelObject) 
    {
        // Other types are neither attached nor wrapped, leaving the earlier model object in place.
        if (modelObject instanceof CoverageTimeframeImpl)
        {
            CoverageTimeframeImpl ctf = (CoverageTimeframeImpl) modelObject;
            getDataSynchronizationService().attachObject(ctf);
            this.setModelObject(new ProxyOneTimeScheduleImpl(ctf));
        }
    }

    @Override
    protected void saveModelObject() 
    {
        try 
        {
            // Cast failures fall into the catch below and surface as a cannot-save exception.
            DataSyncGroupOneTimeScheduleServiceImpl ds = (DataSyncGroupOneTimeScheduleServiceImpl) getDataSynchronizationService();
            AbstractCoverageTimeframeProxy proxy = (AbstractCoverageTimeframeProxy) getModelObject();
            ds.saveOrUpdateAcutalObject(proxy.getSchedule());
        } catch (Exception e)
        {
            throwCannotSaveException(e);
        }   
    }

}
