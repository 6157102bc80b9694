package com.mitebex.foundation.component.communication.mule;

import org.mule.config.ThreadingProfile;
import org.mule.impl.work.MuleWorkManager;

/**
 * The work manager of one Mule threading profile; its pools run the work that Mule schedules for
 * the named component or connector.
 */
public class AlarmPointWorkManager extends MuleWorkManager {

	public AlarmPointWorkManager(ThreadingProfile threadingProfile, String name) {
		super(threadingProfile, name);
	}
}
