/*
 * Describes a service provider that can be sorted against others and owns an ordered list of
 * protocol providers. The list is built with addProtocolProvider, read with getProtocolProviders
 * and put in a new order with reorderProtocolProviders. Each entry can be enabled, disabled or
 * moved, addressed by the provider itself or by its id, or, for single-step moves, by its list
 * position.
 */
package com.mitebex.apex.component;

import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.engines.providers.ProtocolServiceProvider;
import com.quabelor.model.content.ContentUserServiceProvider;

import java.util.List;

public interface ServiceProvider extends Comparable<ServiceProvider>, ContentUserServiceProvider {
	public void setName(String name);

	public void setDescription(String description);

	public String getDescription();

	public void setPinMask(Integer aMask);

	public void setDeviceType(DeviceType deviceType);

	public void reorderProtocolProviders(List<ProtocolServiceProvider> list);

	public List<ProtocolServiceProvider> getProtocolProviders();

	public void addProtocolProvider(ProtocolServiceProvider aProvider);

	public void addProtocolProvider(ProtocolServiceProvider aProvider, boolean anIsQueued);

	public boolean hasProtocolProviders();

	public boolean isProtocolProviderEnabled(long anId);

	public boolean isProtocolProviderEnabled(ProtocolServiceProvider aProvider);

	public void enableProtocolProvider(long anId);

	public void enableProtocolProvider(ProtocolServiceProvider aProvider);

	public void disableProtocolProvider(long anId);

	public void disableProtocolProvider(ProtocolServiceProvider aProvider);

	public void moveProtocolProviderUp(ProtocolServiceProvider aProvider);

	public void moveProtocolProviderUp(int aPosition);

	public void moveProtocolProviderUp(long anId);

	public void moveProtocolProviderDown(ProtocolServiceProvider aProvider);

	public void moveProtocolProviderDown(int aPosition);

	public void moveProtocolProviderDown(long anId);

	/**
	 * These two take only an id; moveProtocolProviderUp and moveProtocolProviderDown also come in
	 * provider and position forms.
	 */
	public void moveProtocolProviderDownFirst(long anId);

	public void moveProtocolProviderDownLast(long anId);

}
