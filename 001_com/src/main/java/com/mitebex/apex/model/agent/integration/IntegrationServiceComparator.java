/*
 * Orders integration services alphabetically by name, lower-casing both before comparing; a null
 * service or name throws.
 */
package com.mitebex.apex.model.agent.integration;

import java.util.Comparator;

public class IntegrationServiceComparator implements Comparator<IntegrationService>
{

	public int compare(IntegrationService is1, IntegrationService is2)
	{
		return is1.getName().toLowerCase().compareTo(is2.getName().toLowerCase());
	}

}
