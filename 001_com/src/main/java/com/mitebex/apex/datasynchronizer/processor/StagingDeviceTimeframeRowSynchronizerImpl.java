package com.mitebex.apex.datasynchronizer.processor;

import com.mitebex.apex.datasynchronizer.proxyobjects.ProxyRepeatingPatternImpl;
import com.mitebex.apex.datasynchronizer.services.DataSyncDeviceTimeframeServiceImpl;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.time.RepeatingPattern;

/**
 * Class to synchronize device timeframes with the staging table.
 */
public class StagingDeviceTimeframeRowSynchronizerImpl extends StagingRowSynchronizerImpl {

	/**
	 * Wraps a {@link RepeatingPattern} and its {@link Device} in a proxy and uses it as the model object.
	 *
	 * @param modelObject the source data object to use.
	 */
	@Override
	protected void attachAndInitModelObject(Object modelObject) {
		if (modelObject instanceof RepeatingPattern) {
			RepeatingPattern ctf = (RepeatingPattern) modelObject;
			getDataSynchronizationService().attachObject(ctf);
			DataSyncDeviceTimeframeServiceImpl ds = (DataSyncDeviceTimeframeServiceImpl) getDataSynchronizationService();
			Device device = ds.getDeviceFromDeviceTimeframeRule(ctf.getId());
			ProxyRepeatingPatternImpl proxy = new ProxyRepeatingPatternImpl(ctf, device);
			setModelObject(proxy);
		}
	}

	/**
	 * Takes the model object as the proxy and saves the wrapped repeating pattern.
	 */
	@Override
	protected void saveModelObject() {
		try {
			DataSyncDeviceTimeframeServiceImpl ds = (DataSyncDeviceTimeframeServiceImpl) getDataSynchronizationService();
			ProxyRepeatingPatternImpl proxy = (ProxyRepeatingPatternImpl) getModelObject();
			ds.saveOrUpdateAcutalObject(proxy.getRepeatingPattern());

		} catch (Exception e) {
			throwCannotSaveException(e);
		}
	}
}
