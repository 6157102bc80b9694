package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.component.communication.Commodity;
import com.mitebex.apex.dao.CommodityDAO;
import com.mitebex.apex.dao.LogMessages;
import com.mitebex.foundation.interpreter.invoqscript.exceptions.ScriptPersistanceException;
import com.mitebex.foundation.log.LogProxy;

/**
 * Default implementation of the <code>CommodityDAO</code> interface for hibernate.
 *
 */
public class CommodityDAOImpl extends GenericDAOImpl implements CommodityDAO
{
	private LogProxy logProxy = new LogProxy(getClass());

	@Override
	public void saveOrUpdateCommodity(Commodity commodity) {
		if (commodity == null) {
			throw new ScriptPersistanceException(
					getLogProxy().format(LogMessages.INVALID_COMMODITY));
		}
		getSession().saveOrUpdate(commodity);
	}

	@Override
	public Commodity getCommodity(long commodityId) {
		// Returns null when no commodity has this id.
		return (Commodity)getSession().get(Commodity.class, commodityId);
	}

	@Override
	public void deleteCommodity(Commodity commodity) {
		getSession().delete(commodity);
	}

	/**
	 * Returns the <code>LogProxy</code> used for this class.
	 *
	 * @return the <code>LogProxy</code> used for this class.
	 */
	private LogProxy getLogProxy() {
		return logProxy;
	}
}
