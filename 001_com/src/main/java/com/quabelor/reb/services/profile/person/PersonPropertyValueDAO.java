/*
 * Reads and writes each person's property values, returning them as maps keyed by property name.
 * Password values are encrypted with the injected cipher on save and decrypted when read for a
 * given profile. Each value read for a profile is evicted, so the decrypted text is not flushed
 * back. List-text values either refill an existing stored value's items or are saved new, with
 * each item stamped with the value's uuid. The cipher must be set before password values are read
 * or written.
 */
package com.quabelor.reb.services.profile.person;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.foundation.security.SymmetricCipher;
import com.mitebex.foundation.security.SymmetricCipherException;
import com.quabelor.reb.client.properties.value.ListTextPropertyValue;
import com.quabelor.reb.client.properties.value.PasswordPropertyValue;
import com.quabelor.reb.client.properties.value.PersonPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValueItem;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.hibernate.GwtFriendlyUuidServerSideHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;

public class PersonPropertyValueDAO extends GenericDAOImpl
{
	/**
	 * Filters values by walking from the section item up through the section to the profile uuid.
	 */
	private static final String HQL_PERSON_PROPERTY_VALUES_BY_PERSON_ID_AND_PERSON_PROFILE_UUID = "FROM PersonPropertyValue ppv where ppv.personId=:personId and ppv.personProfileSectionItem.personProfileSection.personProfile.uuid=:personProfileUuid";
	private static final String HQL_PERSON_PROPERTY_VALUES_BY_PERSON_ID = "FROM PersonPropertyValue ppv where ppv.personId=:personId";
	private static final String HQL_PERSON_PROPERTY_VALUE_BY_PROPERTY_ID = "FROM PersonPropertyValue ppv where ppv.personId = :personId AND ppv.propertyValue.property.id = :propertyId";

	private SymmetricCipher symmetricCipher;

	/**
	 * No decryption happens here, so password values come back as stored. Two values with the same
	 * property name would collapse to whichever comes last in query order.
	 */
	public Map<String, PersonPropertyValue> retrieveValues(long personId)
	{
		Query query = getSession().createQuery(HQL_PERSON_PROPERTY_VALUES_BY_PERSON_ID);
		query.setLong("personId", personId);

		@SuppressWarnings("unchecked")
		List<PersonPropertyValue> queryResult = HibernateCastUtil.list(query);

		Map<String, PersonPropertyValue> returnValue = new HashMap<String, PersonPropertyValue>();

		for (PersonPropertyValue personPropertyValue : queryResult)
		{
			returnValue.put(personPropertyValue.getPropertyValue().getProperty().getName(), personPropertyValue);
		}

		return returnValue;
	}

	public Map<String, PersonPropertyValue> retrieveValues(long personId, GwtFriendlyUuid personProfileUuid)
	{
		Query query = getSession().createQuery(HQL_PERSON_PROPERTY_VALUES_BY_PERSON_ID_AND_PERSON_PROFILE_UUID);
		query.setLong("personId", personId);
		// The profile uuid is bound as a BigInteger produced by the helper.
		query.setBigInteger("personProfileUuid", GwtFriendlyUuidServerSideHelper.convertToBigInteger(personProfileUuid));

		@SuppressWarnings("unchecked")
		List<PersonPropertyValue> queryResult = HibernateCastUtil.list(query);

		Map<String, PersonPropertyValue> returnValue = new HashMap<String, PersonPropertyValue>();

		for (PersonPropertyValue personPropertyValue : queryResult)
		{
			// It would be best to do this in hibernate as an encryption strategy
			// but this will have to do for now.
			if(personPropertyValue.getPropertyValue() instanceof PasswordPropertyValue)
			{
				// Empty password values are left untouched, so decryption is only attempted on
				// non-empty stored values.
				if(!personPropertyValue.getPropertyValue().getValueAsString().isEmpty())
				{
					PasswordPropertyValue propertyValue = ((PasswordPropertyValue)personPropertyValue.getPropertyValue());
					try
					{
						propertyValue.setValue(symmetricCipher.decrypt(propertyValue.getValue()));
					}
					catch (SymmetricCipherException e)
					{
						// On a decryption failure the stack trace is printed and the value stays
						// as stored.
						e.printStackTrace();
					}
				}
			}

			returnValue.put(personPropertyValue.getPropertyValue().getProperty().getName(), personPropertyValue);

			//close each value so we can work on detached objects and retain the ability to save the unencrypted value
			getSession().evict(personPropertyValue);
		}

		return returnValue;
	}

	/**
	 * Each value goes down one of two paths: list-text values go to saveOrUpdateList, and
	 * non-empty passwords are encrypted in place before saveOrUpdate. The caller's objects
	 * therefore hold ciphertext afterwards. An encryption failure stops the loop with
	 * IllegalStateException after earlier values were already handed to the session.
	 */
	public void saveValues(List<PersonPropertyValue> propertyValues) throws ValidationException
	{
		for (PersonPropertyValue value : propertyValues)
		{
			PropertyValue propertyValue = value.getPropertyValue();
			if(propertyValue instanceof ListTextPropertyValue)
				saveOrUpdateList(value, (ListTextPropertyValue)propertyValue);
			else {
				if((propertyValue instanceof PasswordPropertyValue) && !propertyValue.getValueAsString().isEmpty())
				{
					PasswordPropertyValue pval = ((PasswordPropertyValue)propertyValue);
					try
					{
						pval.setValue(symmetricCipher.encrypt(pval.getValue()));
					}
					catch (SymmetricCipherException e)
					{
						throw new IllegalStateException("Unable to encrypt password property value", e);
					}
				}
				getSession().saveOrUpdate(value);
			}
		}
	}

	/**
	 * When a stored value exists, only that managed value is updated, and the PersonPropertyValue
	 * wrapper is not saved on that path. Otherwise the items are stamped with the value's uuid and
	 * the whole wrapper is saved.
	 */
	private void saveOrUpdateList(PersonPropertyValue value, ListTextPropertyValue propertyValue) {
		// check to see if the property value exists already
		ListTextPropertyValue managedPropValue = (ListTextPropertyValue) getSession().get(PropertyValue.class, propertyValue.getUuid());
		if (managedPropValue != null) {
			// if so, update it and save
			managedPropValue.getValue().clear();
			for (PropertyValueItem valueItem : propertyValue.getValue()) {
				valueItem.setPropertyValueId(propertyValue.getUuid());
				managedPropValue.getValue().add(valueItem);
			}
			getSession().update(managedPropValue);
		} else {
			// else save immediately
			Set<PropertyValueItem> items = propertyValue.getValue();
			for (PropertyValueItem valueItem : items) {
				valueItem.setPropertyValueId(propertyValue.getUuid());
			}
			getSession().save(value);
		}
	}

	/**
	 * uniqueResult returns null when the person has no value for the property and throws when more
	 * than one row matches.
	 */
	public PersonPropertyValue getByPropertyId(long personId, long propertyId)
	{
		Query q = getSession().createQuery(HQL_PERSON_PROPERTY_VALUE_BY_PROPERTY_ID);
		q.setParameter("personId", personId);
		q.setParameter("propertyId", propertyId);
		return (PersonPropertyValue) q.uniqueResult();
	}

	/**
	 * Must be set before saveValues or the profile-scoped retrieveValues handles a non-empty
	 * password value.
	 */
	public void setSymmetricCipher(SymmetricCipher symmetricCipher)
	{
		this.symmetricCipher = symmetricCipher;
	}
}
