/*
 * Links one message domain to one underlying predicate and acts as a Predicate itself: almost
 * every Predicate method is forwarded to the wrapped predicate. getPredicate creates and keeps a
 * new PredicateImpl when none is set, so forwarded calls never meet a null field, though reading
 * from an empty wrapper changes it. Only the domain link and lastUpdate belong to the wrapper
 * itself. Equality and hash code use the (domain, predicate) pair, and sync accepts only an equal
 * pair before copying from the other side's predicate.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.CustomType;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.PredicateImpl;
import com.mitebex.apex.model.PredicateListValue;
import com.mitebex.foundation.type.Cacheable;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * Implementation class for this relationship as a facade
 */
public class MessageDomainPredicateImpl extends AlarmPointModelObject implements MessageDomainPredicate, Cacheable {

	private static final long serialVersionUID = -8116330121832114088L;
	
	/**
	 * The owning domain; the wrapper never creates one, so it stays null until set.
	 */
	private MessageDomain messageDomain;
	private Predicate predicate;
	/**
	 * Kept on the wrapper and not forwarded, unlike the predicate's own properties.
	 */
	private Date lastUpdate;
	
	public MessageDomainPredicateImpl() {
		super();
	}
	
	/**
	 * This is the constructor MessageDomainImpl uses to wrap plain predicates and bind them to
	 * itself.
	 */
	public MessageDomainPredicateImpl(Predicate predicate, MessageDomain messageDomain) {
		super();
		setPredicate(predicate);
		setMessageDomain(messageDomain);
	}

	public Date getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(Date lastUpdate) {
		this.lastUpdate = lastUpdate;
	}
	
	public MessageDomain getMessageDomain() {
		return messageDomain;
	}

	public void setMessageDomain(MessageDomain messageDomain) {
		this.messageDomain = messageDomain;
	}
	
	public Predicate getPredicate() {
		// A wrapper with no predicate gets a blank one here, and the same object is then used by
		// every later call.
		if (predicate == null) {
			predicate = new PredicateImpl();
		}
		return predicate;
	}

	public void setPredicate(Predicate predicate) {
		this.predicate = predicate;
	}
	
	public void addValue(String value) {
		getPredicate().addValue(value);
	}
	
	public int compareTo(Predicate o) {
		// The argument is passed on unchanged, so a wrapper argument reaches the wrapped
		// predicate's compareTo as a wrapper, not as its inner predicate.
		return getPredicate().compareTo(o);
	}
	
	/**
	 * Returns the wrapped predicate's id, not an id of this wrapper.
	 */
	public long getPredicateId() {
		return getPredicate().getId();
	}
	public String getName() {
		return getPredicate().getName();
	}
	
	public int getRankingNumber() {
		return getPredicate().getRankingNumber();
	}
	
	public CustomType getType() {
		return getPredicate().getType();
	}
	
	public String getTypeDescription() {
		return getPredicate().getTypeDescription();
	}
	@Deprecated
	public Collection<String> getValues() {
		return getPredicate().getValues();
	}
	
	public boolean isImportant() {
		return getPredicate().isImportant();
	}
	
	public boolean isRequired() {
		return getPredicate().isRequired();
	}

	public void setRequired(boolean isRequired) {
		this.getPredicate().setRequired(isRequired);
	}
	
	@Override
	public boolean isValidateValues() {
		return getPredicate().isValidateValues();
	}

	@Override
	public void setValidateValues(boolean validateValues) {
		getPredicate().setValidateValues(validateValues);
	}

	@Override
	public String getValidateRegularExpression() {
		return getPredicate().getValidateRegularExpression();
	}

	@Override
	public void setValidateRegularExpression(String regularExpression) {
		getPredicate().setValidateRegularExpression(regularExpression);
	}

	public boolean isListPredicate() {
		return getPredicate().isListPredicate();
	}
	
	public boolean isNew() {
		// Reports the wrapped predicate's state, not whether this wrapper has been saved.
		return getPredicate().isNew();
	}
	
	public boolean isRanked() {
		return getPredicate().isRanked();
	}
	
	public boolean isTextPredicate() {
		return getPredicate().isTextPredicate();
	}	
	
	public void removeValue(String value) {
		getPredicate().removeValue(value);
	}
	
	public void setImportant(boolean isImportant) {
		getPredicate().setImportant(isImportant);
	}
	
	public void setName(String name) {
		getPredicate().setName(name);
	}
	
	public void setRankingNumber(int rankingNumber) {
		getPredicate().setRankingNumber(rankingNumber);	
	}
	
	public void setType(CustomType type) {
		getPredicate().setType(type);
	}
	
	@Deprecated
	public void setValues(Collection<String> list) {
		getPredicate().setValues(list);
	}

	public void addListValue(PredicateListValue listvalue) {
		getPredicate().addListValue(listvalue);
	}
	
	public Set<PredicateListValue> getListValues() {
		return getPredicate().getListValues();
	}
	
	public void removeListValue(PredicateListValue listvalue) {
		getPredicate().removeListValue(listvalue);
	}
	
	public void setListValues(Set<PredicateListValue> listValues) {
		getPredicate().setListValues(listValues);
	}
	
	public void setModifiedListValues(final Set<PredicateListValue> listValues) {
		getPredicate().setModifiedListValues(listValues);
	}
	
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return MessageDomainPredicateImpl.class;
	}
	
	@Override
	public boolean equals(Object o) {
		// Accepts any MessageDomainPredicate implementation. Both sides go through getPredicate,
		// which may create a blank predicate on either object before they are compared.
		if (!(o instanceof MessageDomainPredicate)) {
			return false;
		}
		MessageDomainPredicate other = (MessageDomainPredicate) o;
		if (!ObjectUtils.equals(getPredicate(), other.getPredicate())) {
			return false;
		}
		if (!ObjectUtils.equals(getMessageDomain(), other.getMessageDomain())) {
			return false;
		}
		return true;
	}
	
	@Override
	public int hashCode() {
		// Reads the fields directly, so unlike equals it never creates a predicate. For example, a
		// domain hash of 7 and a predicate hash of 3 give 31 * 7 + 3 = 220. The value changes if
		// either part changes, which matters for wrappers already stored in hash-based sets.
		int result = messageDomain != null ? messageDomain.hashCode() : 0;
		result = 31 * result + (predicate != null ? predicate.hashCode() : 0);
		return result;
	}
	
	@Override
	protected List<Object> registerRequired() {
		// Registers the raw fields, so a predicate that is never set stays null here even though
		// getPredicate would supply one.
		return createRequiredList(predicate, messageDomain);
	}

	@Override
	public void sync(Predicate predicate) {
		// Passing equals requires the argument to be a MessageDomainPredicate with the same
		// predicate and domain, so the cast below cannot fail.
		if (!equals(predicate)) {
			throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_SYN_MSGD));
		}
		getPredicate().sync(((MessageDomainPredicate) predicate).getPredicate());
		
	}
}
