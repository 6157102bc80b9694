/*
 * Reads and writes the property values attached to a person, either across all profiles or limited
 * to one profile UUID. Both readers return the rows keyed by the name of each value's property.
 * Saving goes through each value in list order. List-text values go to saveOrUpdateList, which
 * replaces the item collection of the stored value in place, and all others go through a plain
 * saveOrUpdate.
 */
package com.quabelor.reb.services.personprofile;

import com.quabelor.reb.client.properties.value.ListTextPropertyValue;
import com.quabelor.reb.client.properties.value.PersonPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValueItem;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.hibernate.GwtFriendlyUuidServerSideHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Query;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class PersonPropertyValueDAO extends HibernateDaoSupport
{
	private static final String HQL_PERSON_PROPERTY_VALUES_BY_PERSON_ID_AND_PERSON_PROFILE_UUID = 
		decode("");
	private static final String HQL_PERSON_PROPERTY_VALUES_BY_PERSON_ID =
		decode("");
	
	private static final String PERSON_ID_PARAM = decode("");
	private static final String UUID_PARAM = decode("");

	// Strings are stored XOR-masked with a five-value rotating key.
	private static String decode(String masked)
	{
		// Same per-position XOR scheme as PersonProfileDAO but with its own key table, so masked
		// constants cannot be moved between the two classes.
		char[] chars = masked.toCharArray();
		
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			switch(i % 5)
			{
				case 0:
					key = 53;
					break;
				case 1:
					key = 6;
					break;
				case 2:
					key = 74;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 42;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		
		return new String(chars).intern();
	}

	@SuppressWarnings("unchecked")
	public Map<String, PersonPropertyValue> retrieveValues(long personId)
	{
		Query query = currentSession().createQuery(HQL_PERSON_PROPERTY_VALUES_BY_PERSON_ID);
		query.setLong(PERSON_ID_PARAM, personId);
		
		List<PersonPropertyValue> personPropertyValues = query.list();
		
		Map<String, PersonPropertyValue> propertyValues
			= new HashMap<String, PersonPropertyValue>();
		
		// Keys by property name: if two rows share a name, the later row in query order replaces
		// the earlier, and an empty result gives an empty map, never null.
		for(PersonPropertyValue personPropertyValue : personPropertyValues)
		{
			final String name 
				= personPropertyValue.getPropertyValue().getProperty().getName();
			propertyValues.put(name, personPropertyValue);
		}
		
		return propertyValues;
	}
	
	@SuppressWarnings("unchecked")
	public Map<String, PersonPropertyValue> retrieveValues(long personId,
			GwtFriendlyUuid uuid)
	{
		Query query 
			= currentSession().createQuery(HQL_PERSON_PROPERTY_VALUES_BY_PERSON_ID_AND_PERSON_PROFILE_UUID);
		query.setLong(PERSON_ID_PARAM, personId);
		// The profile UUID is bound as a BigInteger, converted the same way as in
		// PersonProfileDAO.isPersonProfileActive.
		query.setBigInteger(UUID_PARAM, GwtFriendlyUuidServerSideHelper.convertToBigInteger(uuid));
		
		List<PersonPropertyValue> personPropertyValues = query.list();
		
		Map<String, PersonPropertyValue> propertyValues
			= new HashMap<String, PersonPropertyValue>();
		
		for(PersonPropertyValue personPropertyValue : personPropertyValues)
		{
			final String name 
				= personPropertyValue.getPropertyValue().getProperty().getName();
			propertyValues.put(name, personPropertyValue);
		}
		
		return propertyValues;
	}
	
	public void saveValues(List<PersonPropertyValue> propertyValues)
		throws ValidationException
	{
		// Values are handled one by one in list order; a failure partway leaves the earlier ones
		// already saved or updated in the session.
		for(PersonPropertyValue personPropertyValue : propertyValues)
		{
			PropertyValue propertyValue = personPropertyValue.getPropertyValue();
			
			if(propertyValue instanceof ListTextPropertyValue)
			{
				saveOrUpdateList(personPropertyValue, (ListTextPropertyValue)propertyValue);
			}
			else
				getHibernateTemplate().saveOrUpdate(personPropertyValue);
		}
	}
	
	private void saveOrUpdateList(PersonPropertyValue personPropertyValue,
		ListTextPropertyValue formList)
	{
		// Looks up the stored value by the form list's UUID under the PropertyValue type; the cast
		// throws ClassCastException if that UUID holds another subtype.
		ListTextPropertyValue listTextPropertyValue
			= (ListTextPropertyValue)getHibernateTemplate().get(
					PropertyValue.class, formList.getUuid());
		
		if(listTextPropertyValue != null)
		{
			// Replaces rather than merges: stored items [a, b] with form items [c] end as [c],
			// each form item stamped with the form UUID as its owner; the wrapping
			// PersonPropertyValue is not saved in this branch.
			listTextPropertyValue.getValue().clear();
			
			for(PropertyValueItem item : formList.getValue())
			{
				item.setPropertyValueId(formList.getUuid());
				listTextPropertyValue.getValue().add(item);
			}
			
			getHibernateTemplate().update(listTextPropertyValue);
		}
		else
		{
			// With no stored value, items are only stamped with the owner UUID, and saving the
			// wrapping PersonPropertyValue is what persists the new value.
			for(PropertyValueItem item : formList.getValue())
				item.setPropertyValueId(formList.getUuid());
			
			getHibernateTemplate().save(personPropertyValue);
		}
	}
}
