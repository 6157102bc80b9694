/*
 * Carries three parallel lists of response statistics: response strings, their counts and
 * contribution strings. Nothing checks that the lists have the same length or that their positions
 * line up.
 */
package com.quabelor.reb.client.reporting;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class EventResponseStatsDTO implements Serializable {
	private static final long serialVersionUID = 1L;

	private List<String> responses;
	private List<Long> counts;
	private List<String> contribution;

	public EventResponseStatsDTO() {
	}

	/**
	 * Copies each collection into a new LinkedList, so later changes to the arguments do not
	 * affect this object. A null argument makes the LinkedList copy throw NullPointerException.
	 */
	public EventResponseStatsDTO(Collection<String> responses, Collection<Long> counts, Collection<String> contribution) {
		this.responses = new LinkedList<String>(responses);
		this.counts = new LinkedList<Long>(counts);
		this.contribution = new LinkedList<String>(contribution);
	}

	@Override
	public String toString() {
		return responses + " " + counts + " " + contribution;
	}

	public List<String> getContribution() {
		// Gives a fresh empty list when the field is null, so adding to that result stores
		// nothing. The setters, unlike the constructor, keep the caller's list without copying it.
		return contribution == null ? new ArrayList<String>() : contribution;
	}

	public void setContribution(List<String> contribution) {
		this.contribution = contribution;
	}

	public List<String> getResponses() {
		return responses == null ? new ArrayList<String>() : responses;
	}

	public void setResponses(List<String> responses) {
		this.responses = responses;
	}

	public List<Long> getCounts() {
		return counts == null ? new ArrayList<Long>() : counts;
	}

	public void setCounts(List<Long> counts) {
		this.counts = counts;
	}

}
