/*
 * Plain persistable holder of an id, two int ranking numbers and an event domain id; every setter
 * stores its argument as given with no checks, so zero and negative values are kept as they are.
 */
package com.mitebex.apex.model;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.foundation.type.Cacheable;

public class ImportantPredicateImpl extends AlarmPointObject implements Cacheable {
	private static final long serialVersionUID = 6839200980554121148L;

	private long id;

	private int importantRankingNumber;

	private int rankingNumber;

	private long eventDomainId;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getImportantRankingNumber() {
		return importantRankingNumber;
	}

	public void setImportantRankingNumber(int importantRankingNumber) {
		this.importantRankingNumber = importantRankingNumber;
	}

	public int getRankingNumber() {
		return rankingNumber;
	}

	public void setRankingNumber(int rankingNumber) {
		this.rankingNumber = rankingNumber;
	}

	public long getEventDomainId() {
		return eventDomainId;
	}

	public void setEventDomainId(long eventDomainId) {
		this.eventDomainId = eventDomainId;
	}
}
