package com.mitebex.apex.model.messaging;

import com.mitebex.apex.model.Predicate;

import java.util.Date;

/** This interface abstracts the bridging of the {@link MessageDomain} and {@link Predicate}
 */
public interface MessageDomainPredicate extends Predicate {
	/**
	 * Links one Predicate to one MessageDomain; other Predicate methods are expected to delegate
	 * to the wrapped predicate.
	 */
	public void setId(long id);
	public Date getLastUpdate();
	public void setLastUpdate(final Date lastUpdate);
	public MessageDomain getMessageDomain();
	public void setMessageDomain(final MessageDomain messageDomain);
	public Predicate getPredicate();
	public void setPredicate(final Predicate predicate);
	/**
	 * Id of the wrapped predicate, which is separate from this link's own id.
	 */
	public long getPredicateId();
}
