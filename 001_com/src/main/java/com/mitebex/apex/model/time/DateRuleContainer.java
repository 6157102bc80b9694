package com.mitebex.apex.model.time;

import com.mitebex.apex.exceptions.AlarmPointBadStateArgumentException;
import com.mitebex.apex.model.location.Site;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.utility.JDOMUtility;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The DateRuleContainer is used to hold a set (or sets) of DateRules (both inclusive and 
 * exclusive).
 */
public class DateRuleContainer extends DateRuleImpl
{
	private static final long serialVersionUID = -1098198656459724803L;

	private Set<DateRule> inclusiveRules = new HashSet<DateRule>();
	
	private Set<DateRule> exclusiveRules = new HashSet<DateRule>();
	
	private Site site;
	
	private boolean includeSiteHolidays;

	private boolean replacementRule;
	
	/**
	 * Encoded texts used for the XML element names and the error message
	 */
	private static final String[] STRINGS = {
			decode( "" ),
			decode( "" ),
			decode( "" ),
			decode( "" ),
	};
	
	/**
	 * Reverses the character-wise XOR encoding of the stored texts
	 * @param encoded The encoded text
	 * @return The plain text
	 */
	private static String decode( String encoded )
	{
		char[] chars = encoded.toCharArray();
		
		for( int i = 0; i < chars.length; i++ )
		{
			int key;
			
			switch( i % 5 )
			{
				case 0:
					key = 17;
					break;
				case 1:
					key = 109;
					break;
				case 2:
					key = 104;
					break;
				case 3:
					key = 41;
					break;
				default:
					key = 94;
					break;
			}
			
			chars[i] = (char) ( chars[i] ^ key );
		}
		
		return new String( chars ).intern();
	}
	
	/**
	 * Default constructor
	 */
	public DateRuleContainer()
	{
	}
	
	/**
	 * Creates a container holding the same inclusive and exclusive rules as the given one
	 * @param rule The container to copy the rules from
	 */
	private DateRuleContainer( DateRuleContainer rule )
	{
		this.inclusiveRules.addAll( rule.inclusiveRules );
		this.exclusiveRules.addAll( rule.exclusiveRules );
	}

	/**
	 * Returns the total number of rules in the container
	 * @return The number of rules
	 */
	public int getSize()
	{
		return getInclusiveRules().size() + getExclusiveRules().size();
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean hasRules()
	{
		return getSize() > 0;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toXML()
	{
		return JDOMUtility.getXMLOutputter(true).outputString( toDocument() );
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public Document toDocument()
	{	
		Document result = null;
		
		Element inclusiveRuleElement = null;
		Element exclusiveRuleElement = null;
		Element daterulecontainerElement = new Element( STRINGS[2] );

		OUTER:
		{
			
			inclusiveRuleElement = new Element( STRINGS[1] );
			
			for( DateRule r : getInclusiveRules() )
			{
				inclusiveRuleElement.addContent( r.toDocument().removeContent() );
			}
			daterulecontainerElement.addContent( inclusiveRuleElement );
			
			exclusiveRuleElement = new Element( STRINGS[3] );
			
			for( DateRule r : getExclusiveRules() )
			{
				exclusiveRuleElement.addContent( r.toDocument().removeContent() );
			}
			daterulecontainerElement.addContent( exclusiveRuleElement );
			
			result = super.toDocument();
			result.getRootElement().addContent( daterulecontainerElement );
		}
		
		return( result );
	}

	/**
	 * Sets the timezone for each of the contained rules
	 * @param value The new timezone
	 */
	public void setTimeZone( TimeZone value )
	{
		for( DateRule rule : getInclusiveRules() )
		{
			if( rule != null ) rule.setTimeZone( value );
		}
		for( DateRule rule : getExclusiveRules() )
		{
			if( rule != null ) rule.setTimeZone( value );
		}
	}

	/**
	 * {@inheritDoc}
	 */
	public SortedSet<DateRange> getStartRanges( DateRange dateRange ) 
	{
		SortedSet<DateRange> result = null;
		
		OUTER:
		{
			SortedSet<DateRange> temp = null;

			DateRuleContainer siteRules = getSiteHolidays();
			
			if( siteRules != null )
			{
				result = siteRules.getStartRanges( dateRange );
				
				break OUTER;
			}

			temp = new TreeSet<DateRange>(); 
			
			for( DateRule r : getInclusiveRules() )
			{
				if( r != null && r.getClass().equals( SiteHoliday.class ) )
				{
					if( ((SiteHoliday) r).getDateRanges( dateRange ).size() > 0 )
					{
						temp.addAll( r.getDateRanges( dateRange ) );
					}
				}
				else if( r != null )	temp.addAll( r.getStartRanges( dateRange ) );
			}

			for( DateRule r : getExclusiveRules() )
			{
				if( r != null && r.getClass().equals( SiteHoliday.class ) )
				{
					if( ((SiteHoliday) r).getDateRanges( dateRange ).size() > 0 )
					{
						temp = normalizer.subtractDateRanges( temp, r.getDateRanges( dateRange ) );
					}
				}
				else if( r != null )	temp = normalizer.subtractDateRanges( temp, r.getStartRanges( dateRange ) );
			}

			result = temp;
		}
		
		return( result );
	}
	
	/**
	 * {@inheritDoc}
	 */
	public SortedSet<DateRange> getDateRanges( DateRange dateRange )
	{
		SortedSet<DateRange> result = null;
		
		OUTER:
		{
			Date inclusiveStart = dateRange.getStartDate();
			
			Date inclusiveEnd = dateRange.getEndDate();
			
			SortedSet<DateRange> temp = getStartRanges( dateRange );
			SortedSet<DateRange> resultTemp = new TreeSet<DateRange>();
	
			for( DateRange subRange : temp )
			{
				DateRange newRange = new DateRangeImpl( subRange );
				
				if( subRange == null ) continue;
				
				if( !subRange.before( inclusiveStart ) )
				{
					if( !subRange.after( inclusiveEnd ) )
					{
						if( !subRange.getStartDate().equals( subRange.getEndDate() ) )
						{
							if( subRange.inRange( inclusiveStart ) ) 
							{
								newRange.setStartDate( inclusiveStart );
								
								resultTemp.add( newRange );
							}

							if( subRange.inRange( inclusiveEnd ) ) 
							{
								newRange.setEndDate( inclusiveEnd );
								
								resultTemp.add( newRange );
							}
							
							resultTemp.add( newRange );
						}
					}
				}
			}
			
			result = resultTemp;
		}
		
		return( result );
	}

	public boolean hasShiftInRange( Date startTime, Date stopTime ) 
	{
		boolean result = false;
		
		OUTER:
		{
			DateRange range = new DateRangeImpl();
			range.setStartDate( startTime );
			range.setEndDate( stopTime );
			SortedSet<DateRange> ranges = getStartRanges( range );
			Iterator<DateRange> it = ranges.iterator();
			while( it.hasNext() )
			{
				DateRange newRange = it.next();
			
				if( newRange.overlaps( range ) ) 
				{
					result = true;
					
					break OUTER;
				}
			}
		}
		
		return( result );
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean inRange( Date ts )
	{
		boolean result = false;

		OUTER:
		{
			DateRuleContainer siteRules = getSiteHolidays();
			
			if( siteRules != null )
			{
				result = siteRules.inRange( ts );
				
				break OUTER;
			}

			for( DateRule r : getExclusiveRules() )
			{
				if( r != null && r.inRange( ts ) ) break OUTER;
			}

			for( DateRule r : getInclusiveRules() )
			{
				if( r != null && r.inRange( ts ) ) 
				{
					result = true;
					
					break OUTER;				
				}
			}
		}
		
		return( result );
	}

	/**
	 * {@inheritDoc}
	 */
	public DateRange getPreviousOccurrence( Date ts )
	{
		DateRange result = null;

		OUTER:
		{
			DateRuleContainer siteRules = getSiteHolidays();
			
			if( siteRules != null )
			{
				result = siteRules.getPreviousOccurrence( ts );
				
				break OUTER;
			}

			SortedSet<DateRange> starts = new TreeSet<DateRange>();
			SortedSet<DateRange> exclusives = new TreeSet<DateRange>();

			for( DateRule r : getInclusiveRules() )
			{
				if( r != null ) 
				{
					DateRange tmp = r.getPreviousOccurrence( ts );

					if( tmp != null ) starts.add( tmp );				
				}
			}
			
			DateRange tempRange = findRangeForRanges( starts );

			if( tempRange != null )
			{
				for( DateRule r : getExclusiveRules() )
				{				
					if( r != null && r.getClass().equals( SiteHoliday.class ) )
					{
						if( ((SiteHoliday) r).getDateRanges( tempRange ).size() > 0 )
						{
							exclusives.addAll( r.getDateRanges( tempRange ) );
						}
					}
					else if( r != null ) exclusives.addAll( r.getStartRanges( tempRange ) );
				}
			}

			SortedSet<DateRange> subtractedRules = normalizer.subtractDateRanges( starts, exclusives );
			
			if( subtractedRules.isEmpty() ) 
			{
				result = null;
			}
			else result = subtractedRules.last() ;
		}
		
		return( result );
	}

	/**
	 * {@inheritDoc}
	 */
	public DateRange getNextOccurrence( Date ts ) 
	{
		DateRange result = null;

		OUTER:
		{
			DateRuleContainer siteRules = getSiteHolidays();
			
			if( siteRules != null )
			{
				result = siteRules.getNextOccurrence( ts );
				
				break OUTER;
			}

			SortedSet<DateRange> starts = new TreeSet<DateRange>();
			SortedSet<DateRange> exclusives = new TreeSet<DateRange>();

			for( DateRule r : getInclusiveRules() )
			{
				if( r != null ) 
				{				
					DateRange tmp = r.getNextOccurrence( ts );
				
					if( tmp != null ) starts.add( tmp );				
				}
			}
			
			DateRange tempRange = findRangeForRanges( starts );

			if( tempRange != null )
			{
				for( DateRule r : getExclusiveRules() )
				{
					if( r != null && r.getClass().equals( SiteHoliday.class ) )
					{
						if( ((SiteHoliday) r).getDateRanges( tempRange ).size() > 0 )
						{
							exclusives.addAll( r.getDateRanges( tempRange ) );
						}
					}
					else if( r != null ) exclusives.addAll( r.getStartRanges( tempRange ) );
				}
			}
			
			SortedSet<DateRange> subtractedRules = normalizer.subtractDateRanges( starts, exclusives );

			if( subtractedRules == null || subtractedRules.isEmpty() )
			{
				result = null;
			}
			else result = subtractedRules.first();
		}
		
		return( result );
	}
	
	/**
	 * This method returns the next date for this date rule, ignoring exclusions.
	 * 
	 * @param ts The date to search from
	 * @return The earliest next occurrence of the inclusive rules, or null if there is none
	 */
	public DateRange getNextOccurrenceIgnoreExclusion( Date ts ) 
	{
		DateRange result = null;

		OUTER:
		{
			SortedSet<DateRange> starts = new TreeSet<DateRange>();

			for( DateRule r : getInclusiveRules() )
			{
				if( r != null ) 
				{				
					DateRange tmp = r.getNextOccurrence( ts );
					
					if( tmp == null && r instanceof RepeatingPattern ) 
					{
						Date startDate = ((RepeatingPattern) r).getInitialStartDate();
						if( startDate != null && startDate.after(ts) ) 
						{
							Calendar cal = Calendar.getInstance();
							cal.setTime( startDate );
							cal.add( Calendar.SECOND, -1 );
							tmp = r.getNextOccurrence( cal.getTime() );
						}
					}
				
					if( tmp != null ) starts.add( tmp );				
				}
			}
			
			if( starts==null || starts.isEmpty() ) 
			{
				result = null;
			}
			else result = starts.first();
		}
		
		return( result );
	}

	/**
	 * {@inheritDoc}
	 */
	public DateRange getFirstOccurrence( Date ts ) 
	{
		DateRange result = null;

		DateRuleContainer siteRules = getSiteHolidays();
		
		if( siteRules != null )
		{
			result = siteRules.getFirstOccurrence( ts );
		}
		else
		{
			SortedSet<DateRange> starts = new TreeSet<DateRange>();
			SortedSet<DateRange> exclusives = new TreeSet<DateRange>();

			for( DateRule r : getInclusiveRules() )
			{
				if( r != null ) 
				{				
					DateRange tmp = r.getFirstOccurrence( ts );
				
					if( tmp != null ) starts.add( tmp );				
				}
			}
			
			DateRange tempRange = findRangeForRanges( starts );

			if( tempRange != null )
			{
				for( DateRule r : getExclusiveRules() )
				{
					if( r != null && r.getClass().equals( SiteHoliday.class ) )
					{
						if( ((SiteHoliday) r).getDateRanges( tempRange ).size() > 0 )
						{
							exclusives.addAll( r.getDateRanges( tempRange ) );
						}
					}
					else if( r != null ) exclusives.addAll( r.getStartRanges( tempRange ) );
				}
			}
			
			SortedSet<DateRange> subtractedRules = normalizer.subtractDateRanges( starts, exclusives );

			if( subtractedRules == null || subtractedRules.isEmpty() )
			{
				result = null;
			}
			else result = subtractedRules.first();
		}
		
		return( result );
	}
	
	private DateRange findRangeForRanges( Set<DateRange> ranges )
	{
		DateRange result = null;
		
		Date minDate = null;
		
		Date maxDate = null;
		
		Iterator<DateRange> it = ranges.iterator();
		
		while( it.hasNext() )
		{
			DateRange body = it.next();

			if( result == null ) result = new DateRangeImpl( body );

			if( body.before( result.getStartDate() ) ) 
			{
				minDate = body.getStartDate();
				result.setStartDate( minDate );
			}
		
			if( body.after( result.getEndDate() ) ) 
			{
				maxDate = body.getEndDate();
				result.setEndDate( maxDate );
			}
		}

		return( result );
	}

	/**
	 * Returns the iterator for all inclusive contained rules
	 * @return The iterator
	 */
	public Iterator<DateRule> getInclusiveRuleIterator()
	{
		return getInclusiveRules().iterator();
	}

	/**
	 * Returns the iterator for all exclusive contained rules
	 * @return The iterator
	 */
	public Iterator<DateRule> getExclusiveRuleIterator()
	{
		return getExclusiveRules().iterator();
	}

	/**
	 * Adds a new inclusive rule
	 * @param rule The new rule
	 */
	public void addInclusiveRule( DateRule rule )
	{
		getInclusiveRules().add( rule );
	}

	/**
	 * Checks for the existence of an inclusive rule
	 * @param rule The rule
	 * @return True if it exists
	 */
	public boolean hasInclusiveRule( DateRule rule )
	{
		return getInclusiveRules().contains( rule );
	}
	
	/**
	 * Checks for the existence of an inclusive rule with the given id
	 * @param id The id
	 * @return True if it exists
	 */
	public boolean hasInclusiveRuleById( long id )
	{
		boolean result = false;
		
		for( DateRule rule : getInclusiveRules() )
		{
			if( rule.getId() == id )
			{
				result = true;
				
				break;
			}
		}

		return( result );
	}
	
	/**
	 * Checks for the existence of an inclusive rule with the given description
	 * @param rule The rule whose description is looked for
	 * @return True if it exists
	 */
	public boolean hasInclusiveRuleByDescription( DateRule rule )
	{
		boolean result = false;
		
		if( rule == null )
		{
			result = false;
		}
		else
		{
			for( DateRule r : getInclusiveRules() )
			{
				if( r.getDescription().equals( rule.getDescription() ) )
				{
					result = true;
					
					break;
				}
			}
		}
		
		return( result );
	}
	
	/**
	 * Removes the given rule if it exists as an inclusive rule
	 * @param rule The rule
	 */
	public void removeInclusiveRule( DateRule rule )
	{
		getInclusiveRules().remove( rule );
	}

	/**
	 * Removes all inclusive rules
	 */
	public void removeAllInclusiveRules()
	{
		getInclusiveRules().clear();
	}

	/**
	 * Removes all exclusive rules
	 */
	public void removeAllExclusiveRules()
	{
		getExclusiveRules().clear();
	}

	/**
	 * Removes all rules
	 */
	public void removeAllRules() {
		
		removeAllInclusiveRules();
		removeAllExclusiveRules();
	}
	
	/**
	 * Adds the given rule to the exclusive rules
	 * @param rule The rule
	 */
	public void addExclusiveRule( DateRule rule )
	{
		getExclusiveRules().add( rule );
	}

	/**
	 * Determines if the given rule exists as an exclusive rule
	 * @param rule The rule
	 * @return True if it exists
	 */
	public boolean hasExclusiveRule( DateRule rule )
	{
		return getExclusiveRules().contains( rule );
	}
	
	/**
	 * Determines if an exclusive rule with the given id exists
	 * @param id The id
	 * @return True if it exists
	 */
	public boolean hasExclusiveRuleById( long id )
	{
		boolean result = false;
		
		for( DateRule r : getExclusiveRules() )
		{
			if( r.getId() == id )
			{
				result = true;
				
				break;
			}
		}

		return( result );
	}
	
	/**
	 * Checks for the existence of an exclusive rule with the given description
	 * @param rule The rule whose description is looked for
	 * @return True if it exists
	 */
	public boolean hasExclusiveRuleByDescription( DateRule rule )
	{
		boolean result = false;
		
		if( rule == null )
		{
			result = false;
		}
		else
		{
			for( DateRule r : getExclusiveRules() )
			{
				if( r.getDescription().equals( rule.getDescription() ) )
				{
					result = true;
					
					break;
				}
			}
		}
		
		return( result );
	}
	
	/**
	 * Removes the given rule if it exists in the exclusive rule list
	 * @param rule The rule
	 */
	public void removeExclusiveRule( DateRule rule )
	{
		getExclusiveRules().remove( rule );
	}

	/**
	 * Returns the inclusive set of rules
	 * @return A set of rules
	 */
	public Set<DateRule> getInclusiveRules() 
	{
		return inclusiveRules;
	}
	
	/**
	 * Sets the inclusive set of rules
	 * @param inclusiveRules The set of inclusive rules
	 */
	public void setInclusiveRules(Set<DateRule> inclusiveRules) 
	{
		this.inclusiveRules = inclusiveRules;
	}
	
	/**
	 * Returns the exclusive set of rules
	 * @return A set of rules
	 */
	public Set<DateRule> getExclusiveRules() 
	{
		return exclusiveRules;
	}
	
	/**
	 * Sets the exclusive set of rules
	 * @param exclusiveRules The set of exclusive rules
	 */
	protected void setExclusiveRules(Set<DateRule> exclusiveRules) 
	{
		this.exclusiveRules = exclusiveRules;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public DateRuleType getType()
	{
		return DateRuleType.CONTAINER;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public DateRuleType getDateRuleType() {
		return DateRuleType.CONTAINER;
	}
	
	/**
	 * {@inheritDoc}
	 */
	protected void setDateRuleType(DateRuleType value) {
		if (value != DateRuleType.CONTAINER) {
			throw new AlarmPointBadStateArgumentException( STRINGS[0] );
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	public List<Object> registerMyEquates()
	{
		return createEquatesList(new Object[] {
				getDateRuleType(), 
				getInclusiveRules(),
				getExclusiveRules(),
				});
	}

	/**
	 * {@inheritDoc}
	 */
	public DateRule clone() throws CloneNotSupportedException
	{
		DateRuleContainer result = null;
		
		OUTER:
		{ 
			DateRuleContainer temp = new DateRuleContainer();
	
			temp.setDateRuleType(getDateRuleType());
			temp.setExcludeHolidays(isExcludeHolidays());
			temp.setDescription(getDescription());
			temp.setVisible(isVisible());
			temp.setSite(getSite());
			temp.setIncludeSiteHolidays(isIncludeSiteHolidays());
			
			if(getInclusiveRules() != null)
			{
				for (DateRule r : getInclusiveRules() ) 
				{
					temp.addInclusiveRule( (DateRule) r.clone() );
				}
			}
			
			if(getExclusiveRules() != null)
			{
				for (DateRule r : getExclusiveRules() ) 
				{
					temp.addExclusiveRule( (DateRule) r.clone() );
				}
			}
			
			result = temp;
		}
		
		return( result );
	}


	/**
	 * A replacement is a container whose inclusive rule holds the new dates and whose exclusive rule holds the
	 * dates they replace.
	 */
	public boolean isReplacementRule() {
		return replacementRule;
	}

	public void setReplacementRule(boolean replacementRule) {
		this.replacementRule = replacementRule;
	}

	/**
	 * Cuts the forward range out of the ranges of the other exclusive rules, so that they don't remove the
	 * dates the exclusion brings in.
	 */
	@Override
	public void resolveExclusionOverlaps(DateRule exclusion, DateRange forward) {
		for (DateRule rule : getExclusiveRules()) {
			if (rule != null && rule != exclusion) {
				rule.substractRange(forward);
			}
		}
	}

	public boolean isIncludeSiteHolidays() {
		return includeSiteHolidays;
	}

	public void setIncludeSiteHolidays(boolean includeSiteHolidays) {
		this.includeSiteHolidays = includeSiteHolidays;
	}

	public DateRuleContainer getSiteHolidays() {

		DateRuleContainer result = null;
		
		OUTER:
		{
			DateRule range = null;
			DateRuleContainer rule = null;
			DateRuleContainer copy = null;
			range = this.getInclusiveRules().iterator().next();
			
			if(this.getSite()!=null && (range == null  || range.getClass().equals(RepeatingPattern.class)))
			{
				rule = new DateRuleContainer();
				
				HolidayContainer siteHolidays = new HolidayContainer( this.getSite(), ((RepeatingPattern)range).getHolidayStartHour(), ((RepeatingPattern)range).getHolidayStartMinute(), ((RepeatingPattern)range).getHolidayDurationHour(), ((RepeatingPattern)range).getHolidayDurationMinute());
				
				siteHolidays.setEndDate(((RepeatingPattern)range).getUntil()); 
				
				if(this.isIncludeSiteHolidays())
				{
					rule.getInclusiveRules().clear();
					rule.getInclusiveRules().add(siteHolidays);
				}
				else
				{
					rule.getExclusiveRules().clear();
					rule.getExclusiveRules().add(siteHolidays);
				}
				
				copy = new DateRuleContainer(this);
				
				rule.addInclusiveRule(copy);
 								
				for (DateRule r : ((DateRuleContainer) (this)).getExclusiveRules())
				{
					if(r instanceof DateRangeCollection)
					{
					    rule.addExclusiveRule(r);
					    
					}
				}
				
				result = rule;
			}
		}
		
		return( result );
		
		
	}
	
	public Site getSite() {
		return site;
	}
	
	public void setSite(Site site) {
		this.site = site;
	}
}
