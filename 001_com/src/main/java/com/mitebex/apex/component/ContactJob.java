package com.mitebex.apex.component;

import com.mitebex.apex.component.communication.CommodityField;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.notifications.ContactSession;

import java.util.List;
import java.util.Map;

/**
 * Job for a single contact session.
 */
public class ContactJob extends AbstractJob
{
	/**
	 * Null until set; checkData rejects the job while it is still null.
	 */
	@SuppressWarnings({"JavaDoc"}) private ContactSession contactSession;
	@SuppressWarnings({"JavaDoc"}) private long personId;
	@SuppressWarnings({"JavaDoc"}) private long clusterId;
	/**
	 * create an empty ContactJob.
	 */
	public ContactJob()
	{
		super(JobType.Contact);
	}

	/**
	 * Get the person id for this contact job.
	 *
	 * @return the person id for this contact job.
	 */
	public long getPersonId()
	{
		return personId;
	}

	/**
	 * Set the person id for this contact job.
	 *
	 * @param personId the person id to set.
	 */
	public void setPersonId(long personId)
	{
		this.personId = personId;
	}
    
	/**
	 * Get the {@link ContactSession}.
	 *
	 * @return session of the contact job.
	 */
	public ContactSession getContactSession()
	{
		return contactSession;
	}

	/**
	 * Set the contact session.
	 *
	 * @param session contact session.
	 */
	public void setContactSession( ContactSession session )
	{
		contactSession = session;
	}

	/**
	 * Gets the notification id.
	 *
	 * @return the contact's notification id.
	 */
	public Long getNotificationId()
	{
		@SuppressWarnings({"JavaDoc"}) List<Long> list = super.getNotificationIds();
		// Returns null for a job with no notification; when there are several, the first in
		// HashMap order is returned, not the first added.
		return list.isEmpty() ? null : list.get( 0 );
	}

	/**
	 * @param id notification id.
	 * @param content content of the notification.
	 * @see AbstractJob#addNotification(long, java.util.Map)
	 */
	public void addNotification( long id, Map<String, CommodityField> content )
	{
		super.addNotification( id, content );
	}

	/**
	 * Check that the job's contact session is valid for processing
	 */
	public void checkData()
		throws AlarmPointInvalidDataException
	{
		// Only the session is checked; person and cluster ids default to 0 and are not checked.
		if( getContactSession() == null )
		{
			throw new AlarmPointInvalidDataException(
				logString(	LogMessages.INVALID_CONTACT));
		}
	}



    public long getClusterId()
    {
        return clusterId;
    }

    public void setClusterId( long clusterId )
    {
        this.clusterId = clusterId;
    }
}
