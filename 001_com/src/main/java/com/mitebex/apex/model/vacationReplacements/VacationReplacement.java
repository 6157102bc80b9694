package com.mitebex.apex.model.vacationReplacements;

import com.mitebex.apex.model.AuditableModelObject;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.VacationReplacementCategory;
import com.mitebex.apex.model.time.DateRange;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Date;
import java.util.UUID;

/**
 * <p>
 * A <code>VacationReplacement</code><br/>
 * Lets another {@link Person} (<code>replacement</code>) stand in for a
 * {@link Person} (<code>vacationer</code>) during a specific
 * <code>replacementPeriod</code>. Without a <code>replacement</code> it
 * represents a vacancy.
 * </p>
 * 
 */
public interface VacationReplacement extends AuditableModelObject, AuditServiceRevisionableChangeCaptureObject
{
    public long getId();

    public UUID getUuid();

    public void setUuid(UUID uuid);

    /**
     * @return the name of the replacement
     */
    public String getName();

    /** Set the name of this replacement */
    public void setName(String name);

    /**
     * @return the {@link VacationReplacementCategory}
     */
    public VacationReplacementCategory getType();

    /**
     * Sets the {@link VacationReplacementCategory}
     * 
     * @param category
     */
    public void setType(VacationReplacementCategory category);

    /**
     * Vacationer and replacement are Persons; a null replacement marks a vacancy, as tested by
     * VacationReplacementUtil.
     */
    public Person getVacationer();

    public void setVacationer(Person vacationer);

    public Person getReplacement();

    public void setReplacement(Person replacement);

    public DateRange getReplacementPeriod();

    public void setReplacementPeriod(DateRange replacementPeriod);

    /**
     * Delegates to the period's inRange, which decides how the bounds are treated. The builders
     * instead use a start-inclusive, end-exclusive test of their own.
     */
    public boolean isActive(Date checkDate);

    public boolean isActive(DateRange period);

    /**
     * @return the externalKey
     */
    public String getExternalKey();

    /**
     * @param externalKey
     *            the externalKey to set
     */
    public void setExternalKey(String externalKey);

    /**
     * @return whether the vacation replacement should be treated as an externally owned entity
     * 
     */
    public boolean isExternallyOwned();

    /**
     * Sets the isExternallyOwned flag
     * 
     * @param isExternallyOwned
     */
    public void setExternallyOwned(boolean isExternallyOwned);

    /**
     * @return the Date of the last successful synchronization attempt
     */
    public Date getLastSyncDate();

    /** Sets the Date of the last successful synchronization attempt */
    public void setLastSyncDate(Date lastSyncDate);
}
