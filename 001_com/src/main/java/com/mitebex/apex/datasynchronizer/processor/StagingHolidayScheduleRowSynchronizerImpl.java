/*
 * Adapts staging export to coverage timeframes: the incoming timeframe is attached to the service
 * and wrapped in a holiday schedule proxy, which the field synchronizers then read, and saving
 * persists the schedule the proxy exposes rather than the proxy itself.
 */
package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.proxyobjects.AbstractCoverageTimeframeProxy;
import com.mitebex.apex.datasynchronizer.proxyobjects.ProxyHolidayScheduleImpl;
import com.mitebex.apex.datasynchronizer.services.DataSyncGroupHolidayScheduleServiceImpl;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;

public class StagingHolidayScheduleRowSynchronizerImpl extends StagingRowSynchronizerImpl
{

    @Override
    protected void attachAndInitModelObject(Object modelObject) 
    {
        // For any other type nothing is attached and the previous model object stays current.
        if (modelObject instanceof CoverageTimeframeImpl)
        {
            CoverageTimeframeImpl ctf = (CoverageTimeframeImpl) modelObject;
            getDataSynchronizationService().attachObject(ctf);
            this.setModelObject(new ProxyHolidayScheduleImpl(ctf));
        }
    }

    @Override
    protected void saveModelObject() 
    {
        try 
        {
            DataSyncGroupHolidayScheduleServiceImpl ds = (DataSyncGroupHolidayScheduleServiceImpl) getDataSynchronizationService();
            // A failed cast here is caught below and reported like a failed save.
            AbstractCoverageTimeframeProxy proxy = (AbstractCoverageTimeframeProxy) getModelObject();
            ds.saveOrUpdateAcutalObject(proxy.getSchedule());
        } catch (Exception e)
        {
            throwCannotSaveException(e);
        }   
    }

}
