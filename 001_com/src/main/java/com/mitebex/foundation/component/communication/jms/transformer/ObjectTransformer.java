package com.mitebex.foundation.component.communication.jms.transformer;

/**
 * Transforms input to output.
 * 
 * @param <T1>
 *            The type that input will be transformed to
 * @param <T2>
 *            The type that output will be transformed from
 * 
 */
public interface ObjectTransformer<T1, T2> {
   
	/**
	 * Transforms an input of type `T2` to an output of type `T1`.
	 * 
	 * @param input
	 * 		Input to be transformed
	 * @return
	 * 		Transformed object
	 */
	public T1 transform(T2 input) throws Exception;
    
}
