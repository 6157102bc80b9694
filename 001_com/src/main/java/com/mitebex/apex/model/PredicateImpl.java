package com.mitebex.apex.model;

import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.foundation.utility.StringUtility;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;

/**
 * This is a POJO class that represents a predicate entity or object. A
 * predicate holds a name for the predicate (i.e. "State", "Site ID") and a
 * {@link Collection} of possible values for the predicate.
 */
public class PredicateImpl extends AlarmPointModelObject implements Predicate, AuditableModelObject, SynchronizableModelObject {
	/**
	 * Changing this value breaks deserialization of instances written with the current value.
	 */
	private static final long serialVersionUID = 7650776581392819455L;

	/**
	 * The name of the predicate
	 */
	private String name;

	/**
	 * The list values of this predicate
	 */
	private Set<PredicateListValue> values;

	/**
	 * The type of the predicate
	 */
	private CustomType type;

	/**
	 * The number used to rank the predicate
	 */
	private int rankingNumber;

	/**
	 * The important checkbox for an important predicate
	 */
	private boolean important;

	/**
	 * the <code>required</code> property is used to determine if this predicate
	 * must be assigned values.
	 */
	private boolean required;

	/**
	 * Whether this predicate's values are validated upon import
	 */
	private boolean validateValues;

	/**
	 * The regular expression used to validate values when validateValues is set; see
	 * validateRegularExpression for the check applied to it.
	 */
	private String validateRegularExpression;

	/**
	 * The timestamp of the latest update made through the web interface
	 */
	private Long webUpdated;

	/**
	 * The key used by external definitions to provide a method to import data for the object
	 */
	private String externalKey;

	/**
	 * Whether an external system is authoritative for this object
	 */
	private boolean externallyOwned;

	/**
	 * The date this predicate was last synced.
	 */
	private Timestamp lastSyncDate;

	/**
	 * Example regular expressions for this predicate.
	 */
	private Collection<AnnotatedRegularExpression> examples;

	/**
	 * Creates a new empty predicate.
	 */
	public PredicateImpl() {
		super();
	}

	/**
	 * Creates a new predicate with the specified name.
	 *
	 * @param name
	 *            the name of the predicate
	 */
	public PredicateImpl(String name) {
		super();
		setName(name);
	}

	/**
	 * Creates a new predicate with the specified name and predicate type
	 *
	 * @param name
	 *            the name of the predicate
	 * @param type
	 *            the type of the predicate
	 */
	public PredicateImpl(String name, CustomType type) {
		super();
		setName(name);
		setType(type);
	}

	/**
	 * Creates a new predicate which is a copy of the specified predicate
	 *
	 * @param predicate
	 *            the predicate to copy
	 */
	public PredicateImpl(Predicate predicate) {
		super();

		// Setters run the same checks as normal assignment, so a name over 100 characters fails
		// here as well.
		setName(predicate.getName());
		setType(predicate.getType());
		setRankingNumber(predicate.getRankingNumber());
		setImportant(predicate.isImportant());
		setValidateValues(predicate.isValidateValues());
		setRequired(predicate.isRequired());
		setValidateRegularExpression(predicate.getValidateRegularExpression());

		for (PredicateListValue value : predicate.getListValues()) {
			// Each list value is recreated and owned by this copy, not shared with the source
			// predicate.
			addListValue( new PredicateListValueImpl(this, value.getValue()));
		}
	}

	/**
	 * Indicates whether or not the predicate has been persisted yet.
	 */
	@Override
	public boolean isNew() {
		// An id of 0 marks a predicate that has not been persisted yet.
		return (getId() == 0);
	}

	/**
	 * Sets the predicate name
	 *
	 * @param name
	 *            the name of the predicate
	 */
	@Override
	public void setName(String name) {
		// The name is limited to 100 characters, checked before it is stored.
		checkLength("Name", name, null, 100);
		this.name = name;
	}

	/**
	 * Returns the predicate name
	 */
	@Override
	public String getName() {
		return this.name;
	}

	/**
	 * Retrieves the values from this predicate
	 *
	 * @return the values as a Collection of Strings
	 */
	@Override
	public Collection<String> getValues() {
		// The case-insensitive set folds values that differ only in case, so "Red" and "red"
		// appear once.
		Collection<String> result = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (PredicateListValue value : getListValues()) {
			result.add(value.getValue());
		}
		return result;
	}

	/**
	 * Sets the values of this predicate
	 *
	 * @param values
	 *            A collection of strings which will become the values of this
	 *            predicate
	 * @deprecated
	 */
	@Override
	@Deprecated
	public void setValues(Collection<String> values) {
		// This clears the stored set itself, so a set passed to setListValues is emptied too.
		getListValues().clear();
		for (String value : values) {
			addValue(value);
		}
	}

	/**
	 * Adds a value to this predicate
	 *
	 * @param value
	 *            the String value to add to this predicate
	 */
	@Override
	public void addValue(String value) {
		if (!StringUtility.isEmptyString(value)) {
			// Empty values are skipped. The new value is not linked to this predicate, unlike in
			// the copy constructor.
			getListValues().add(new PredicateListValueImpl(value));
		}
	}

	/**
	 * Removes a value to this predicate
	 *
	 * @param value
	 *            the String value to remove from this predicate
	 */
	@Override
	public void removeValue(String value) {
		// Removal relies on PredicateListValueImpl equality or ordering on the value alone,
		// because the temporary object has no id or predicate.
		getListValues().remove(new PredicateListValueImpl(value));
	}

	/**
	 * Returns a {@link Set} of {@link PredicateListValue}s
	 *
	 * @return a {@link Set} of {@link PredicateListValue}s
	 */
	@Override
	public Set<PredicateListValue> getListValues() {
		if (this.values == null) {
			setListValues(new TreeSet<PredicateListValue>());
		}
		return this.values;
	}

	/**
	 * Sets a {@link Set} of {@link PredicateListValue}s
	 *
	 * @param values
	 *            the {@link Set} of {@link PredicateListValue}s to set
	 */
	@Override
	public void setListValues(Set<PredicateListValue> values) {
		this.values = values;
	}

	/**
	 * Modifies the list predicate values for this predicate instance such that the
	 * objects in the class are modified appropriately and the values
	 * are preserved across the sync operation with the database.
	 *
	 * @param values
	 *            a {@link Set} of {@link PredicateListValue}s
	 */
	@Override
	public void setModifiedListValues(Set<PredicateListValue> values) {
		// retainAll then addAll keeps the existing objects that match, so their ids survive, and
		// adds only the values that are new.
		getListValues().retainAll(values);
		getListValues().addAll(values);
	}

	/**
	 * Adds a new list value to the collection of list values.
	 *
	 * @param value
	 */
	@Override
	public void addListValue(PredicateListValue value) {
		getListValues().add(value);
	}

	/**
	 * Removes a list value from the collection of list values.
	 *
	 * @param value
	 */
	@Override
	public void removeListValue(PredicateListValue value) {
		getListValues().remove(value);
	}

	/**
	 * Retrieves this predicate's type
	 *
	 * @return this predicate's type
	 */
	@Override
	public CustomType getType() {
		// Any type other than LIST is coerced to STRING on read, so a predicate is always either a
		// list or a text predicate.
		if (type == null || !type.equals(CustomType.LIST)) {
			setType(CustomType.STRING);
		}
		return type;
	}

	/**
	 * Indicates whether this predicate is a text predicate
	 */
	@Override
	public boolean isTextPredicate() {
		return getType().equals(CustomType.STRING);
	}

	/**
	 * Indicates whether this predicate is a list predicate
	 */
	@Override
	public boolean isListPredicate() {
		return getType().equals(CustomType.LIST);
	}

	/**
	 * Sets this predicate's type
	 *
	 * @param type
	 *            this predicate's type
	 */
	@Override
	public void setType(CustomType type) {
		this.type = type;
	}

	/**
	 * Returns the description of this predicate's type
	 *
	 * @return the description of this predicate's type
	 */
	@Override
	public String getTypeDescription() {
		return getType().getDescription();
	}

	/**
	 * Returns the ranking number
	 *
	 * @return the ranking number of the predicate
	 */
	@Override
	public int getRankingNumber() {
		return rankingNumber;
	}

	/**
	 * Sets the ranking number
	 *
	 * @param rankingNumber
	 *            the ranking number of the predicate
	 */
	@Override
	public void setRankingNumber(int rankingNumber) {
		this.rankingNumber = rankingNumber;
	}

	/**
	 * Indicates whether this instance is ranked
	 *
	 * @return true if this instance is ranked, false otherwise
	 */
	@Override
	public boolean isRanked() {
		// Ranking follows the important flag; the ranking number alone does not make a predicate
		// ranked.
		return isImportant();
	}

	/**
	 * Compare two predicate objects by natural ordering using the name of each predicate
	 */
	@Override
	public int compareTo(Predicate o) {
		// Names are compared ignoring case, and a null name on either side throws
		// NullPointerException.
		return getName().compareToIgnoreCase(o.getName());
	}


	/**
	 * Allows two PredicateImpl beans to overwrite each other as long as they are equal.
	 *
	 * @param predicate
	 * @throws AlarmPointInvalidArgumentException
	 */
	@Override
	public void sync(Predicate predicate) {
		// Syncing from a predicate that is not equal is rejected, so the name is never changed by
		// sync.
		if (!this.equals(predicate)) {
			throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_SYN_PRE));
		}
		this.setImportant(predicate.isImportant());
		this.setRankingNumber(predicate.getRankingNumber());
		this.setType(predicate.getType());
		this.setValidateValues(predicate.isValidateValues());
		this.setRequired(predicate.isRequired());
		this.setValidateRegularExpression(predicate.getValidateRegularExpression());

		// Text predicates carry no list values, so any values left over from a list type are
		// cleared.
		if (this.isListPredicate()) {
			this.setModifiedListValues(predicate.getListValues());
		} else {
			this.getListValues().clear();
		}
	}

	/**
	 * Retrieve the true model class.
	 */
	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return PredicateImpl.class;
	}

	/**
	 * Register the set of required properties for auditing. This must
	 * be implemented by all classes that implement the
	 * {@link AuditableModelObject} interface.
	 *
	 */
	@Override
	public List<Object> registerRequired() {
		return createRequiredList(getName());
	}

	/**
	 * Indicates whether this instance is an important predicate
	 *
	 * @return true if this instance is an important predicate, false otherwise
	 */
	@Override
	public boolean isImportant() {
		return this.important;
	}

	/**
	 * Sets whether this instance is an important predicate
	 *
	 * @param important
	 *            whether or not this instance is an important predicate
	 */
	@Override
	public void setImportant(boolean important) {
		this.important = important;
	}

	/**
	 * Indicates whether this predicate is required.
	 *
	 * @return true if this predicate is required, false otherwise
	 */
	@Override
	public boolean isRequired() {
		return this.required;
	}

	/**
	 * Sets whether this predicate is required.
	 *
	 * @param required whether this predicate is required.
	 */
	@Override
	public void setRequired(final boolean required) {
		this.required = required;
	}

	/**
	 * Indicates whether this predicate's values will be validated upon import.
	 *
	 * @return whether this predicate's values will be validated.
	 */
	@Override
	public boolean isValidateValues() {
		return this.validateValues;
	}

	/**
	 * Sets whether this predicate's values will be validated upon import.
	 *
	 * @param validateValues whether to validate this predicate's values.
	 */
	@Override
	public void setValidateValues(final boolean validateValues) {
		this.validateValues = validateValues;
	}

	/**
	 * Accessor for regular expression value.
	 * @return the regular expression
	 */
	@Override
	public String getValidateRegularExpression(){
		return this.validateRegularExpression;
	}

	/**
	 * Sets the regular expression for this predicate
	 *
	 * @param regularExpression the regular expression used to validate values
	 */
	@Override
	public void setValidateRegularExpression(String regularExpression){
		this.validateRegularExpression = regularExpression;
	}

	/**
	 *Validates a regular expression using default values
	 *
	 * @param regularExpression
	 * @return boolean
	 *
	 */
	public static boolean validateRegularExpression(String regularExpression){
		return validateRegularExpression(regularExpression, true, CustomType.STRING.toString());
	}

	/**
	 *	Validates a regular expression
	 *
	 * @param regularExpression
	 * @param enforce
	 * @param type
	 * @return boolean
	 */
	public static boolean validateRegularExpression(String regularExpression, Boolean enforce, String type){
		boolean returnValue = true;

		// Only enforced STRING predicates are checked; every other case passes. A null enforce
		// value throws when unboxed.
		if (enforce && type.equalsIgnoreCase(CustomType.STRING.toString())){

			// A blank expression fails validation even though it would compile.
			if (StringUtils.isBlank(regularExpression)){
				returnValue = false;
			}
			else {
				try {
					Pattern.compile(regularExpression);
				} catch (PatternSyntaxException pse) {
					returnValue = false;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Accessor for the web-updated flag
	 *
	 * @return the timestamp used by the web interface to mark the latest update to the object
	 */
	@Override
	public Long getWebUpdated() {
		return this.webUpdated;
	}

	/**
	 * Sets the web-updated flag
	 *
	 * @param webUpdated the timestamp used by the web interface to mark the latest update to the object
	 */
	@Override
	public void setWebUpdated(final Long webUpdated) {
		this.webUpdated = webUpdated;
	}

	@Override
	public String getExternalKey() {
		return externalKey;
	}

	@Override
	public void setExternalKey(final String externalKey) {
		this.externalKey = externalKey;
	}

	@Override
	public boolean isExternallyOwned() {
		return externallyOwned;
	}

	@Override
	public void setExternallyOwned(final boolean externallyOwned) {
		this.externallyOwned = externallyOwned;
	}

	@Override
	public Timestamp getLastSyncDate() {
		return this.lastSyncDate;
	}

	@Override
	public void setLastSyncDate(final Timestamp lastSyncDate) {
		this.lastSyncDate = lastSyncDate;
	}
}
