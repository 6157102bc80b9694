/*
 * Carries one row of a performance report: event and response counts, a response percentage,
 * response times in minutes and escalation counts, for either a person or a group. The three
 * constructors fill the same metrics and differ in which subject they build; the third chooses by
 * whether a first name is given. Getters for the person and group return empty placeholders rather
 * than null, and compareTo orders rows by person first, then by group.
 */
package com.quabelor.reb.client.reporting;

import com.mitebex.apex.model.RecipientCategory;
import com.quabelor.reb.client.common.Id;
import com.quabelor.reb.client.group.GroupSummary;
import com.quabelor.reb.client.user.PersonDTO;

import java.io.Serializable;

public class PerformanceReportDTO implements Serializable, Comparable<PerformanceReportDTO> {

	private static final long serialVersionUID = 7243082365855626198L;

	private Long eventCount;
	private Long responseCount;
	/**
	 * Stored as given; nothing here derives it from eventCount and responseCount.
	 */
	private Double percentageResponses;

	private Long positiveResponseCount;
	private Long negativeResponseCount;
	private Long neutralResponseCount;

	private Double averageTimeToRespondMinutes;

	private Double maxTimeToRespondMinutes;
	private Double averageFirstTimeToRespondMinutes;

	private Double maxFirstTimeToRespondMinutes;
	private Long peerEscalationCount;
	private Long managerEscalationCount;

	/**
	 * Set only through its setter; no constructor fills it.
	 */
	private String encryptedDetailsUrl;

	/**
	 * The constructors set at most one of personDTO and groupDTO, but the setters can set both,
	 * and then getRecipientCategory and getDisplayName disagree on which one wins.
	 */
	private PersonDTO personDTO;
	private GroupSummary groupDTO;

	public PerformanceReportDTO() {

	}

	/**
	 * Builds a person row: personId, names and site go into a PersonDTO, with targetName used as
	 * its user id; groupDTO stays null, so the category is PERSON.
	 */
	public PerformanceReportDTO(Long personId, String firstName, String lastName,
			String targetName, String site, Long eventCount, Long responseCount, Double percentageResponses,
			Long positiveResponseCount, Long negativeResponseCount, Long neutralResponseCount,
			Double averageTimeToRespondMinutes, Double maxTimeToRespondMinutes,
			Double averageFirstTimeToRespondMinutes, Double maxFirstTimeToRespondMinutes,
			Long peerEscalationCount, Long managerEscalationCount) {
		super();
		this.eventCount = eventCount;
		this.responseCount = responseCount;
		this.percentageResponses = percentageResponses;

		this.positiveResponseCount = positiveResponseCount;
		this.negativeResponseCount = negativeResponseCount;
		this.neutralResponseCount = neutralResponseCount;

		this.averageTimeToRespondMinutes = averageTimeToRespondMinutes;
		this.maxTimeToRespondMinutes = maxTimeToRespondMinutes;

		this.averageFirstTimeToRespondMinutes = averageFirstTimeToRespondMinutes;
		this.maxFirstTimeToRespondMinutes = maxFirstTimeToRespondMinutes;

		this.peerEscalationCount = peerEscalationCount;
		this.managerEscalationCount = managerEscalationCount;

		this.personDTO = new PersonDTO.Builder()
		                 					.withId(personId)
		                 					.withUserId(targetName)
		                 					.withFirstName(firstName)
		                 					.withLastName(lastName)
		                 					.withSite(site)
		                 					.build();
	}

	/**
	 * Builds a group row from id, name and description; personDTO stays null, so getDisplayName
	 * returns the group name and getRecipientCategory returns GROUP.
	 */
	public PerformanceReportDTO(Id id, String groupName, String description, Long eventCount,
			Long responseCount, Double percentageResponses, Long positiveResponseCount,
			Long negativeResponseCount, Long neutralResponseCount, Double averageTimeToRespondMinutes,
			Double maxTimeToRespondMinutes, Double averageFirstTimeToRespondMinutes,
			Double maxFirstTimeToRespondMinutes, Long peerEscalationCount, Long managerEscalationCount) {
		super();
		this.eventCount = eventCount;
		this.responseCount = responseCount;
		this.percentageResponses = percentageResponses;
		this.positiveResponseCount = positiveResponseCount;

		this.negativeResponseCount = negativeResponseCount;
		this.neutralResponseCount = neutralResponseCount;

		this.averageTimeToRespondMinutes = averageTimeToRespondMinutes;
		this.maxTimeToRespondMinutes = maxTimeToRespondMinutes;

		this.averageFirstTimeToRespondMinutes = averageFirstTimeToRespondMinutes;
		this.maxFirstTimeToRespondMinutes = maxFirstTimeToRespondMinutes;

		this.peerEscalationCount = peerEscalationCount;
		this.managerEscalationCount = managerEscalationCount;

		this.groupDTO = new GroupSummary(id, groupName, description);
	}

	/**
	 * Builds a row of either kind: it becomes a person when firstName is non-null and a group
	 * otherwise, so groupName and description are ignored for a person, and lastName,
	 * lowerTargetName and status are ignored for a group.
	 */
	public PerformanceReportDTO(Id id, String groupName, String description,
			String firstName, String lastName, String lowerTargetName, String status,
			Long eventCount, Long responseCount, Double percentageResponses, Long positiveResponseCount,
			Long negativeResponseCount, Long neutralResponseCount, Double averageTimeToRespondMinutes,
			Double maxTimeToRespondMinutes, Double averageFirstTimeToRespondMinutes,
			Double maxFirstTimeToRespondMinutes,
			Long peerEscalationCount, Long managerEscalationCount) {
		super();
		this.eventCount = eventCount;
		this.responseCount = responseCount;
		this.percentageResponses = percentageResponses;
		this.positiveResponseCount = positiveResponseCount;

		this.negativeResponseCount = negativeResponseCount;
		this.neutralResponseCount = neutralResponseCount;

		this.averageTimeToRespondMinutes = averageTimeToRespondMinutes;
		this.maxTimeToRespondMinutes = maxTimeToRespondMinutes;

		this.averageFirstTimeToRespondMinutes = averageFirstTimeToRespondMinutes;
		this.maxFirstTimeToRespondMinutes = maxFirstTimeToRespondMinutes;

		this.peerEscalationCount = peerEscalationCount;
		this.managerEscalationCount = managerEscalationCount;

		// A non-null firstName alone decides the kind; lastName may still be null and is passed on
		// as is.
		if (firstName != null) {
			// id must be non-null on this path, because longValue() is called on it.
			this.personDTO = new PersonDTO.Builder()
			                 				.withId(id.longValue())
                 							.withUserId(lowerTargetName)
                 							.withFirstName(firstName)
                 							.withLastName(lastName)
                 							.withStatus(status)
                 							.build();
		}else {
			this.groupDTO = new GroupSummary(id, groupName, description);
		}
	}

	public Long getEventCount() {
		return this.eventCount;
	}

	public void setEventCount(Long eventCount) {
		this.eventCount = eventCount;
	}

	public Long getResponseCount() {
		return this.responseCount;
	}

	public void setResponseCount(Long responseCount) {
		this.responseCount = responseCount;
	}

	public Double getPercentageResponses() {
		return this.percentageResponses;
	}

	public void setPercentageResponses(Double percentageResponses) {
		this.percentageResponses = percentageResponses;
	}

	public Long getPositiveResponseCount() {
		return this.positiveResponseCount;
	}

	public void setPositiveResponseCount(Long positiveResponseCount) {
		this.positiveResponseCount = positiveResponseCount;
	}

	public Long getNegativeResponseCount() {
		return this.negativeResponseCount;
	}

	public void setNegativeResponseCount(Long negativeResponseCount) {
		this.negativeResponseCount = negativeResponseCount;
	}

	public Long getNeutralResponseCount() {
		return this.neutralResponseCount;
	}

	public void setNeutralResponseCount(Long neutralResponseCount) {
		this.neutralResponseCount = neutralResponseCount;
	}

	public Double getAverageTimeToRespondMinutes() {
		return this.averageTimeToRespondMinutes;
	}

	public void setAverageTimeToRespondMinutes(Double averageTimeToRespondMinutes) {
		this.averageTimeToRespondMinutes = averageTimeToRespondMinutes;
	}

	public Double getMaxTimeToRespondMinutes() {
		return this.maxTimeToRespondMinutes;
	}

	public void setMaxTimeToRespondMinutes(Double maxTimeToRespondMinutes) {
		this.maxTimeToRespondMinutes = maxTimeToRespondMinutes;
	}

	public Double getAverageFirstTimeToRespondMinutes() {
		return this.averageFirstTimeToRespondMinutes;
	}

	public void setAverageFirstTimeToRespondMinutes(Double averageFirstTimeToRespondMinutes) {
		this.averageFirstTimeToRespondMinutes = averageFirstTimeToRespondMinutes;
	}

	public Double getMaxFirstTimeToRespondMinutes() {
		return this.maxFirstTimeToRespondMinutes;
	}

	public void setMaxFirstTimeToRespondMinutes(Double maxFirstTimeToRespondMinutes) {
		this.maxFirstTimeToRespondMinutes = maxFirstTimeToRespondMinutes;
	}

	public Long getPeerEscalationCount() {
		return this.peerEscalationCount;
	}

	public void setPeerEscalationCount(Long peerEscalationCount) {
		this.peerEscalationCount = peerEscalationCount;
	}

	public Long getManagerEscalationCount() {
		return this.managerEscalationCount;
	}

	public void setManagerEscalationCount(Long managerEscalationCount) {
		this.managerEscalationCount = managerEscalationCount;
	}


	public String getEncryptedDetailsUrl() {
		return this.encryptedDetailsUrl;
	}

	public void setEncryptedDetailsUrl(String encryptedDetailsUrl) {
		this.encryptedDetailsUrl = encryptedDetailsUrl;
	}

	/**
	 * Any non-null groupDTO makes the row a group, even if personDTO is also set; a row with
	 * neither set reports PERSON.
	 */
	public RecipientCategory getRecipientCategory() {
		return groupDTO != null ? RecipientCategory.GROUP : RecipientCategory.PERSON;
	}

	/**
	 * Returns an empty string when neither subject is set, and the person wins when both are. A
	 * person with a null user id shows as "Deleted User"; otherwise last name Smith, first name Jo
	 * and user id jsmith give "Smith, Jo (jsmith)".
	 */
	public String getDisplayName() {
		String displayName = "";
		if(personDTO != null) {
			displayName = personDTO.getUserId() == null ? "Deleted User" : personDTO.getLastName() + ", " + personDTO.getFirstName() + " (" + personDTO.getUserId() + ")";
		}else if(groupDTO != null) {
			displayName = groupDTO.getName();
		}
		return displayName;
	}

	public PersonDTO getPersonDTO() {
		// Never returns null: with no person it builds a new empty PersonDTO on each call, and
		// that object is not stored, so changes to it are lost.
		return this.personDTO != null ? this.personDTO : new PersonDTO.Builder().build();
	}

	public void setPersonDTO(PersonDTO personDTO) {
		this.personDTO = personDTO;
	}

	public GroupSummary getGroupDTO() {
		// Likewise builds a new empty GroupSummary on each call when no group is set, without
		// storing it.
		return this.groupDTO != null ? this.groupDTO : new GroupSummary();
	}

	public void setGroupDTO(GroupSummary groupDTO) {
		this.groupDTO = groupDTO;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		result.append("\nPerformanceReportDTO: \n");
		result.append("eventCount: " + this.eventCount + "\n");
		result.append("responseCount: " + this.responseCount + "\n");
		result.append("percentageResponses: " + this.percentageResponses + "\n");
		result.append("positiveResponseCount: " + this.positiveResponseCount + "\n");
		result.append("negativeResponseCount: " + this.negativeResponseCount + "\n");
		result.append("neutralResponseCount: " + this.neutralResponseCount + "\n");
		result.append("averageTimeToRespondMinutes: " + this.averageTimeToRespondMinutes + "\n");
		result.append("averageTimeToRespondMinutes: " + this.getAverageTimeToRespondMinutes() + "\n");
		result.append("maxTimeToRespondMinutes: " + this.maxTimeToRespondMinutes + "\n");
		result.append("averageFirstTimeToRespondMinutes: " + this.averageFirstTimeToRespondMinutes + "\n");
		result.append("maxFirstTimeToRespondMinutes: " + this.maxFirstTimeToRespondMinutes + "\n");
		result.append("peerEscalationCount: " + this.peerEscalationCount + "\n");
		result.append("managerEscalationCount: " + this.managerEscalationCount + "\n");
		result.append("encryptedDetailsUrl: " + this.encryptedDetailsUrl + "\n");
		// Checks the fields rather than the getters, so the empty placeholders those getters build
		// are never printed.
		if (this.personDTO != null) {
			result.append("personDto: " + getPersonDTO().toString() + "\n");
		}
		if (this.groupDTO != null) {
			result.append("groupDto: " + getGroupDTO().toString() + "\n");
		}
		return result.toString();
	}

	/**
	 * Compares persons first and uses groups only to break ties. Because both getters return
	 * placeholders instead of null, a group row compares an empty PersonDTO with the other row's
	 * PersonDTO, so the result rests on PersonDTO.compareTo; a null other throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(PerformanceReportDTO other) {
		int result = nullSafeComparator(this.getPersonDTO(), other.getPersonDTO());
		if (result != 0) return result;
		return nullSafeComparator(this.getGroupDTO(), other.getGroupDTO());
	}

	/**
	 * Treats null as smaller than any value: exactly one null gives -1 when the first is null and
	 * 1 when the second is, two nulls give 0, and otherwise the first value's compareTo decides.
	 * Called from compareTo with the getters above, it never receives null.
	 */
	private <T extends Comparable<T>> int nullSafeComparator(T one, T two) {
		// The XOR is true only when exactly one argument is null.
		if (one == null ^ two == null) {
			return (one == null) ? -1 : 1;
		}

		if (one == null) {
			return 0;
		} else {
			return one.compareTo(two);
		}
	}
}
