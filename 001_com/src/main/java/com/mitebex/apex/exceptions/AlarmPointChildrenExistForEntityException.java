package com.mitebex.apex.exceptions;

/**
 * Exception thrown when a user attempts to remove an entity which has child
 * entities, and a remove of the parent would cause orphaning 
 */
public class AlarmPointChildrenExistForEntityException extends AlarmPointRuntimeException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = 3357361174631957472L;
	
	/**
	 * Only a message constructor exists, so every instance carries text.
	 */
	public AlarmPointChildrenExistForEntityException(String msg)
    {
        super(msg);
    }

	/**
	 * Returns the raw message from the parent instead of its usual getMessage result.
	 */
	@Override
	public String getMessage()
	{
		return super.getRawMessage();
	}	
}
