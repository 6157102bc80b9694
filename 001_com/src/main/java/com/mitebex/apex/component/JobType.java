/*
 * Names the three kinds of job: notification, query and contact.
 */
package com.mitebex.apex.component;

public enum JobType {
	Notification, Query, Contact
}
