package com.mitebex.foundation.audit;

import com.mitebex.foundation.FoundationObject;

import java.util.Comparator;
import java.util.Date;

/**
 * The AuditEvent is used to audit events occurring within the system and is also the base
   class for the more specialized audit events.
 *
 */
public class AuditEventImpl extends FoundationObject implements AuditEvent {
	private long id;
	private AuditEventType type;
	private Date timestamp;
	private Long orgId;
	private Date whenCreated;
		
	/**
	 * Protected constructor.
	 */
	protected AuditEventImpl(){
	}
	
	/** Creates instance of AuditEvent.
	 * @param type
	 * 		should specify the base audit type that caused this event to be generated.
	 */
	public AuditEventImpl(AuditEventType type, Long orgId) {
		this.setType(type);
		this.setTimestamp(new Date());
		this.setOrgId(orgId);
	}
	
	/** Return type
	 * @return
	 * the type of audit event.
	 */
	@Override
	public AuditEventType getType() {
		return type;
	}
	public void setType(AuditEventType type) {
		this.type = type;
	}
	
	/** Returns id
	 * @return
	 * a generated unique identifier of the event.
	 */
	@Override
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	/** Return timestamp
	 * @return
	 * the time the event was generated.
	 */
	@Override
	public final Date getTimestamp(){
		return timestamp;
	}

	@Override
	public void setTimestamp(Date timestamp) {
		this.timestamp = timestamp;
	}

	public void resetId() {
		this.setId(0L);
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public static Comparator<AuditEvent> getDefaultComparator() {
		return new DefaultAuditEventComparator();
	}

	public static class DefaultAuditEventComparator implements Comparator<AuditEvent>{
		@Override
		public int compare(AuditEvent ae1, AuditEvent ae2) {
			int result = ae1.getTimestamp().compareTo(ae2.getTimestamp());
			if(result != 0){
				return result;
			}
			if(ae1.getId() < ae2.getId()) {
				return -1;
			}else if(ae1.getId() > ae2.getId()) {
				return 1;
			}else{
				return 0;
			}
		}
	}
}
