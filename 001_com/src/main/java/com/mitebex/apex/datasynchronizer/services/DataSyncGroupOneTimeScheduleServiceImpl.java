/*
 * Supplies the one-time-schedule specifics that the shared group schedule synchronization base
 * needs: ProxyOneTimeScheduleImpl as the model object type, new empty or model-wrapping proxies,
 * and the organization's one-time schedule IDs, fetched through the group service the base class
 * provides.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.datasynchronizer.proxyobjects.AbstractCoverageTimeframeProxy;
import com.mitebex.apex.datasynchronizer.proxyobjects.ProxyOneTimeScheduleImpl;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;

import java.util.Collection;

public class DataSyncGroupOneTimeScheduleServiceImpl extends
		AbstractGroupScheduleSynchronizationService implements
		DataSynchronizationService {

	@Override
	public Class<ProxyOneTimeScheduleImpl> getModelObjectClass() {
		return ProxyOneTimeScheduleImpl.class;
	}

	@Override
	public Object getNewModelObject() {
		return new ProxyOneTimeScheduleImpl();
	}

	@Override
	protected AbstractCoverageTimeframeProxy getProxyFromModel(
			CoverageTimeframeImpl schedule) {
		return new ProxyOneTimeScheduleImpl(schedule);
	}

	/**
	 * Only one-time schedule IDs are returned, so holiday and recurring schedules stay with their
	 * own services.
	 */
	@Override
	public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {
		return getGroupService().getAllOneTimeScheduleIDsInOrg(orgId);
	}

}
