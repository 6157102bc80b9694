package com.mitebex.apex.exceptions;

import com.mitebex.apex.model.location.OrganizationStatus;

/**
 * Exception thrown when an Apex organization is associated with an invalid<br>state.
 */
public class AlarmPointCompanyInvalidStateException extends AlarmPointCompanyException
{
	/**
	 * Required to prevent a compiler warning. For more information, see the
	 * Javadoc for {@link java.io.Serializable}.
	 */
	private static final long serialVersionUID = -540344765619685650L;
	
	/**
	 * The organization status that was found to be invalid; may be null if a caller passes null.
	 */
	private OrganizationStatus status;
	
	/**
	 * Constructor that sets status property of OrganizationStatus for this instance.
	 * 
	 * @param orgStatus - OrganizationStatus for invalid organization state
	 */
	public AlarmPointCompanyInvalidStateException(OrganizationStatus orgStatus)
	{
		// Status-only form: no message or cause is set.
		setStatus(orgStatus);
	}
	
	/**
	 * Constructor for setting error message and OrganizationStatus.
	 * 
	 * @param msg - error message
	 * @param orgStatus - organization state
	 */
	public AlarmPointCompanyInvalidStateException(String msg, OrganizationStatus orgStatus)
	{
		super(msg);
		// The status is set after the parent constructor because super must be the first call.
		setStatus(orgStatus);
	}
	
	/**
	 * Constructor used when exception is wrapped around another exception.
	 * 
	 * @param wrappedException - exception to wrap
	 * @param orgStatus - organization state
	 */
	public AlarmPointCompanyInvalidStateException(Throwable wrappedException, OrganizationStatus orgStatus)
	{
		super(wrappedException);
		setStatus(orgStatus);
	}
	
	/**
	 * Constructor for setting error message and exception to wrap
	 * 
	 * @param msg - error message
	 * @param wrappedException - wrappedException exception to wrap
	 * @param orgStatus - organization state
	 */
	public AlarmPointCompanyInvalidStateException(String msg, Throwable wrappedException,
                                                  OrganizationStatus orgStatus)
	{
		super(msg, wrappedException);
		setStatus(orgStatus);
	}
	
	/**
	 * Returns status of invalid Apex organization.
	 * 
	 * @return status of Apex organization
	 */
	public OrganizationStatus getStatus()
	{
		// Lets handlers react to the specific organization status.
		return status;
	}
	
	/**
	 * Private accessor for setting invalid state of Apex organization.
	 * 
	 * @param orgStatus - status of organization
	 */
	private void setStatus(OrganizationStatus orgStatus)
	{
		status = orgStatus;
	}
}
