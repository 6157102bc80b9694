/*
 * Ties a Predicate to the EventDomain that owns it: the staged key is defaulted and mapped to an
 * EventDomain, and the predicate is added to that domain if it is not already present. Reading
 * goes the other way, asking the subscription service for the domain that holds the predicate and
 * mapping that domain back to a string.
 */
package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.model.EventDomain;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.services.view.SubscriptionService;

import java.util.Collection;

public class EnterprisePredicateEventDomainFieldSynchronizerImpl extends EnterpriseFieldSynchronizerImpl {
	private SubscriptionService subscriptionService;

	@Override
	public void setModelPropertyValue(String value) {
		Predicate pred = (Predicate) getModelObject();
		EventDomain owner = (EventDomain) getModelTypeMapper().toModelObject(getFieldDefaulter().defaultValue(value));

		if (owner == null) {
			StringBuilder sb = new StringBuilder();
			sb.append("Cannot find Event Domain with external key: ");
			sb.append(value);
			//A missing reference is reported as a property processing failure.
			AlarmPointNotFoundException ex = new AlarmPointNotFoundException(sb.toString());
			// The field name comes from the audit factory's current field rather than from
			// getModelPropertyName.
			throw buildCannotProcessPropertyException(SynchronizerAuditEventFactory.getFieldName(),
					EventDomain.class.toString(), PropertyDirection.SET, ex);
		} else {
			Collection<Predicate> predicates = owner.getPredicates();
			// The contains check keeps repeated syncs of the same row from adding the predicate
			// twice.
			if(! predicates.contains(pred)){
				owner.addPredicate(pred, true);
			}
		}
	}

	@Override
	public String getModelPropertyValue() {
		Predicate predicate = (Predicate) getModelObject();
		return getModelTypeMapper().toStringValue(getSubscriptionService().getEventDomainWithPredicate(predicate));
	}

	public SubscriptionService getSubscriptionService() {
		return subscriptionService;
	}

	public void setSubscriptionService(SubscriptionService subscriptionService) {
		this.subscriptionService = subscriptionService;
	}
}
