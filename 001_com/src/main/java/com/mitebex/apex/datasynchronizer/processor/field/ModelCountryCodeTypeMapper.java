/*
 * Maps between a staging country reference key and the country code held on the model. Lookups go
 * through an injected country service, which also receives the org id. Reading goes key to Country
 * to code, and writing goes code to Country to country name.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.datasynchronizer.services.DataSyncCountryServiceImpl;
import com.mitebex.apex.model.location.Country;
import com.mitebex.foundation.utility.StringUtility;

public class ModelCountryCodeTypeMapper extends AbstractModelTypeMapper implements ModelTypeMapper
{
    private DataSyncCountryServiceImpl dataSynchronizationService;

    @Override public Class<String> getModelClass()
    {
        return String.class;
    }

    /**
     * Forwards the org id to the country service, so the service must be injected before this is
     * called.
     */
    @Override public void setOrgId(long orgId)
    {
        this.getDataSynchronizationService().setOrgId(orgId);
    }

    @Override public Object toModelObject(String value)
    {
    	// Empty text and "nil" in any letter case both map to null without a lookup.
    	if((!StringUtility.isEmptyString(value)) && (!"nil".equalsIgnoreCase(value)))
    	{
	    	// The service result is cast to Country, and its country code, not the incoming key,
	    	// becomes the model value.
	    	Country country = (Country) this.getDataSynchronizationService().getModelObjectByReferenceKey(value);

	         // Change the values to be the Country Code
	         return country.getCountryCode();
    	}
    	else
    	{	// Null ones are ok
    		return null;
    	}
    }

    @Override public String toStringValue(Object modelObject)
    {
    	// The model value must be a String country code; a code with no matching Country is
    	// written as null instead of a name.
    	String countryCode = (String) modelObject;

    	// Get the Country entity
        Country c = this.getDataSynchronizationService().getCountriesInOrgByCountryCode(countryCode);

        // Change the values to be the Country Name
        return (c == null) ? null : c.getName();
    }



    public DataSyncCountryServiceImpl getDataSynchronizationService()
	{
		return dataSynchronizationService;
	}

	public void setDataSynchronizationService(DataSyncCountryServiceImpl dataSynchronizationService)
	{
		this.dataSynchronizationService = dataSynchronizationService;
	}
}
