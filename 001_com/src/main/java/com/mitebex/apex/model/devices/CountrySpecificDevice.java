/*
 * Contract for devices that carry a country and a settable global dial number.
 */
package com.mitebex.apex.model.devices;

import com.mitebex.apex.model.Device;

public interface CountrySpecificDevice extends Device {

	public String getCountry();
	public String getGlobalDialNumber();
	public void setGlobalDialNumber(String globalDialNumber);

}
