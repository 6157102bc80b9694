/*
 * Pairs a Person with the time it was last used, so favourites can be sorted with the most recent
 * first. Equality and hash code depend only on the person, while ordering uses the timestamp and
 * then the person's target name.
 */
package com.mitebex.apex.model;

import com.mitebex.foundation.type.Cacheable;

import java.sql.Timestamp;
import java.util.Date;

/**
 * Javabean to store a Person together with the time it was last used.
 *
 */
public class FavouritePerson implements Comparable<FavouritePerson>, Cacheable {
    private static final long serialVersionUID = -4176863383218168841L;

    private Person person;
    private Timestamp lastUsed;

    /**
     * Both this constructor and the Person-only one stamp the current time as the last use.
     */
    public FavouritePerson()
    {
        lastUsed = new Timestamp(new Date().getTime());
    }

    public FavouritePerson(Person person)
    {
        this.person = person;
        lastUsed = new Timestamp(new Date().getTime());
    }

    public FavouritePerson(Person person, Timestamp lastUsed)
    {
        this.person = person;
        this.lastUsed = lastUsed;
    }

    public void setPerson(Person person)
    {
        this.person = person;
    }

    public Person getPerson()
    {
        return this.person;
    }

    /**
     * A Date is converted by its milliseconds into a new Timestamp; the Timestamp overload below
     * stores the object as given.
     */
    public void setLastUsed(Date lastUsed)
    {
        this.lastUsed = new Timestamp(lastUsed.getTime());
    }

    public void setLastUsed(Timestamp lastUsed)
    {
        this.lastUsed = lastUsed;
    }

    public Date getLastUsed()
    {
        return lastUsed;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (!(o instanceof FavouritePerson)) return false;

        FavouritePerson that = (FavouritePerson) o;

        // Two favourites for the same person are equal even when their times differ, so a set
        // keeps only one of them.
        return person != null ? person.equals(that.person) : that.person == null;
    }

    @Override
    public int hashCode()
    {
        return person != null ? person.hashCode() : 0;
    }

    /* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
    @Override
    public int compareTo(FavouritePerson other)
    {
        // Compares other to this, so later times sort first: a person used at 10:05 comes before
        // one used at 10:00. On equal times, target names are compared in ascending order.
        int result = other.getLastUsed().compareTo(this.getLastUsed());
        if (result == 0)
        {
            result = this.getPerson().getTargetName().compareTo(other.getPerson().getTargetName());
        }
        return result;
    }
}
