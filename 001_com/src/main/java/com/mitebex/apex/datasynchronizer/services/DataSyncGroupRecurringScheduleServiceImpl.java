/*
 * Supplies the recurring-schedule specifics that the shared group schedule synchronization base
 * needs: the general ProxyCoverageTimeframeImpl proxy as the model object type, new empty or
 * model-wrapping proxies, and the organization's recurring schedule IDs, fetched through the group
 * service the base class provides.
 */
package com.mitebex.apex.datasynchronizer.services;

import com.mitebex.apex.datasynchronizer.proxyobjects.AbstractCoverageTimeframeProxy;
import com.mitebex.apex.datasynchronizer.proxyobjects.ProxyCoverageTimeframeImpl;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;

import java.util.Collection;

public class DataSyncGroupRecurringScheduleServiceImpl extends
		AbstractGroupScheduleSynchronizationService implements
		DataSynchronizationService {

	@Override
	public Class<ProxyCoverageTimeframeImpl> getModelObjectClass() {
		return ProxyCoverageTimeframeImpl.class;
	}

	@Override
	public Object getNewModelObject() {
		return new ProxyCoverageTimeframeImpl();
	}

	@Override
	protected AbstractCoverageTimeframeProxy getProxyFromModel(
			CoverageTimeframeImpl schedule) {
		return new ProxyCoverageTimeframeImpl(schedule);
	}

	/**
	 * Only recurring schedule IDs are returned, which is why the general coverage timeframe proxy
	 * stands for recurring schedules here.
	 */
	@Override
	public Collection<Long> getAllModelObjectIDsInOrg(long orgId) {
		return getGroupService().getAllRecurringScheduleIDsInOrg(orgId);
	}

}
