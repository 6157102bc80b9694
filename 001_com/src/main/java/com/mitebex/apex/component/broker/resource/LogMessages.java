/*
 * Catalogue of resource broker log messages, each constant holding a text template with numbered
 * placeholders such as {0} that logging callers fill in by position.
 */
package com.mitebex.apex.component.broker.resource;

public enum LogMessages implements com.mitebex.foundation.log.LogMessages
{
   START("Resource Broker started"),
   STOP("Resource Broker stopped"),

   RECEIVED_RESOURCE_REGISTRATION("Received resource registration message from {0}"),
   RECEIVED_RESOURCE_DEREGISTRATION("Received resource de-registration message from {0}"),
   RECEIVED_RESOURCE_CHANGED("Received resource changed message from {0}"),
   RECEIVED_RESOURCE_REQUEST("Received resource request message from {0}"),
   RECEIVED_RESOURCE_PERSIST("Received resource persist message from {0}"),
   RECEIVED_RESOURCE_BROADCAST("Received resource changed broadcast message for {0}"),

   FAILED_GET_RESOURCE("Failed to retrieve the resource. Resource may be removed: {0}"),

   UPDATING_ITEM_IN_CACHE("Updating resource {0} in the local cache."),
   REMOVING_ITEM_FROM_CACHE("Resource {0} deleted from the local cache."),

   UNSUPPORTED_RESOURCE("Resource category {0} is currently not supported"),

   GET_PHRASE_PROPERTIES_FILE("Failed to retrieve phrase recordings properties file. {0}"),
   UPDATE_PHRASE_PROPERTIES_FILE("Failed to update phrase recordings properties file. {0}"),

   POPULATE_DATABASE_CANCELED("Database population of resources canceled prematurely."),

   /**
    * Two arguments: {0} is the event domain and {1} the scope it was missing from.
    */
   EVENT_DOMAIN_NOT_EXIST("Event domain {0} does not exist in {1}. Setting the resource as a global resource."),

   /**
    * The two literals are joined with + into a single template with one placeholder.
    */
   FAIL_TO_RETRIEVE_RECORDING("A recording, {0}, was not available for retrieval at the time of refresh and was skipped. Another attempt to retrieve the recording " +
         "will be made in the next resource check cycle. The cycle interval is determined by the RB_DATABASE_ACTIVITY_POLLING_INTERVAL configuration parameter."),
   LOCAL_DATASTORE_FAILURE("Failed to update local storage. {0}"),
   INVALID_DATA_IN_LOCAL_DATASTORE("Could not add local data to the database due to invalid file name. Exception raised: {0}"),
   /**
    * Three arguments in order: identifier, type in the database, type in the local store.
    */
   DUPLICATE_RESOURCE_ID_WITH_DIFFERENT_TYPE("A resouce having the same identifier but different type already existed in the database. The resource in local store cannot be added to " +
         "database. Resource identifier: {0}, Resource type in database: {1}. Resource type in local store: {2}"),

   UNHANDLED_EXCEPTION("Unhandled exception: {0}"),

   CHECK_RESOURCE_ACTIVITY_EVENT("Checking for changed resources."),
   CHECK_RESOURCE_EXPIRED_EVENT("Checking for expired resources."),
   CHECK_VOICE_MSG_EXPIRED_EVENT("Checking for expired voice messages."),
   FAILED_TO_ACCESS_RESOURCE("Failed to read file data from {0}"),

   POPULATE_DATABASE_START("Database population of resources initiated."),
   POPULATE_DATABASE_END("Database population of resources completed."),
   /**
    * Placeholders appear out of order: {1} comes first in the text, so argument 0 is the folder
    * and argument 1 the resource kind; folder X with kind Y prints Population of Y resources from
    * files in folder X starting.
    */
   POPULATE_FOLDER_START("Population of {1} resources from files in folder {0} starting"),
   POPULATE_FOLDER_END("Population completed for folder {0}"),

   FAILED_TO_SEND_BLACKLIST_OP("Failed to send blacklist operation to CNS"),

   CANNOT_CACHE("Cannot cache recording. {0}"),
   RECORDING_ADDED_TO_CACHE("Recording {0}, was added to cache."),
   RECORDING_CANNOT_BE_READ_FROM_CACHE("Recording {0}, cannot be read from cache: {1}"),
   /**
    * {1} receives the size in bytes.
    */
   RECORDING_FILE_TOO_BIG("Recording {0}, is too big to store in cache. {1} bytes"),
   RECORDING_NOT_IN_CACHE("Recording {0}, was not found in cache."),
   RECORDING_NOT_IN_DATABASE("Recording {0}, was not found in database."),

   /**
    * Both recording-detail messages take the same three arguments in the same order: org id, event
    * domain, phrase.
    */
   FOUND_RESOURCE_DETAIL("Found recording (resrc_item_detail) with orgId [{0}], event domain [{1}] and phrase [{2}]."),
   NOT_FOUND_RESOURCE_DETAIL("Did not find recording (resrc_item_detail) with orgId [{0}], event domain [{1}] and phrase [{2}]. Will create one."),
   /**
    * The lone semicolon ends the constant list, which Java requires before the field and
    * constructor below.
    */
   ;

   /**
    * Written only by the constructor through the private setter, so each constant's text is fixed
    * once built.
    */
   private String logMessage;

   private LogMessages(String logMessage)
   {
      this.setLogMessage(logMessage);
   }

   /**
    * Returns the raw template with its placeholders left unfilled.
    */
   public String getLogMessage()
   {
      return logMessage;
   }

   private void setLogMessage(String logMessage)
   {
      this.logMessage = logMessage;
   }
}
