/*
 * Persistent row form of a MessageBusMessage. The message body is stored as XStream XML, while the
 * id, owning bus id, posted flag, attempt time, priority, status and creation time are kept as
 * separate queryable fields. The two-argument constructor copies these values from a message.
 * getMessage reverses this: it deserializes the XML and then overwrites the message's id,
 * priority, times and status with the stored fields. Equality and hash code depend on id alone.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.component.communication.Message;
import com.mitebex.foundation.component.communication.MessageBusMessage;
import com.mitebex.foundation.type.Priority;
import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;

public class MessageWrapper extends FoundationObject {
	
	/**
	 * One XStream instance is shared by all wrappers and created lazily by getXStream on first
	 * use.
	 */
	private static transient XStream xStream;
	
	private long id;
	private Long messageBusId;
	private String messageXML;
	private boolean posted;
	/**
	 * Both times default to creation of the wrapper and are overwritten by the message
	 * constructor.
	 */
	private Date attemptTime = new Date();
	private Priority priority;
	private Message.Status status;
	private Date createdTime = new Date();
	
	public MessageWrapper() { }
	
	public MessageWrapper(long id) { 
	    setId(id);
	}

	public MessageWrapper(MessageBusMessage message, boolean posted) {
	    setPosted(posted);
        try {
            setMessage(message);
        } catch (Exception e) {
            // Checked serialization exceptions are rethrown unchecked so the constructor declares
            // none.
            throw new RuntimeException(e);
        }
        setId(message.getId());
        // With no poster the bus id stays null, which makes the row an orphan for COUNT_ORPHANS in
        // MessageDAOImpl.
        if (message.getPoster() != null) {
            setMessageBusId(message.getPoster().getMessageBusId());
        }
        setAttemptTime(message.getAttemptTime());
        setCreatedTime(message.getCreatedTime());
        setPriority(message.getPriority());
        setStatus(message.getMessageStatus());
	}

    public MessageBusMessage getMessage() {
        // XML naming a class that no longer exists makes XStream throw
        // CannotResolveClassException, which getUnpostedMessagesByBusId catches.
        MessageBusMessage message = (MessageBusMessage) getXStream().fromXML(getMessageXML());
        message.setId(getId());
        message.setPriority(getPriority());
        message.setAttemptTime(getAttemptTime());
        message.setCreatedTime(getCreatedTime());
        message.setMessageStatus(getStatus());
        return message;
    }
    
    public long getId() {
        return id;
    }
    
    public void setId(long id) {
        this.id = id;
    }

    public void setMessage(MessageBusMessage message) throws SQLException, IOException {
        setMessageXML(getXStream().toXML(message));
    }

	public String getMessageXML() {
		return messageXML;
	}

	public void setMessageXML(String xmlString) {
		this.messageXML = xmlString;
	}

	private XStream getXStream() {
		if (xStream == null) {
			xStream = new XStream();
		}
		return xStream;
	}

	public Long getMessageBusId() {
		return messageBusId;
	}

	public void setMessageBusId(Long messageBusURL) {
		this.messageBusId = messageBusURL;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof MessageWrapper)) return false;

		final MessageWrapper that = (MessageWrapper) o;

		// Example: two wrappers with id 7 are equal whatever XML they hold.
		return (id == that.id);
	}

	@Override
	public int hashCode() {
		// XORs the high and low 32 bits of the id, which keeps the hash code consistent with
		// equals.
		return (int) (id ^ (id >>> 32));
	}
	
	public boolean isPosted() {
		return posted;
	}

	public void setPosted(boolean posted) {
		this.posted = posted;
	}

    public Date getAttemptTime() {
        return attemptTime;
    }

    public void setAttemptTime(Date attemptTime) {
        this.attemptTime = attemptTime;
    }
    
    private Priority getPriority() {
        // The assertion is checked only when assertions are enabled in the JVM.
        assert priority != null;
        return priority;
    }
    
    private void setPriority(Priority priority) {
        assert priority != null;
        this.priority = priority;
    }

    public Message.Status getStatus() {
        return status;
    }

    public void setStatus(Message.Status status) {
        this.status = status;
    }

    public Date getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(Date createdTime) {
        this.createdTime = createdTime;
    }
    
}
