package com.mitebex.apex.model.time;

import com.mitebex.apex.exceptions.AlarmPointBadStateArgumentException;
import com.mitebex.apex.model.location.TimeZone;
import com.mitebex.foundation.utility.JDOMUtility;

import java.util.ArrayList;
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
import org.jdom.output.XMLOutputter;

/**
 * A collection of date ranges.
 */
public class DateRangeCollection extends DateRuleImpl {
	private static final long serialVersionUID = -6761629451735646930L;

    /**
     * The set of date rules.
     */
    private Set<DateRange> dateRanges = new HashSet<DateRange>();

    /** 
     * Name of the date rule collection
     */
    private String name; 

    /**
     * XML element names, stored in obfuscated form and decoded on class load.
     */
    private static final String[] names = {
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode(""), decode(""), decode(""),
        decode(""), decode(""), decode("")
    };

    /**
     * Decodes an obfuscated string by XOR-ing each character with a repeating five-value key.
     *
     * @param encoded the obfuscated string
     * @return the decoded, interned string
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 110;
                    break;
                case 1:
                    key = 64;
                    break;
                case 2:
                    key = 10;
                    break;
                case 3:
                    key = 64;
                    break;
                default:
                    key = 63;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * No-arg constructor
     */
    public DateRangeCollection() {
    }
    
    /**
     * Converts the document for output and returns the resulting string
     * @return the XML representation as a string
     */
    @Override
    public String toXML() {
        Document doc = this.toDocument();
        XMLOutputter out = JDOMUtility.getXMLOutputter(true);
        String result = out.outputString(doc);
        return result;
    }
    
    /**
     * Gets a complete JDOM representation of this XMLable.
     *
     * @return the XML document representing this XMLable
     **/
    @Override
    public Document toDocument() {
        Document doc = super.toDocument();
        Element root = doc.getRootElement();

        Element ranges = new Element(names[6]);
        root.addContent(ranges);
        // Descriptive block
        Element desc = new Element(names[5]);
        desc.setText(this.getDescription());
        ranges.addContent(desc);

        // Top level range block
        if (!this.getAllDateRanges().isEmpty()) {
            Element rngList = new Element(names[9]);
            ranges.addContent(rngList);
            Iterator iter = this.getAllDateRanges().iterator();
            while (iter.hasNext()) {
                DateRange dr = (DateRange)iter.next();
                Date startd = dr.getStartDate();
                Date endd = dr.getEndDate();
                Element rng = new Element(names[0]);
                rngList.addContent(rng);
                if (dr.hasSingleDayCoverage()) {
                	// Start date attributes
                	Element stRngDt = new Element(names[10]);
                	rng.addContent(stRngDt);
                	Element time = new Element(names[12]);
                    stRngDt.addContent(time);
                	Element hour = new Element(names[2]);
                	hour.setText(getDateProperty(startd, Calendar.HOUR_OF_DAY));
                	time.addContent(hour);
                	Element minute = new Element(names[3]);
                	minute.setText(getDateProperty(startd, Calendar.MINUTE));
                	time.addContent(minute);
                	// end date attributes
                	Element endRngDt = new Element(names[8]);
                	rng.addContent(endRngDt);
                	time = new Element(names[12]);
                    endRngDt.addContent(time);
                	hour = new Element(names[2]);
                	hour.setText(getDateProperty(endd, Calendar.HOUR_OF_DAY));
                	time.addContent(hour);
                	minute = new Element(names[3]);
                	minute.setText(getDateProperty(endd, Calendar.MINUTE));
                	time.addContent(minute);
                	// year, month and day
                	Element dateMYWrap = new Element(names[11]);
                	rng.addContent(dateMYWrap);
                	Element year = new Element(names[7]);
                	year.setText(getDateProperty(startd, Calendar.YEAR));
                	dateMYWrap.addContent(year);
                	Element month = new Element(names[1]);
                	month.setText(getDateProperty(startd, Calendar.MONTH, 1));
                	dateMYWrap.addContent(month);
                	Element day = new Element(names[4]);
                	day.setText(getDateProperty(startd, Calendar.DATE));
                	dateMYWrap.addContent(day);
                } else {
                	// Start date attributes
                	Element stRngDt = new Element(names[10]);
                	rng.addContent(stRngDt);
                    
                	Element dateMYWrap = new Element(names[11]);
                	stRngDt.addContent(dateMYWrap);
                	Element year = new Element(names[7]);
                	year.setText(getDateProperty(startd, Calendar.YEAR));
                	dateMYWrap.addContent(year);
                	Element month = new Element(names[1]);
                	month.setText(getDateProperty(startd, Calendar.MONTH, 1));
                	dateMYWrap.addContent(month);
                	Element day = new Element(names[4]);
                	day.setText(getDateProperty(startd, Calendar.DATE));
                	dateMYWrap.addContent(day);
                    
                	Element time = new Element(names[12]);
                    stRngDt.addContent(time);
                	Element hour = new Element(names[2]);
                	hour.setText(getDateProperty(startd, Calendar.HOUR_OF_DAY));
                	time.addContent(hour);
                	Element minute = new Element(names[3]);
                	minute.setText(getDateProperty(startd, Calendar.MINUTE));
                	time.addContent(minute);
                	
                	// end date attributes
                	Element endRngDt = new Element(names[8]);
                	rng.addContent(endRngDt);
                	
                	dateMYWrap = new Element(names[11]);
                	endRngDt.addContent(dateMYWrap);
                	year = new Element(names[7]);
                	year.setText(getDateProperty(endd, Calendar.YEAR));
                	dateMYWrap.addContent(year);
                	month = new Element(names[1]);
                	month.setText(getDateProperty(endd, Calendar.MONTH, 1));
                	dateMYWrap.addContent(month);
                	day = new Element(names[4]);
                	day.setText(getDateProperty(endd, Calendar.DATE));
                	dateMYWrap.addContent(day);
                	
                	time = new Element(names[12]);
                    endRngDt.addContent(time);
                	hour = new Element(names[2]);
                	hour.setText(getDateProperty(endd, Calendar.HOUR_OF_DAY));
                	time.addContent(hour);
                	minute = new Element(names[3]);
                	minute.setText(getDateProperty(endd, Calendar.MINUTE));
                	time.addContent(minute);
                }
            }
        }
        return doc;
    }

    /**
     * Does nothing
     * 
     * @param timeZone a time zone, ignored
     */
    @Override
    public void setTimeZone(TimeZone timeZone) {
        // Does Nothing
    }
    
    /**
     * Gets the field for a date using the specified field
     * @param d the Date
     * @param field the field to get the date property for
     * @return the date property as a String
     */ 
    public String getDateProperty(Date d, int field) {
        return getDateProperty(d, field, 0);
    }

    /**
     * Gets the field for a date using the specified field and offset
     * @param d the Date
     * @param field the field to get the date property for
     * @param offset an offset to add to the date property (used for the zero-based Calendar.MONTH)
     * @return the date property as a String, or null if the date is null
     */ 
    private String getDateProperty(Date d, int field, int offset) {
        String property = null;
        Calendar cal;
        if(d != null) {
            cal = Calendar.getInstance();
            cal.setTime(d);
            property = Integer.toString(cal.get(field) + offset);
            if (property.length() < 2) {
                property = "0"+property;
            }
        }
        return property;
    }
    
    /**
     * Compiles a list containing only these DateRanges which overlap <code>limit</code>.
     *
     * @param limit a non-empty DateRange defining the limits of the date range collection
     *
     * @return a sorted collection of zero or more date ranges
     */
    @Override
    public SortedSet<DateRange> getStartRanges(DateRange limit) {
        SortedSet<DateRange> res = new TreeSet<DateRange>();
        for (DateRange dr : this.getDateRanges()) {
            if (limit.overlaps(dr))
                res.add(dr);
        }
        return res;
    }
    
    /**
     * Gets the parts of this rule's date ranges that lie within <code>limit</code>,
     * coalesced by the normalizer.
     *
     * @param limit a non-empty DateRange defining the upper and lower limits of the date range collection
     *
     * @return a collection of zero or more date ranges
     */
    @Override
    public SortedSet<DateRange> getDateRanges(DateRange limit) {
        SortedSet<DateRange> drs = new TreeSet<DateRange>();
        for (DateRange dr : this.getDateRanges()) {
            if (dr.overlaps(limit)) {
                DateRange intersection = dr.intersection(limit);
                if (!intersection.isEmptyRange())
                    drs.add(intersection);
            }
        }

        // Compile suitable overlap into constituent elements
        drs = normalizer.addDateRanges(drs, null);
        return drs;
    }
    
    /**
     * Determines if a date lies in any of this collection's ranges.
     * 
     * @param d the date to be tested
     * 
     * @return true, if <code>d</code> lies in one of this collection's date ranges
     */
    @Override
    public boolean inRange(Date d) {
        for (DateRange dr : this.getDateRanges())
            if (dr != null && dr.inRange(d))
                return true;       
        return false;
    }

    /**
     * Gets the occurrence immediately before the date passed in.  For
     * date rule collections, this is the latest date range whose start date
     * lies before the date passed in.
     * 
     * @param d the date to test for
     * 
     * @return a DateRange for the most recent occurrence
     */
    @Override
    public DateRange getPreviousOccurrence(Date d) {
        DateRange occurrence = null;
        Date lastStartRange = new Date(0L);
        // For each date range, remember most preceding start range
        for (DateRange dr : this.getDateRanges()) {
            if (dr != null) {
                Date start = dr.getStartDate();
                if ((start.getTime() < d.getTime()) 
                        && (start.getTime() > lastStartRange.getTime())) {
                    lastStartRange = start;
                    occurrence = dr;
                }
            }
        }
        return occurrence;
    }
    
    /**
     * Gets the occurrence immediately following the date passed in, that is
     * the date range with the earliest start date after the date.
     * 
     * @param d the date to test for
     * 
     * @return a DateRange for the following occurrence
     */
    @Override
    public DateRange getNextOccurrence(Date d) {
        DateRange occurrence = null;
        Date lastStartRange = new Date(0x7fffffffffffffffL);
        // For each date range, remember the earliest following start range
        for (DateRange dr : this.getDateRanges()) {
            if (dr != null) {
                Date start = dr.getStartDate();
                if ((start.getTime() > d.getTime()) 
                        && (start.getTime() < lastStartRange.getTime())) {
                    lastStartRange = start;
                    occurrence = dr;
                }
            }
        }
        return occurrence;
    }
    
    /**
     * Gets the first occurrence starting from the date passed in.
     * 
     * <p>For date range collections, this is the date range with the earliest start date
     * that is ordinally greater than or equal to the inbound date.
     * 
     * @param d the date to test for
     * 
     * @return a DateRange for the following occurrence
     */
    @Override
    public DateRange getFirstOccurrence(Date d) {
        DateRange occurrence = null;
        Date lastStartRange = new Date(0x7fffffffffffffffL);
        // For each date range, remember the earliest start range not before d
        for (DateRange dr : this.getDateRanges()) {
            if (dr != null) {
                Date start = dr.getStartDate();
                if ((start.compareTo(d) >= 0) 
                        && (start.compareTo(lastStartRange) <= 0)) {
                    lastStartRange = start;
                    occurrence = dr;
                }
            }
        }
        return occurrence;
    }

    public Iterator getIterator() {
        return getDateRanges().iterator();
    }
    
    public void addDateRange(DateRange dr) {
        if (dr != null) {
            getDateRanges().add(dr);
        }
    }

    /**
     * Cuts the range out of the collection's ranges.
     *
     * @return true when a range of the collection overlapped it
     */
    @Override
    public boolean substractRange(DateRange rangeToRemove) {
        boolean changed = false;
        for (DateRange dr : new ArrayList<DateRange>(getDateRanges())) {
            if (dr.overlaps(rangeToRemove)) {
                getDateRanges().remove(dr);
                getDateRanges().addAll(dr.subtract(rangeToRemove));
                changed = true;
            }
        }
        return changed;
    }

    public void addAllRanges(DateRangeCollection drCollection) {
        if (drCollection != null) {
            getDateRanges().addAll(drCollection.getDateRanges());
        }
    }
    
    public void addAllRanges(SortedSet<DateRange> drs) {
        if (drs != null) {
            getDateRanges().addAll(drs);
        }
    }
    
    public boolean hasDateRange(DateRange dr) {
        boolean res = false;
        if (dr != null) {
            res = getDateRanges().contains(dr);
        }
        return res;
    }
    
    public void removeDateRange(DateRange dr) {
        if (dr != null) {
            getDateRanges().remove(dr);
        }
    }

    private Set<DateRange> getDateRanges() {
        return dateRanges;
    }

    public void setDateRanges(Set<DateRange> dateRanges) {
        this.dateRanges = dateRanges;
    }
    
    public Set<DateRange> getAllDateRanges() {
        return getDateRanges();
    }
    
    public SortedSet<DateRange> getCoalescedDateRanges() {
        return normalizer.addDateRanges(dateRanges, null);
    }
    
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DateRuleType getType() {
        return DateRuleType.RANGES;
    }
    
    @Override
    public DateRuleType getDateRuleType() {
    	return DateRuleType.RANGES;
    }
    
    @SuppressWarnings("unused")
    protected void setDateRuleType(DateRuleType dateRuleType) {
    	// only the ranges type is valid for this class
    	 if (dateRuleType != DateRuleType.RANGES)
             throw new AlarmPointBadStateArgumentException(logString(LogMessages.INVALID_DATE_RULE));
    }

    /**
     * This is where all of the equates are registered for this class.
     */
    public List<Object> registerMyEquates() { 
        return createEquatesList(new Object[] { 
                getDateRanges(), getDateRuleType(), getName() 
        });
    }
}
