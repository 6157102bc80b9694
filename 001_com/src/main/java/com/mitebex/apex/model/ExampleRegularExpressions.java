/*
 * Serializable holder for a list of AnnotatedRegularExpression entries; unlike the model
 * collections elsewhere, the getter returns the field as stored.
 */
package com.mitebex.apex.model;

import java.io.Serializable;
import java.util.List;

public class ExampleRegularExpressions implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Package-private and null until the setter is called.
	 */
	List<AnnotatedRegularExpression> exampleRegularExpressions;

	public List<AnnotatedRegularExpression> getExampleRegularExpressions()
	{
		return exampleRegularExpressions;
	}

	public void setExampleRegularExpressions(
			List<AnnotatedRegularExpression> exampleRegularExpressions)
	{
		this.exampleRegularExpressions = exampleRegularExpressions;
	}

}
