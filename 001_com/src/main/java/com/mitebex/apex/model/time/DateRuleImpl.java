package com.mitebex.apex.model.time;

import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.utility.JDOMUtility;

import java.util.SortedSet;
import java.util.UUID;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The Base class for date rules
 * 
 */
@SuppressWarnings( { "unchecked" })
public abstract class DateRuleImpl extends AlarmPointAuditableModelObject implements DateRule
{
	private static final long serialVersionUID = 6826307103677697240L;
	private String description;
	private boolean visible = false;
	private boolean excludeHolidays = false;
	protected transient DateRangeNormalizer normalizer = DateRangeNormalizerImpl.getInstance();
	private static final String elementName = "";
	private UUID orgUuid;
	private UUID updatedByUuid;
	private UUID revisionableObjectUuid;

	public UUID getOrgUuid()
	{
		return orgUuid;
	}

	public void setOrgUuid(UUID orgUuid)
	{
		this.orgUuid = orgUuid;
	}

	public UUID getUpdatedByUuid()
	{
		return updatedByUuid;
	}

	public void setUpdatedByUuid(UUID updatedByUuid)
	{
		this.updatedByUuid = updatedByUuid;
	}

	public UUID getRevisionableObjectUuid()
	{
		return revisionableObjectUuid;
	}

	public void setRevisionableObjectUuid(UUID revisionableObjectUuid)
	{
		this.revisionableObjectUuid = revisionableObjectUuid;
	}

	/**
	 * A rule on its own has no exclusions to resolve.
	 */
	public void resolveExclusionOverlaps(DateRule exclusion, DateRange forward)
	{
	}

	/**
	 * Rules that are not lists of ranges keep their dates.
	 */
	public boolean substractRange(DateRange rangeToRemove)
	{
		return false;
	}
	/**
	 * Returns the description
	 * 
	 * @return the description
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Sets the description
	 * 
	 * @param description -
	 *            the description
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	public void setTimeZone(TimeZone timeZone)
	{
	}

	/**
	 * Provides the visibility flag.
	 * 
	 * @return visibility flag
	 */
	public boolean isVisible()
	{
		return visible;
	}

	/**
	 * Sets the visibility flag.
	 * 
	 * @param visible
	 *            boolean
	 */
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	/**
	 * Tell whether or not to exclude holidays.
	 * 
	 * @return excludeHolidays
	 */
	public boolean isExcludeHolidays()
	{
		return excludeHolidays;
	}

	/**
	 * Sets the exclude holidays flag
	 * 
	 * @param excludeHolidays
	 *            Boolean
	 */
	public void setExcludeHolidays(boolean excludeHolidays)
	{
		this.excludeHolidays = excludeHolidays;
	}

	/**
	 * This method will return all the date ranges within the specified dateRange. The DateRange returned represents
	 * the entire range of time affected by the schedule information.
	 * 
	 * @param dateRange
	 *            The dateRange to restrict the date range search
	 * @return a SortedSet which contains collections of DateRange objects.
	 */
	public SortedSet<DateRange> getCoalescedDateRanges(DateRange dateRange)
	{
		SortedSet<DateRange> chunks = getDateRanges(dateRange);
		chunks = normalizer.addDateRanges(chunks, null);
		return chunks;
	}

    /**
     * This method will return all the schedule start ranges within the specified dateRange. The DateRange returned represents
     * the schedule start date regardless of duration affected by the schedule information.
     *
     * @param dateRange The dateRange to restrict the start range search
     * @return a SortedSet which contains collections of Date objects.
     */
    public SortedSet<DateRange> getCoalescedStartRanges(DateRange dateRange)
    {
        SortedSet<DateRange> chunks = getStartRanges(dateRange);
        chunks = normalizer.addDateRanges(chunks,null);
        return chunks;
    }
	/**
	 * If the object represents a twentyFour/seven, then return true. Otherwise, return false.
	 * 
	 * @return true/false
	 */
	public boolean isTwentyFourSeven()
	{
		return false;
	}

	public String toXML()
	{
		return JDOMUtility.getPrettyFormatXMLOutputter().outputString(toDocument());
	}

	public Document toDocument()
	{
		Document doc = new Document();
		doc.setRootElement(new Element(elementName));
		return doc;
	}

	/**
	 * Implements the compareTo method.
	 * 
	 * @param obj -
	 *            the object to compare
	 * @return a negative value, zero or a positive value
	 */
	public int compareTo(DateRule obj)
	{
		String logonName = getDescription() == null ? "" : getDescription();
		String otherLogonName = obj.getDescription() == null ? "" : obj.getDescription();

		if (this instanceof RepeatingPattern && obj instanceof RepeatingPattern)
		{
			RepeatingPattern thisRepeat = (RepeatingPattern) this;
			RepeatingPattern otherRepeat = (RepeatingPattern) obj;

			logonName += thisRepeat.getExternalKey();
			otherLogonName += otherRepeat.getExternalKey();
		}
		return logonName.compareTo(otherLogonName);
	}

	public DateRule clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException(logString(LogMessages.INVALID_ARULE_CLO));
	}
}
