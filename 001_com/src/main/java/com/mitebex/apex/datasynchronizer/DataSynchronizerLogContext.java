/*
 * Keeps one log context per thread. On first use it lazily builds a Spring context from a
 * classpath XML file and takes the "dataSynchronizerLogManager" bean from it. invalidateContext
 * drops both references so the next call rebuilds them. releaseResources closes the
 * "alarmPointDataSource" bean of that context.
 */
package com.mitebex.apex.datasynchronizer;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.AlarmPointDataSource;
import com.mitebex.foundation.log.FormattedLogging;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * This is a holder for a thread local instance of the Log Manager.
 * Use this context class to get the thread local log manager.
 *
 */
public class DataSynchronizerLogContext extends AlarmPointObject {
	
	private final FormattedLogging LOGGER = FormattedLogging.getLogger(DataSynchronizerLogContext.class);

	/**
	 * withInitial gives each thread its own context instance on its first get.
	 */
	private static ThreadLocal<DataSynchronizerLogContext> CONTEXT_HOLDER = 
		ThreadLocal.withInitial(DataSynchronizerLogContext::new);

	private static final String LOGGER_CONFIG_FILE = "resources/spring/logApplicationContext.xml";

	private ApplicationContext logApplicationContext = null;
	private DataSynchronizerLogManager logManager = null;
	
	private DataSynchronizerLogContext() {}
	

	/**
	 * Synchronized on the class even though each instance is per-thread, so context creation is
	 * serialised across all threads.
	 */
	public static synchronized ApplicationContext getLoggerApplicationContext() {
		DataSynchronizerLogContext instance = CONTEXT_HOLDER.get();
		if ( instance.logApplicationContext == null )
			instance.logApplicationContext = new ClassPathXmlApplicationContext(LOGGER_CONFIG_FILE);
		return instance.logApplicationContext;
	}

	/**
	 * @return the current DataSynchronizerLogManager
	 */
	public static DataSynchronizerLogManager getDataSynchronizerLogManager() {
		DataSynchronizerLogContext instance = CONTEXT_HOLDER.get();
		if ( instance.logManager == null )
			instance.logManager = (DataSynchronizerLogManager) getLoggerApplicationContext().getBean("dataSynchronizerLogManager");
		return instance.logManager;
	}

	public static void invalidateContext() {
		// Only clears references; the old Spring context is not closed here.
		DataSynchronizerLogContext instance = CONTEXT_HOLDER.get();
		instance.logApplicationContext = null;
		instance.logManager = null;
	}
	
	/**
	 * Release resources bound to the thread
	 */
	public static void releaseResources() {
		DataSynchronizerLogContext instance = CONTEXT_HOLDER.get();
		// Going through getLoggerApplicationContext builds the Spring context if this thread has
		// none yet. Close errors are logged, not thrown.
		AlarmPointDataSource ids = (AlarmPointDataSource) getLoggerApplicationContext().getBean("alarmPointDataSource");
		if ( ids != null ) {
			try {
				ids.close();
			} catch ( Exception e ) {
				instance.LOGGER.error("Could not release resources", e);
			}
		}
	}
	
}
