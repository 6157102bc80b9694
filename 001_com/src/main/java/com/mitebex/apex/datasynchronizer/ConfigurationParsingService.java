package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.datasynchronizer.exceptions.AlarmPointCannotApplyXSLTException;

import org.springframework.context.ApplicationContext;

/**
 * Two stages of one load: transform turns configuration XML into Spring bean XML, and getContext
 * builds a live context from that output.
 */
public interface ConfigurationParsingService {
	/**
	 * Truly, all that we really do here is apply the XSLT
	 * @param configuration the configuration xml
	 * @return the Spring bean definitions produced by the XSLT
	 * @throws AlarmPointCannotApplyXSLTException if the XSLT cannot be loaded or applied
	 */
	public String transform(String configuration) throws AlarmPointCannotApplyXSLTException;
	
	/**
	 * This method takes a string containing the Spring bean definitions.  It returns
	 * a context populated with the beans.
	 * @param definitions the Spring bean definitions
	 * @return the refreshed context
	 */
	public ApplicationContext getContext(String definitions);

}
