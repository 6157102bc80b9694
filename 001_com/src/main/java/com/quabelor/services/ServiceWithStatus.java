package com.quabelor.services;

import com.mitebex.apex.AlarmPointObject;

/**
 * Helper class for context specific services that will hold the status of the service and help manage starting 
 *   and stopping the service.  This will also validating the current state of the service before starting or 
 *   allowing it to stop and update the status as appropriate.
 *
 */
public abstract class ServiceWithStatus extends AlarmPointObject {

   /**
    * Status enum
    */
   public enum Status {
      /** Default status. All services should have this status indicating they haven't been started/stopped */
      CREATED,
      /** This is the state the service will be in when it fails to be initialized */
      INVALID,
      /** This is the state the service will be in when it fails to start or stop */
      FAILED,
      /** This is the state the service will be in when it is started as it starts */
      STARTING,
      /** This is the state the service will be in when it is started normally */
      STARTED,
      /** This is the state the service will be in when it is started but has experienced non-critical errors */
      STARTED_WITH_ERRORS,
      /** This is the state the service will be in when it is being stopped */
      STOPPING,
      /** This is the state the service will be in when it is not currently running */
      STOPPED,
      /** This is the state the services will be in when it is disabled */
      DISABLED
   }
   
   /** Status of the service; all service extended this class should start in CREATED state by default. */
   private volatile Status status = Status.CREATED;

   /**
    * Defines the start logic to run to make sure it is running correctly.<br/>
    * The return result will indicate whether the service started successfully, failed to start, or started with errors.
    * 
    * @return the status of the service indicating its current state
    */
   protected abstract Status serviceStart();
   
   /**
    * Defines the stop logic to run to make sure anything that should be stopped is stopped.
    * 
    * @return true if the stop was successful, false if not
    */
   protected abstract boolean serviceStop();

   /**
    * Get the status of the service
    * 
    * @return the status
    */
   public synchronized Status getStatus() {
      return status;
   }

   /**
    * Set the status of the service. Subclasses should use this method if they need different logic
    *  from the standard when transitioning between different states
    *
    * @param newStatus service status
    * @throws IllegalStateException if it tries to transition into the CREATED state or out of the INVALID state.
    */
   public synchronized void setStatus(Status newStatus) {
      Status oldStatus = status;
      if (oldStatus == Status.INVALID) {
         throw new IllegalStateException("Service cannot transition out of INVALID state. It must be destroyed and recreated.");
      }
      
      // Adding a default case so that it will raise an exception if someone updates Status and doesn't account for it here
      switch (newStatus) {
         case CREATED:
            throw new IllegalStateException("Service cannot transition into CREATED state");
         case INVALID:
         case STARTED:
         case STARTED_WITH_ERRORS:
         case STARTING:
         case STOPPING:
         case STOPPED:
         case FAILED:
         case DISABLED:
            status = newStatus;
            logInfo(LogMessages.SERVICE_STATUS_CHANGE, oldStatus.name(), newStatus.name());
            break;
         default:
            throw new IllegalStateException(String.format("Unknown status %s", newStatus.name()));
      }
   }
   
   /**
    * Is the service currently in the process of running
    *
    * @return boolean true if the service has been started, or is in the process of starting, and has not been stopped
    */
   public boolean isRunning() {
      switch (getStatus()) {
         case STARTED:
         case STARTED_WITH_ERRORS:
         case STARTING:
         case STOPPING:
            return true;
         default:
            return false;
      }
   }
   
   /**
    * Determines if the service can be started based on its current status
    * 
    * @return true if the service can be started, false if not
    */
   protected boolean validForStart() {
      switch (getStatus()) {
         case INVALID:
            logWarn(LogMessages.SERVICE_INVALID_INITIALIZATION_STATE);
            return false;
         case STARTED:
         case STARTED_WITH_ERRORS:
         case STARTING:
            logWarn(LogMessages.SERVICE_INVALID_START_STATE, getStatus().name());
            return false;
         case DISABLED:
            logInfo(LogMessages.SERVICE_DISABLED);
            return false;
         default:
            return true;
      }
   }

   /**
    * Start the service after making sure it is in an appropriate state and not currently running. 
    *   If the service is able to be started, it will call the implementation class start method.
    */
   public synchronized void start() {
      if (!validForStart()) {
         return;
      }

      setStatus(serviceStart());

   }
   
   /**
    * Stop the service after making sure it is in an appropriate state and not currently stopped. 
    *   If the service is able to be stopped, it will call the implementation class stop method.
    */
   public synchronized void stop() {
      Status currentStatus = getStatus();
      
      if (currentStatus != Status.STARTED && currentStatus != Status.STARTED_WITH_ERRORS) {
         logInfo(LogMessages.SERVICE_INVALID_STOP_STATE, currentStatus.name());
         return;
      }
      
      setStatus(Status.STOPPING);
      if (serviceStop()) {
         setStatus(Status.STOPPED);
      } else {
         setStatus(Status.FAILED);
      }
   }

   /**
    * Override the error logging method so that it will also print the stacktrace to the log
    *   when the only parameter provided is a Throwable.
    */
   @Override
   public void logError(com.mitebex.foundation.log.LogMessages logRef, Object... params) {
      getLogger().error(logRef, params);

      if (params.length == 1 && params[0] instanceof Throwable) {
         logStackTrace((Throwable) params[0]);
      }
   }
}
