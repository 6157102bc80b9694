/*
 * Holds the fixed text of each message-bus log entry as an enum constant, exposed through the
 * foundation LogMessages interface via getLogMessage. The patterns carry numbered placeholders
 * such as {0} that the caller fills in. The constants are grouped by bus activity: synchronous
 * requests, broadcasting and expiring subscribers, pending, inbound and control queue handling,
 * consumption and failure recovery, subscription, shutdown, worker pools and remote-node
 * reconnects. The patterns use MessageFormat syntax, where {n,number,integer} formats an integer
 * and a doubled single quote stands for one literal quote.
 */
package com.mitebex.foundation.component.communication;

/**
 * Enumeration of MessageBus log messages, used to hold
 * message text that could be logged.
 */

public enum LogMessages implements com.mitebex.foundation.log.LogMessages {
  
  //
  // Generic messages
  //
  
  CLASS_NOT_INITAL("Class is not initialized properly."),
  /**
   * {0} the component class, {1} the payload class
   */
  DUPLI_ENTRY("Component {0} does not have exactly one entry point method that accepts a payload of type {1}."),
  
  //
  // Synchronous call processing
  //
  
  SYNCHRONOUS_REQUEST_BEGIN("Starting synchronous request {0} with message type {1} and a timeout of {2} milliseconds."),
  /**
   * The first three placeholders match SYNCHRONOUS_REQUEST_BEGIN: request, message type, then
   * timeout in milliseconds. Arguments must be passed in that order.
   */
  SYNCHRONOUS_REQUEST_TIMEOUT("The synchronous request {0} with message type {1} did not receive a reply within {2} milliseconds.  Indicating failure to caller."),
  /**
   * Here {2} is the remote exception, not a timeout, although {0} and {1} mean the same as in the
   * timeout message.
   */
  SYNCHRONOUS_REQUEST_REMOTE_FAILURE("The synchronous request {0} with message type {1} received a reply that indicated the request failed due to an exception.  Indicating failure to caller.  Exception: {2}"),
  /**
   * Takes only two arguments: the request, then the reply type.
   */
  SYNCHRONOUS_REQUEST_SUCCESS("Synchronous request {0} succeeded and received a reply of type {1}."),
  /**
   * Takes only the request identifier; the text itself states that the reply is discarded.
   */
  REPLY_WITHOUT_REQUEST("A reply was received for request {0}, but the requester is no longer active (e.g., timed out).  The reply will be discarded."),
  
  //
  // Broadcasting local consumers/listeners to remote buses
  //
  
  BROADCAST_SUBSCRIBERS_BEGIN("Beginning broadcast of local consumers/listeners to active remote buses."),
  /**
   * Takes {0} as the subscriber and {1} as the message type. The EXPIRE_SUBSCRIBERS_* constants
   * below use the opposite order.
   */
  BROADCAST_SUBSCRIBERS_CONSUMER("Adding consumer {0} for message type {1} to list."),
  BROADCAST_SUBSCRIBERS_LISTENER("Adding listener {0} for message type {1} to list."),
  BROADCAST_SUBSCRIBERS_SUCCESS("Successfully broadcasted local consumers/listeners to remote buses."),
  
  //
  // Expiring remote consumers and listeners
  //

  EXPIRE_SUBSCRIBERS_BEGIN("Beginning expiration of remote components that have not registered within the last {0,number,integer} seconds. This check happens every {1,number,integer} seconds."),
  /**
   * Takes the message type first and the expired subscriber second, which is reversed from the
   * BROADCAST_SUBSCRIBERS_* pair.
   */
  EXPIRE_SUBSCRIBERS_CONSUMER("The following consumer for message type {0} has expired: {1}"),
  EXPIRE_SUBSCRIBERS_LISTENER("The following listener for message type {0} has expired: {1}"),
  EXPIRE_SUBSCRIBERS_SUCCESS("Successfully expired remote subscribers that have not registered recently."),
  
  //
  // Expiring unconsumed messages
  //

  EXPIRE_UNCONSUMED_MESSAGES_BEGIN("Beginning expiration of unconsumed messages that have exceeded their ttl.  This check happens every {0,number,integer} seconds."),
  /**
   * The doubled quotes print as 'unconsumed'. A single quote would open a quoted section that runs
   * to the next quote, and the text inside would print without formatting.
   */
  EXPIRE_UNCONSUMED_MESSAGES_COUNT("{0} messages were expired from the ''unconsumed'' queue."),
  EXPIRE_UNCONSUMED_MESSAGES_SUCCESS("Successfully expired unconsumed messages."),
  
  //
  // Sending heartbeat messages
  //

  BROADCAST_HEARTBEAT_BEGIN("Beginning broadcast of heartbeat to all message bus' inbound queues.  This broadcast happens every {0,number,integer} seconds."),
  /**
   * Has no placeholders, so it prints unchanged whatever arguments are passed.
   */
  BROADCAST_HEARTBEAT_SUCCESS("Successfully broadcasted heartbeat."),
  
  //
  // Handling pending posted messages
  //

  PENDING_POST_BEGIN("Received message from the ''pending post'' queue.  JMS ID: {0}, Message ID: {1}, Class: {2}"),
  PENDING_POST_JMS_CONTENTS("JMS message: {0}"),
  PENDING_POST_MESSAGE_CONTENTS("Message bus message: {0}"),
  /**
   * The integer style rounds a fractional argument. For example, 90.6 seconds prints as 91.
   */
  PENDING_POST_TRANSIENT_EXPIRED("The transient message has expired after being left unprocessed for more than {0,number,integer} seconds and will be discarded."),
  /**
   * The non-transient variants add {1} for the full message; the transient ones log only the
   * limit.
   */
  PENDING_POST_NONTRANSIENT_EXPIRED("The following non-transient message has expired after being left unprocessed for more than {0,number,integer} seconds and will be discarded.  Message: {1}"),
  /**
   * Here {0} is the delivery attempt limit in plain {0} form, so it is formatted as a general
   * number rather than with the integer style.
   */
  PENDING_POST_TRANSIENT_UNCONSUMABLE("The transient message has exceeded its delivery attempt limit {0} and will be discarded."),
  PENDING_POST_NONTRANSIENT_UNCONSUMABLE("The following non-transient message has exceeded its delivery attempt limit {0} and will be discarded.  Message: {1}"),
  /**
   * Both delivery messages take {0} as the receiving component and {1} as its message bus.
   */
  PENDING_POST_LISTENER("The message was sent to listener {0} on message bus {1}."),
  PENDING_POST_CONSUMER("The message was sent to consumer {0} on message bus {1}."),
  /**
   * The transient and non-transient versions differ in outcome: the transient message is
   * discarded, the non-transient one is kept in the 'no consumer' queue.
   */
  PENDING_POST_TRANSIENT_NO_CONSUMER("No consumer was found for the message.  Since the message is non-critical and transient, it will be discarded."),
  PENDING_POST_NONTRANSIENT_NO_CONSUMER("No consumer was found for the message.  Since the message is non-transient, it will be kept in the ''no consumer'' queue until a consumer is available."),
  /**
   * Its text is identical to INBOUND_MESSAGE_SUCCESS and CONTROL_MESSAGE_SUCCESS, so the text
   * alone does not show which queue finished.
   */
  PENDING_POST_SUCCESS("Finished processing the JMS message."),
  
  //
  // Delivering messages to listeners and consumers
  //
  
  DELIVER_TO_LISTENERS_LISTENER("Based on routing criteria, the following listener will receive the message: {0}"),
  /**
   * Takes {0} as the single consumer selected by routing criteria, while the listener variant logs
   * once per listener chosen.
   */
  DELIVER_TO_CONSUMER_BEST_CONSUMER("Based on routing criteria, the following consumer will receive the message: {0}"),
  
  //
  // Handling inbound messages
  //

  INBOUND_MESSAGE_BEGIN("Received message from the ''inbound'' queue.  JMS ID: {0}"),
  INBOUND_MESSAGE_JMS_CONTENTS("JMS message: {0}"),
  INBOUND_MESSAGE_CONTENTS("Message bus message: {0}"),
  /**
   * Takes three arguments in order: target component, message ID and message class.
   */
  INBOUND_MESSAGE_COMPONENT("The message is intended for component {0}.  Message ID: {1}, Class: {2}"),
  INBOUND_MESSAGE_REPLY("The message is a reply to synchronous request {0}."),
  INBOUND_MESSAGE_SUCCESS("Finished processing the JMS message."),
  
  //
  // Handling control messages
  //

  CONTROL_MESSAGE_BEGIN("Received message from the ''control'' topic.  JMS ID: {0}, MBUS URL: {1}, Class: {2}"),
  CONTROL_MESSAGE_JMS_CONTENTS("JMS message: {0}"),
  CONTROL_MESSAGE_CONTENTS("Message bus message: {0}"),
  CONTROL_MESSAGE_LOCAL("The message was produced by this message bus and will be ignored."),
  /**
   * Takes {0} as the kind of message ignored and {1} as the producing message bus.
   */
  CONTROL_MESSAGE_NO_TWO_WAY("Ignoring {0} message produced by message bus {1} because two-way communication has yet to be established."),
  CONTROL_MESSAGE_REMOTE("The message was produced by a remote message bus and will be processed."),
  CONTROL_MESSAGE_SUCCESS("Finished processing the JMS message."),
  /**
   * Takes three arguments: the JMS message, its contents and the exception.
   */
  CONTROL_MESSAGE_FAILURE("Ignoring control message because of an unexpected exception.  JMS Message: {0}, Contents: {1}, Exception: {2}"),
  
  //
  // Consuming messages
  //

  CONSUMED_TRANSIENT_IGNORE("Ignoring consumption of transient message.  Class: {0}"),
  CONSUMED_BEGIN("Beginning to consume message.  Message ID: {0}, Class: {1}"),
  CONSUMED_CONTENTS("Message bus message: {0}"),
  /**
   * The local variant has no placeholder. The remote one takes {0} as the bus the message is
   * forwarded to.
   */
  CONSUMED_LOCAL("The message was posted by this message bus and will be consumed and removed from the persistence store."),
  CONSUMED_REMOTE("The message was posted by a remote message bus and will be forwarded to message bus {0} for consumption."),
  /**
   * The doubled quotes print as 'unconsumed', as in the other queue names.
   */
  CONSUMED_UNCONSUMED_MISMATCH("A message was consumed, but there were no instances in the ''unconsumed'' queue.  The message bus will continue to operate.  Message: {0}"),
  CONSUMED_SUCCESS("Successfully consumed message."),
  
  //
  // Recovering failed messages
  //

  FAILED_TRANSIENT_IGNORE("Ignoring recovery of transient message.  Class: {0}"),
  FAILED_BEGIN("Beginning to recover failed message.  Message ID: {0}, Class: {1}"),
  FAILED_CONTENTS("Message bus message: {0}"),
  /**
   * Takes {0} as the repost delay in seconds, formatted as an integer.
   */
  FAILED_LOCAL("The message was posted by this message bus and will be reposted after a delay of {0,number,integer} seconds."),
  FAILED_REMOTE("The message was posted by a remote message bus and will be forwarded to message bus {0} for recovery."),
  FAILED_UNCONSUMED_MISMATCH("A message was failed, but there were no instances in the ''unconsumed'' queue.  The message bus will continue to operate.  Message: {0}"),
  FAILED_SUCCESS("Successfully recovered failed message."),
  
  //
  // JMS errors
  //
  
  FATAL_JMS_ERROR("Encountered a fatal JMS error. Will kill itself. Exception: {0}"),
  
  // 
  // Component registration
  //

  SUBSCRIBE_PUBLISHER_BEGIN("Subscribing the following component as a publisher for message type {0}: {1}"),
  /**
   * Has no placeholders; it follows SUBSCRIBE_PUBLISHER_BEGIN, which already logged the type and
   * component.
   */
  SUBSCRIBE_PUBLISHER_IGNORE("The component has already been subscribed as a publisher.  This subscription will be ignored."),
  SUBSCRIBE_PUBLISHER_SUCCESS("Successfully subscribed the component as a publisher."),

  SUBSCRIBE_LISTENER_BEGIN("Subscribing the following component as a listener for message type {0}: {1}"),
  SUBSCRIBE_LISTENER_IGNORE("Another thread has concurrently subscribed the same listener and message type.  This subscription will be ignored."),
  SUBSCRIBE_LISTENER_SUCCESS("Successfully subscribed the component as a listener."),

  SUBSCRIBE_CONSUMER_BEGIN("Subscribing the following component as a consumer for message type {0}: {1}"),
  SUBSCRIBE_CONSUMER_IGNORE("Another thread has concurrently subscribed the same consumer and message type.  This subscription will be ignored."),
  /**
   * Takes {0} as the count of messages being reposted to the new consumer.
   */
  SUBSCRIBE_CONSUMER_REPOSTING("Reposting {0} messages that previously had no consumer, but might be consumable by the component."),
  SUBSCRIBE_CONSUMER_SUCCESS("Successfully subscribed the component as a consumer."),

  UNSUBSCRIBE_CONSUMER_BEGIN("Unsubscribing the following component as a consumer for message type {0}: {1}"),
  UNSUBSCRIBE_CONSUMER_UNKNOWN("The component is not registered as a consumer for the message type."),
  /**
   * Takes {0} as a count. The consumer path logs both reposted unconsumed and removed undelivered
   * counts, while the listener path logs only the removed count.
   */
  UNSUBSCRIBE_CONSUMER_UNCONSUMED("Reposting {0} unconsumed messages that were sent to the component."),
  UNSUBSCRIBE_CONSUMER_UNDELIVERED("Removing {0} undelivered messages that were targeted to the component."),
  UNSUBSCRIBE_CONSUMER_SUCCESS("Successfully unsubscribed the component as a consumer."),

  UNSUBSCRIBE_LISTENER_BEGIN("Unsubscribing the following component as a listener for message type {0}: {1}"),
  UNSUBSCRIBE_LISTENER_UNKNOWN("The component is not registered as a listener for the message type."),
  UNSUBSCRIBE_LISTENER_UNDELIVERED("Removing {0} undelivered messages that were targeted to the component."),
  UNSUBSCRIBE_LISTENER_SUCCESS("Successfully unsubscribed the component as a listener."),
  
  // 
  // Message bus shutdown messages
  //
  
  SHUTDOWN_MESSAGE_BUS_BEGIN("Shutting down message bus {0}."),
  /**
   * The worker-pool wait messages take no arguments, except the component pool message, which
   * takes {0} as the component.
   */
  SHUTDOWN_MESSAGE_BUS_CONTROL_RECEIVE_WORKER_POOL("Waiting for control message receiving to stop."),
  SHUTDOWN_MESSAGE_BUS_CONTROL_DISPATCH_WORKER_POOL("Waiting for control message dispatching to stop."),
  SHUTDOWN_MESSAGE_BUS_PENDING_RECEIVE_WORKER_POOL("Waiting for pending message receiving to stop."),
  SHUTDOWN_MESSAGE_BUS_PENDING_DISPATCH_WORKER_POOL("Waiting for pending message dispatching to stop."),
  SHUTDOWN_MESSAGE_BUS_LOCAL_RECEIVE_WORKER_POOL("Waiting for local component message receiving to stop."),
  SHUTDOWN_MESSAGE_BUS_COMPONENT_WORKER_POOL("Waiting for component {0} message processing to stop."),
  SHUTDOWN_MESSAGE_BUS_BROKER("Stopping message bus JMS broker."),
  /**
   * Takes {0} as the bus, the same argument as SHUTDOWN_MESSAGE_BUS_BEGIN.
   */
  SHUTDOWN_MESSAGE_BUS_SUCCESS("Successfully stopped message bus {0}."),
  
  // 
  // Component shutdown messages
  //
  
  
  STOP_MESSAGE_PROCESSING_TIMEOUT("Message processing for component {0} did not stop within {1} milliseconds.  This may indicate a hung message processing thread."),
  NO_CONSUMER_EXCEPTION("No consumer to handle synchronized call."),
  
  //
  // Authentication settings
  //
  
  NODE_AUTHENTICATION_ENABLED("Configuring JMS authentication with userName = {0}"),
  NODE_AUTHENTICATION_DISABLED("Node will not attempt to authenticate."),
  
  //
  // Worker pool creation
  //
  CREATE_WORKER_POOLS("Creating {0} worker pool: Thread:{1} InitialThreadSize:{2} MaxThreadSize:{3} Destination:{4} Selector:{5} Type:{6}"),
  /**
   * Takes {0} as the component and {1} as the new maximum worker count.
   */
  UPDATE_COMPONENT_WORKER_POOL("Update worker pool for component: {0}, with max worker size: {1}"),
  
  /**
   * Takes {0} as the URL for which no active bus was found.
   */
  INACTIVE_OUTBOUND_CONNECTION(
      "Ignoring outbound connection request because there is no active message bus with URL {0}"),
  RECONNECT_REMOTE_NODE_CALLED("Attempting to reconnect with node {0}"),
  RECONNECT_REMOTE_NODE("Start reconnecting with node {0}, discarding existing the bridge."),
  FOUND_EXISTING_BRIDGE("Found an existing matching bridge with remote broker name {0}."),
  CREATE_NEW_BRIDGE("Bridge with remote node (broker name {0}) does not exist; Bridge with remote node"),
  LOCATING_REMOTE_BRIDGE("Reconnect: searching existing bridges for {0}"),
  
  FOUND_A_BRIDGE("Reconnect: found a bridge: {0}"),
  RECONNECT_UNEXPECTED_EXCEPTION("Reconnect: encountered an unexpected exception {0}"),
  UNEXPECTED_DISCOVER_AGENT("Unexpected discover agent: {0}; expecting {1}"),
  /**
   * Takes {0} as the remote node whose explicit reconnect is skipped.
   */
  ABORT_RECONNECT(
      "Abort explicit reconnect with remote node {0}; recovery is already in progress"),
  UNEXPECTED_BRIDGE_TYPE("Reconnect: encountered an unexpected bridge type: {0}"),
  /**
   * Takes {0} as the remote broker name, like the other reconnect messages.
   */
  BRIDGE_DISPOSED("Bridge to remote broker {0} is already disposed. Will clear it from discover network connector."),
  RECONNECT_DID_NOT_FIND_EVENT("Reconnect: didn't find the event associated with remote broker: {0}"),
  
  /**
   * The square brackets are plain text, since MessageFormat treats only braces and single quotes
   * specially.
   */
  FAILED_TO_RESET_DELIVERY_ATTEMPTS("Failed to reset delivery attempts for message [{0}]")
  ;

  /**
   * Gets the log message for this particular enumerated value.
   * 
   * @return log message for this enumerated value.
   */
  public String getLogMessage() {
    // Returns the raw pattern with placeholders intact; formatting is left to the caller.
    return logMessage;
  }
  
  /**
   * Stores the log message of this particular enumerated value.
   */
  private String logMessage;

  /**
   * Constructs a LogMessages object that stores information about
   * the given logged message.
   * 
   * @param logMessage
   */
  LogMessages(String logMessage) {
    // Runs once per constant when the enum is initialized. This is the only place logMessage is
    // assigned, so each pattern stays fixed.
    setLogMessage(logMessage);
  }
  
  /**
   * Sets the log message that this enumerated value stores.
   * 
   * @param logMessage
   */
  private void setLogMessage(String logMessage) {
    // Private and called only from the constructor, so no code outside the enum can change a
    // constant's text.
    this.logMessage = logMessage;
  }
  

}
