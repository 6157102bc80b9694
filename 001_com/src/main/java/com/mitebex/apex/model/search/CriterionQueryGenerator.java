package com.mitebex.apex.model.search;

import java.util.List;

/**
 * Interface used to generate a full hibernate query along with selects, joins and parameters.
 * Generally used by search criteria.
 *
 */
public interface CriterionQueryGenerator
{
	/**
	 * @return the query
	 */
	public String getQueryString();
	
	/**
	 * @return the list of parameters for the query
	 */
	public List<Object> getParameters();

	/**
	 * @return the list of select classes for the query
	 */
	public List<Class<?>> getSelects();

	/**
	 * @return the list of join statements
	 */
	public List<String> getJoins();
	
}
