package com.mitebex.apex.model;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.foundation.type.Cacheable;

import java.util.Date;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * This class is the base class for all of the model objects its purpose is to take care of all of the model interfaces,
 * such as Cacheable. Only put routines in here that are common to all model objects an example of this is
 * hashcode and equals
 */
public abstract class AlarmPointModelObject extends AlarmPointObject implements Cacheable
{
    private static final long serialVersionUID = 2223082580297071483L;

    private long id;

    private Date lastUpdate;

    public AlarmPointModelObject()
    {
        super();
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public Date getLastUpdate()
    {
        return lastUpdate;
    }

    public void checkLength(String field, String string, Integer minLength, Integer maxLength)
    {
        // A null string, or no bounds at all, passes without checking.
        if (string == null || (minLength == null && maxLength == null))
        {
            return;
        }
        else
        {
            // Remove all XML escapes
            int length = StringEscapeUtils.unescapeXml(string).length();
            if (minLength == null)
            {
                if (length > maxLength)
                {
                    // The message gets maxLength + 1, the first length that fails; for maxLength
                    // 100 it reports 101.
                    throw new AlarmPointInvalidArgumentException(logString(LogMessages.MUST_SHORT, field,
                            maxLength + 1));
                }
            }
            else
            {
                if (maxLength == null)
                {
                    if (length < minLength)
                    {
                        // The message gets minLength - 1, the longest length that fails.
                        throw new AlarmPointInvalidArgumentException(logString(LogMessages.MUST_LONG, field,
                                minLength - 1));
                    }
                }
                else
                {
                    // Both bounds are inclusive; for min 2 and max 5, lengths 2 to 5 pass.
                    if ((length < minLength) || (length > maxLength))
                    {
                        throw new AlarmPointInvalidArgumentException(logString(LogMessages.MUST_MIDDLE, field,
                                minLength - 1, maxLength + 1));
                    }
                }
            }
        }

    }

    /**
     * @param regex
     *            Java Regex Expression to test the string
     */
    public void checkRegex(String field, String string, String regex)
    {
        if (string == null)
        {
            return;
        }
        else
        {
            // String.matches must cover the whole string, not just find a match inside it.
            if (!string.matches(regex))
            {
                throw new AlarmPointInvalidArgumentException(logString(LogMessages.MUST_MATCH, field, regex));
            }
        }
    }

    /**
     * @param regex
     *            Java Regex Expression to test the string
     * @param message
     *            A complete message to use instead of the default one
     */
    public void checkRegex(String field, String string, String regex, String message)
    {
        if (string == null)
        {
            return;
        }
        else
        {
            if (!string.matches(regex))
            {
                throw new AlarmPointInvalidArgumentException(message);
            }
        }
    }

    /**
     * checks the min and max for a value
     * @param field field to test
     * @param value value of the field
     * @param minValue lowest allowed value,
     *        if null only the max is tested
     * @param maxValue highest allowed value
     *        if null only the min is tested
     */
    public void checkRange(String field, Integer value, Integer minValue, Integer maxValue)
    {
        // Bounds are inclusive here and the message gets the bounds themselves, unlike checkLength
        // which reports the first failing lengths.
        if (value == null || (maxValue == null && minValue == null))
        {
            return;
        }
        else
        {
            if (minValue == null)
            {
                if (value > maxValue)
                {
                    throw new AlarmPointInvalidArgumentException(logString(LogMessages.MUST_NUM_SHORT, field, maxValue));
                }
            }
            else
            {
                if (maxValue == null)
                {
                    if (value < minValue)
                    {
                        throw new AlarmPointInvalidArgumentException(logString(LogMessages.MUST_NUM_LONG, field,
                                minValue));
                    }
                }
                else
                {
                    if ((value < minValue) || (value > maxValue))
                    {
                        throw new AlarmPointInvalidArgumentException(logString(LogMessages.MUST_NUM_MIDDLE, field,
                                minValue, maxValue));
                    }
                }
            }
        }

    }

    /**
     * checks the min and max for a value
     * @param field field to test
     * @param value value of the field
     * @param minValue lowest allowed value
     * @param maxValue highest allowed value
     */
    public void checkRange(String field, Long value, Long minValue, Long maxValue)
    {
        if (value == null || (maxValue == null && minValue == null))
        {
            return;
        }
        else
        {
            if (minValue == null)
            {
                if (value > maxValue)
                {
                    throw new AlarmPointInvalidArgumentException(logString(LogMessages.MUST_NUM_SHORT, field, maxValue));
                }
            }
            else
            {
                if (maxValue == null)
                {
                    if (value < minValue)
                    {
                        throw new AlarmPointInvalidArgumentException(logString(LogMessages.MUST_NUM_LONG, field,
                                minValue));
                    }
                }
                else
                {
                    if ((value < minValue) || (value > maxValue))
                    {
                        throw new AlarmPointInvalidArgumentException(logString(LogMessages.MUST_NUM_MIDDLE, field,
                                minValue, maxValue));
                    }
                }
            }
        }

    }

    /**
     * Returns the model class; objects of different model classes are never equal.
     */
    protected Class<? extends AlarmPointModelObject> getModelClass()
    {
        return getClass();
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    @Override
    public boolean equals(Object o)
    {
        if (!(o instanceof AlarmPointModelObject))
        {
            return false;
        }

        AlarmPointModelObject that = (AlarmPointModelObject) o;

        // Compares Class identity, so subclasses that return different model classes never compare
        // equal even with the same id.
        if (this.getModelClass() != that.getModelClass())
        {
            return false;
        }

        // Two unsaved objects (id 0) are compared with unsavedEquals, otherwise by id
        if ((this.getId() == 0) && (that.getId() == 0))
        {
            return unsavedEquals(that);
        }
        else
        {
            // Ids are compared only after the model classes match, so equal ids across different
            // model classes stay unequal.
            return (this == that || this.getId() == that.getId());
        }
    }

    /**
     * Override this method if you do not want to use the normal equals behavior when both
     * objects are unsaved.
     * 
     * @param that
     *            The object with which to compare
     * @see #equals(Object)
     * @return true if both references point to the same object
     */
    protected boolean unsavedEquals(AlarmPointModelObject that)
    {
        return this == that;
    }

    /**
     * Get the hashCode for when both entities are unsaved
     * @see #unsavedEquals(AlarmPointModelObject)
     * @return Unsaved hashCode
     */
    protected int unsavedHashCode()
    {
        return super.hashCode();
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        // hashCode must stay consistent with equals: saved objects hash by id, unsaved ones by
        // unsavedHashCode.
        if (getId() == 0)
        {
            return unsavedHashCode();
        }
        else
        {
            return (int) (getId() ^ (getId() >>> 32));
        }
    }

}
