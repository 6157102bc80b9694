/*
 * Abstract base holding the state shared by vacation replacements: identifiers, name, vacationer,
 * replacement person, replacement period, external ownership and sync data, and audit fields.
 * Subclasses supply the type. This class supplies accessors, activity checks against the period, a
 * descending order by name and a separate comparator by period. The period getter never returns
 * null because it creates an empty DateRangeImpl on first access, and both builders call methods
 * on its result directly.
 */
package com.mitebex.apex.model.vacationReplacements;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.time.DateRange;
import com.mitebex.apex.model.time.DateRangeImpl;
import com.mitebex.foundation.log.LogProxy;

import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public abstract class VacationReplacementImpl extends AlarmPointModelObject implements VacationReplacement, Comparable<VacationReplacement> {

	private static final long serialVersionUID = 1L;

	protected UUID uuid;

	/**
	 * Name of the vacation replacement
	 */
	protected String name;

	protected Person vacationer;

	/**
	 * A null replacement marks the entry as a vacancy for VacationReplacementUtil.
	 */
	protected Person replacement;

	protected DateRange replacementPeriod;

	/**
	 * Updated time used to know when last updated
	 */
	private Long webUpdated;

	private String externalKey;

	private boolean isExternallyOwned;

	private Date lastSyncDate;

    private UUID orgUuid;

    private UUID updatedByUuid;

    @Override
	public UUID getUuid(){
		return uuid;
	}

	@Override
	public void setUuid(UUID uuid){
		this.uuid = uuid;
	}

	@Override
	public String getName(){
		return name;
	}

	@Override
	public void setName(String name){
		// A null name is ignored, so a name once set cannot be cleared through this setter.
		if (name != null){
			this.name = name;
		}
	}

	@Override
	public Person getVacationer(){
		return vacationer;
	}

	@Override
	public void setVacationer(Person vacationer){
		this.vacationer = vacationer;
	}

	@Override
	public Person getReplacement(){
		return replacement;
	}

	@Override
	public void setReplacement(Person replacement){
		this.replacement = replacement;
	}

	@Override
	public DateRange getReplacementPeriod(){
		// The created empty range is stored, so later changes made to it are kept.
		if (this.replacementPeriod == null){
			this.replacementPeriod = new DateRangeImpl();
		}
		return replacementPeriod;
	}

	@Override
	public void setReplacementPeriod(DateRange replacementPeriod){
		this.replacementPeriod = replacementPeriod;
	}

	@Override
	public boolean isActive(Date checkDate){
		return getReplacementPeriod().inRange(checkDate);
	}

	@Override
	public boolean isActive(DateRange period){
		return getReplacementPeriod().overlaps(period);
	}

	/**
	 * Sort on name, descending
	 */
	@Override
	public int compareTo(VacationReplacement o){
		// The arguments are reversed to sort in descending order: with this named "a" and o named
		// "b", "b".compareTo("a") is greater than 0, so "a" sorts after "b". Both names must be
		// non-null.
		return o.getName().compareTo(this.getName());
	}

	/**
	 * The period comes from the getter, so the required list never holds a null period.
	 */
	@Override
	public List<Object> registerRequired(){
		// name, replacementPeriod
		return createRequiredList(getName(), getReplacementPeriod());
	}

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass(){
		// Returns this base class for every subclass, not the runtime class.
		return VacationReplacementImpl.class;
	}

	@Override
	public Long getWebUpdated() { 
            return webUpdated;  
        }  

	@Override
        public void setWebUpdated(Long webUpdated) {  
            this.webUpdated = webUpdated; 
        } 

	/**
	 * Returns a new comparator on each call; the comparator holds no state.
	 */
	public static Comparator<VacationReplacement> getPeriodComparator(){
		return new VacationReplacementPeriodComparator();
	}

	public static class VacationReplacementPeriodComparator implements Comparator<VacationReplacement>{

		@Override
		public int compare(VacationReplacement vacation1, VacationReplacement vacation2){

			// The order comes from the period's compareTo. Null entries are not ordered; they
			// raise a ClassCastException carrying a formatted log message.
			if (vacation1 != null && vacation2 != null){
				return vacation1.getReplacementPeriod().compareTo(vacation2.getReplacementPeriod());
			}
			else{
				throw new ClassCastException(new LogProxy(VacationReplacementPeriodComparator.class)
						.format(LogMessages.INVALID_VACR_NULL_COMPARE));
			}
		}
	}

	/**
	 * @return the externalKey
	 */
	@Override
	public String getExternalKey(){
		return externalKey;
	}

	/**
	 * @param externalKey
	 *            the externalKey to set
	 */
	@Override
	public void setExternalKey(String externalKey){
		this.externalKey = externalKey;
	}

	@Override
	public boolean isExternallyOwned(){
		return isExternallyOwned;
	}

	@Override
	public void setExternallyOwned(boolean isExternallyOwned){
		this.isExternallyOwned = isExternallyOwned;
	}

	/**
	 * @return the Date of the last successful synchronization attempt
	 */
	@Override
	public Date getLastSyncDate(){
		return lastSyncDate;
	}

	/** Sets the Date of the last successful synchronization attempt */
	@Override
	public void setLastSyncDate(Date lastSyncDate){
		this.lastSyncDate = lastSyncDate;
	}

    @Override
    public UUID getOrgUuid() {
        return orgUuid;
    }

    @Override
    public void setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
    }

    @Override
    public UUID getUpdatedByUuid() {
        return updatedByUuid;
    }

    @Override
    public void setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }

    @Override
	public String toString(){
		// Reads the fields directly, so an unset period prints as null instead of being created
		// through the getter.
		StringBuilder builder = new StringBuilder();
		builder.append("name: ").append(name).append("\n");
		builder.append("vacationer: ").append(vacationer).append("\n");
		builder.append("replacement: ").append(replacement).append("\n");
		builder.append("replacementPeriod: ").append(replacementPeriod).append("\n");
		return builder.toString();
	}

}
