/*
 * Holds the values and comparison operator chosen for one predicate. The value set, operator and
 * subscription come from the superclass. Constructors either start empty, wrap a given value
 * collection, pick a default operator from the predicate's type, or copy another predicate value.
 * Name, type and value-list accessors forward to the predicate and guard against a missing one.
 * The nested comparator puts important predicates first and then orders by ranking number.
 */
package com.mitebex.apex.model;

import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class PredicateValueImpl 
	extends AbstractSubscriptionPredicateValueImpl
    implements PredicateValue, AuditableModelObject {
	
	private static final long serialVersionUID = 1L;

	/** predicate */
	private Predicate predicate;
	
	public PredicateValueImpl() {
	}
	
	public PredicateValueImpl(Collection<String> values) {
		super(values);
	}
	
	/**
	 * Starts with an empty value set and CONTAINS, and switches to MATCHES for a LIST predicate.
	 * The predicate must not be null, because its type is read without a check.
	 */
	public PredicateValueImpl(Predicate predicate) {
		this.setPredicate(predicate);
		this.setValues(new HashSet<String>());
		setOperatorType(PredicateOperatorType.CONTAINS);
		if (predicate.getType() == CustomType.LIST) {
		  setOperatorType(PredicateOperatorType.MATCHES);
		}
	}
	
	/**
	 * The values are copied into a new HashSet, so later edits to this set leave the source's
	 * collection untouched. The predicate reference is shared.
	 */
	public PredicateValueImpl(PredicateValue predicateValue) {
		setPredicate(predicateValue.getPredicate());
		setValues(new HashSet<String>(predicateValue.getValues()));
		setOperatorType(predicateValue.getOperatorType());
		setSubscription(predicateValue.getSubscription());
	}
	
	public Predicate getPredicate() {
  	return predicate;
  }
	
	/**
	 * Returns a fresh empty list when no predicate is set, so callers can iterate without a null
	 * check.
	 */
	public Collection<String> getPredicateValues() {
	  if (getPredicate() == null) {
	    return new ArrayList<String>();
	  }
	  
	  return getPredicate().getValues();
	}
	
	/**
	 * Returns null when no predicate is set.
	 */
	public String getPredicateName() {
	  if (getPredicate() != null) {
	    return getPredicate().getName();
	  }
	  
	  return null;
	}
	
  public CustomType getPredicateType() {
    if (getPredicate() != null) {
      return getPredicate().getType();
    }
    
    return null;
  }
  
  /**
   * True only for a LIST predicate using MATCHES whose value set contains "%". For example, values
   * {"%"} with MATCHES give true, while the same values with CONTAINS give false.
   */
  public boolean isAnyPredicateValue() {
    return (isListPredicate() && getOperatorType().equals(PredicateOperatorType.MATCHES)
            && (getValues() != null && !getValues().isEmpty()) && getValues().contains("%"));
  }
  
  /**
   * These type checks call equals on getPredicateType(), so they throw NullPointerException when
   * no predicate is set.
   */
  public boolean isListPredicate() {
    return getPredicateType().equals(CustomType.LIST);
  }
  
  public boolean isStringPredicate() {
    return getPredicateType().equals(CustomType.STRING);
  }
  
  public boolean isIntegerPredicate() {
    return getPredicateType().equals(CustomType.INTEGER);
  }
  
  public boolean isBooleanPredicate() {
    return getPredicateType().equals(CustomType.BOOLEAN);
  }
  
  public boolean isFloatPredicate() {
    return getPredicateType().equals(CustomType.FLOAT);
  }
  
  public void setPredicate(Predicate predicate) {
		this.predicate = predicate;
	}

  @Override
  protected Class<? extends AlarmPointModelObject> getModelClass() {
  	return PredicateValueImpl.class;
  }
  
  /**
   * Builds the required-field list from the current values, operator and predicate through the
   * inherited createRequiredList.
   */
  public List<Object> registerRequired() {
  	return createRequiredList(getValues(), getOperatorType(), getPredicate());
  }

  public static Comparator<PredicateValue> getDefaultComparator() {
    return new DefaultPredicateValueComparator();
  }

  /**
   * Important predicates sort before unimportant ones. When both sides share the same importance,
   * the higher ranking number sorts later. Equal ranking numbers yield -1. For example, two
   * important predicates ranked 3 and 5 compare as -1.
   */
  public static class DefaultPredicateValueComparator implements Comparator<PredicateValue> {
    public int compare(PredicateValue pred1, PredicateValue pred2) {
      // A null argument is rejected with a ClassCastException whose message is formatted through
      // LogProxy.
      if (pred1 == null || pred2 == null) {
        throw new ClassCastException(new LogProxy(DefaultPredicateValueComparator.class).format(LogMessages.INVALID_PER_NULL_COMPARE));
      }
      
      if (pred1.getPredicate().isImportant() && pred2.getPredicate().isImportant()) {
        if (pred1.getPredicate().getRankingNumber() > pred2.getPredicate().getRankingNumber() ) {
          return 1;
        }
        return -1;      
      }
      
      if (pred1.getPredicate().isImportant()) {
        return -1;
      }
      
      if (pred2.getPredicate().isImportant()) {
        return 1;
      }
      
      if (pred1.getPredicate().getRankingNumber() > pred2.getPredicate().getRankingNumber()) {
        return 1;
      }
      
      return -1;
    }
  } 
  
  /**
   * Returns an empty string instead of null when no predicate is set, unlike getPredicateName.
   */
  public String getDisplayName() {
  	String name = "";
  	if(predicate != null) {
  		name = predicate.getName();
  	} 
		return name;
	}
}
