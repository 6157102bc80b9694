/*
 * Describes one callback endpoint: its URL, its purpose as a TYPE, optional basic-auth credentials
 * and an optional notification UUID. It is laid out for field-based XML binding and for JSON with
 * unknown properties ignored, and type and authType are kept as raw strings that are turned into
 * enums only when read.
 */
package com.mitebex.apex.model.messaging.b2c;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.quabelor.utility.EnumUtils;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class NotificationCallbackItem implements Serializable 
{
	/**
	 * UID
	 */
	private static final long serialVersionUID = -4537752415104427017L;

	
	public static enum TYPE
	{
		RESPONSE("Response Callback URL"),
		STATUS("Status Callback URL"),
		DELIVERYSTATUS("Delivery Status Callback URL"),
		XM_RESPONSE("CNS Response Callback URL to xm-api"),
		XM_DELIVERYSTATUS("CNS Delivery Status Callback URL to xm-api");
		
		private String displayName;
		TYPE(String displayName)
		{
			this.displayName= displayName;
		}
		
		public String getDisplayName()
		{
			return this.displayName;
		}
	}
	public static enum AuthType{
		BASIC, //Basic authentication 
		NONE //No authentication 
	}
	
	/**
	 * Leaves every field null, so getType returns null and getAuthType returns NONE until setters
	 * run.
	 */
	public NotificationCallbackItem(){
		//needed for deserialization
		//do nothing
	}
	
	public NotificationCallbackItem(TYPE type, String url)
	{
		this(type, url, null);
	}
	
	public NotificationCallbackItem(TYPE type, String url, String notificationUUID)
	{
		// Stores the constant's name; a null type throws NullPointerException here.
		this.type = type.name();
		this.url = url;	
		this.notificationUUID = notificationUUID;
	}
	
	/**
	 * This form sets credentials but leaves notificationUUID null.
	 */
	public NotificationCallbackItem(TYPE type, String url, String user, String pass, String authType)
	{
		this.type = type.name();
		this.url = url;	
		this.authUserName = user;
		this.authPassword = pass;
		this.authType = authType;
	}
	
	private String url;
	private String type;
	private String authUserName;
	private String authPassword;
	private String authType;
	private String notificationUUID;

	public String getUrl() 
	{
		return url;
	}

	public TYPE getType() 
	{
		// The stored string is upper-cased before lookup, so a value such as "status" set through
		// setType reaches the lookup as "STATUS".
		return null == this.type ? null : EnumUtils.getEnum(TYPE.class, this.type.toUpperCase());
	}

	public void setUrl(String url) 
	{
		this.url = url;
	}

	public void setType(String type) 
	{
		this.type = type;
	}

	public String getAuthUserName() 
	{
		return this.authUserName;
	}
	
	public String getAuthPassword() 
	{
		return this.authPassword;
	}
	
	public void setAuthUserName(String authUser)
	{
		this.authUserName = authUser;
	}
	
	public void setAuthPassword(String authPass)
	{
		this.authPassword = authPass;
	}

	public AuthType getAuthType() 
	{
		// A null string maps straight to NONE; otherwise the upper-cased text is looked up with
		// NONE passed as the fallback, so "basic" reaches the lookup as "BASIC".
		return null == this.authType ? AuthType.NONE : EnumUtils.getEnum(AuthType.class, this.authType.toUpperCase(), AuthType.NONE);
	}

	public  void setAuthType(String authType) 
	{
		this.authType = authType; 
	}
	public String getNotificationUUID(){
	    return this.notificationUUID;
	}
	public void setNotificationUUID(String notificationUUID){
	    this.notificationUUID = notificationUUID;
	}
	
			@Override
			public String toString() 
			{
				StringBuilder sb = new StringBuilder();
				// The password is not included; the type is printed as its raw stored text rather
				// than through getType.
				sb.append("[").append(this.type).append("] url= ").append(this.url)
					.append(" authUser=").append(this.authUserName)
					.append(" authType=").append(authType)
					.append(" notificationUUID=").append(this.notificationUUID);
				return sb.toString();
				
			}

}
