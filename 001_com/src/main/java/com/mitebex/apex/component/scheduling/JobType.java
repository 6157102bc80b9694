/*
 * Describes a schedulable job: its Quartz job class, display name, name, group, bean name and
 * trigger name.
 */
package com.mitebex.apex.component.scheduling;

import org.quartz.Job;

public interface JobType {
	public Class<? extends Job> getJobClass();
	public String getDisplayName();
	public String getName();
	public String getGroup();
	public String getBeanName();
	public String getTriggerName();
}
