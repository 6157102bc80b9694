/*
 * Lets Mule's threading profile create its work managers as AlarmPointWorkManager instances.
 */
package com.mitebex.foundation.component.communication.mule;

import org.mule.config.ThreadingProfile;
import org.mule.umo.manager.UMOWorkManager;

/**
 * Work manager factory that creates AlarmPointWorkManager instances
 *
 */
public class AlarmPointWorkManagerFactory implements ThreadingProfile.WorkManagerFactory {

    @Override
    public UMOWorkManager createWorkManager(ThreadingProfile threadingProfile,
			String name) {
		// Each call builds a new manager, handing it the profile and name exactly as received.
		return new AlarmPointWorkManager(threadingProfile, name);
	}
}
