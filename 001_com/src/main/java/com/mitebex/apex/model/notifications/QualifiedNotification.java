/*
 * Pairs a Notification with a company name. Both are set once in the constructor, have no setters
 * and are not checked for null.
 */
package com.mitebex.apex.model.notifications;

public class QualifiedNotification 
{
	private Notification notification;
	
	private String companyName;

	public QualifiedNotification(Notification notification, String companyName) 
	{
		super();
		this.notification = notification;
		this.companyName = companyName;
	}

	public Notification getNotification() 
	{
		return notification;
	}

	public String getCompanyName() 
	{
		return companyName;
	}	
}
