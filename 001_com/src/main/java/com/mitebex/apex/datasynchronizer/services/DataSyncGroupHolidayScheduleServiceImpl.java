/*
 * Supplies the holiday-schedule specifics that the shared group schedule synchronization base
 * needs: ProxyHolidayScheduleImpl as the model object type, new empty or model-wrapping proxies,
 * and the organization's holiday schedule IDs, fetched through the group service the base class
 * provides.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.datasynchronizer.proxyobjects.AbstractCoverageTimeframeProxy;
import com.mitebex.apex.datasynchronizer.proxyobjects.ProxyHolidayScheduleImpl;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;

import java.util.Collection;

public class DataSyncGroupHolidayScheduleServiceImpl
		extends AbstractGroupScheduleSynchronizationService implements DataSynchronizationService {

	@Override
	public Class<ProxyHolidayScheduleImpl> getModelObjectClass() {
		return ProxyHolidayScheduleImpl.class;
	}

	@Override
	public Object getNewModelObject() {
		return new ProxyHolidayScheduleImpl();
	}

	@Override
	protected AbstractCoverageTimeframeProxy getProxyFromModel(
			CoverageTimeframeImpl schedule) {
		return new ProxyHolidayScheduleImpl(schedule);
	}

	/**
	 * Only holiday schedule IDs are returned, so the base class never sees one-time or recurring
	 * schedules through this service.
	 */
	@Override
	public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {
		return getGroupService().getAllHolidayScheduleIDsInOrg(orgId);
	}

}
