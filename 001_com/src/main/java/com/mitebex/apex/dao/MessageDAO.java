package com.mitebex.apex.dao;

import com.mitebex.foundation.component.communication.MessageBusMessage;

import java.util.Date;
import java.util.List;
import java.util.Set;

/**
 * Persistence for message bus messages, each tracked by source node, bus id and posted state.
 */
public interface MessageDAO {

	/**
	 * Save a MessageBusMessage that has been posted successfully from this node.
	 * 
	 * @param message
	 */
	void savePostedMessage(MessageBusMessage message);

	/**
	 * Save a MessageBusMessage that has NOT been posted successfully from this node to a remote bus.
	 * 
	 * @param message
	 */
	void saveUnpostedMessage(MessageBusMessage message);

	/**
	 * Read this message from an external source (i.e. a queue) to be re-played when it is posted.
	 * 
	 * @param message
	 */
	void injectMessage(MessageBusMessage message);

	/**
	 * Delete a MessageBusMessage
	 * 
	 * @param messageId
	 */
	void delete(long messageId);

	/**
	 * Bulk form of delete(long) for many ids in one call.
	 */
	void delete(Set<Long> messageIds);
	
	/**
	 * Delete unposted MessageBusMessages that were posted from a node which does not currently host the given MessageBus
	 * 
	 * @param pendingBusId
	 * @param sourceNodeId - allow the current node to be a source to not delete any messages that have been posted since bootstrap
	 */
	void reposessMessages(long pendingBusId, Long sourceNodeId);

	/**
	 * Mark messages posted against a given bus so they will be processed again after reposession.
	 * @param busId 
	 */
	void unpostMessages(long busId);

	/**
	 * Return a collection of unposted MessageBusMessages from this node for the specified bus id
	 * 
	 * @param busId
	 * @param maxResults - maximum number of results to return from query
	 */
	List<MessageBusMessage> getUnpostedMessagesByBusId(long busId, int maxResults);

	/**
	 * Return a count of unposted messages for this node
	 * 
	 * @param busId
	 */
	int getUnpostedMessageCount(long busId);

	/**
	 * Set source node id to this node for any message bus messages which were posted from competitors.
	 * @param nodeId 
	 */
	void adoptOrphanedMessages(long nodeId);

	/**
	 * Deletes all messages regardless of posted status
	 */
	void deleteAllMessages();

	/**
	 * Looks up one message by its id.
	 */
	MessageBusMessage getMessage(long id);
	
	/**
	 * Returns a Date that reflects when the system last expected activity.
	 */
	Date getLatestExpectActiveTime();
	
	/**
	 * Sets the isActive bit for all messages for the specified bus id that are currently marked as
	 * tagged but not canceled.
	 * @param busId
	 */
	void retryTagged(long busId);
	
	/**
	 * Operates on pending messages for one bus; retryTagged later reactivates messages that are
	 * tagged and not canceled.
	 */
	void tagActivePending(long busId);
}
