package com.mitebex.apex.model;

import java.util.List;

/**
 * Value for a Predicate of list type
 */
public class PredicateListValueImpl extends AlarmPointModelObject implements PredicateListValue, AuditableModelObject {
    /**
     * The class version ID.  Relevant to serialization and
     * de-serialization purposes.
     */
    private static final long serialVersionUID = -781757230298848334L;

    /**
     * The parent predicate of this value.
     */
    private Predicate predicate;

    /**
     * Real predicate value, if its available.
     */
    private String value;

    /**
     * Hosted Invoq web update time.
     */
    private Long webUpdated;

    /**
     * Minimal constructor.
     */
    public PredicateListValueImpl() {
    }

    /**
     * Constructor.
     *
     * @param value  the initial value
     */
    public PredicateListValueImpl(String value) {
        setValue(value);
    }

    /**
     * Constructor.
     *
     * @param predicate the parent predicate.
     * @param value  the initial value
     */
    public PredicateListValueImpl(Predicate predicate, String value) {
        setValue(value);
        setPredicate(predicate);
    }

    /**
     * @return {@link #value}
     */
    public String getValue() {
        return value;
    }

    /**
     * @param value {@link #value}
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Returns an array of objects that are hashed to compute
     * the value returned by the built-in hashCode() method. Thus,
     * these constitute the equates set, identifying uniqueness and providing
     * the basis for persistent object comparisons. NOTE: These constituents
     * cannot not change over the
     * lifetime of the associated object.
     * 
     * @returns  a collection of the values making up the unique identity
     * of this object
     *
     * @see com.mitebex.foundation.persist.PersistentObject
     */
    public List<Object> registerMyEquates() {
        return createEquatesList(new Object[] { value, predicate });
    }

    /**
     * Returns an array of objects that can not be null 
     * when checking if the object has been initialized
     *
     * @returns  a collection of the values that would indicate a 
     * new object
     *
     * @see com.mitebex.foundation.persist.PersistentObject
     */
    protected List<Object> registerRequired()
    {
       return createRequiredList(new Object[] { value, predicate });
    }

    /**
     * @return {@link #predicate}
     */
    public Predicate getPredicate() {
        return predicate;
    }

    /**
     * @param predicate  {@link #predicate}
     */
    public void setPredicate(Predicate predicate) {
        this.predicate = predicate;
    }

    public Long getWebUpdated() {
        return webUpdated;
    }

    public void setWebUpdated(Long webUpdated) {
        this.webUpdated = webUpdated;
    }

    /**
     * Compares this object to the specified object to determine their relative
     * order.
     *
     * @param obj the specified object to compare to
     * @returns a negative integer, zero, or a positive integer as this object is
     * less than, equal to, or greater than the specified object.
     * @throws ClassCastException if the specified object's type prevents it from
     * being compared to this object.
     */
    public int compareTo(PredicateListValue obj) {
        return this.getValue().compareToIgnoreCase(
                ((PredicateListValueImpl)obj).getValue());
    }
}
