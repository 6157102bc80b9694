/*
 * Reads and writes person profiles through Hibernate: it looks profiles up by organization id, by
 * organization and name, or by UUID, and checks whether a profile is active or uses a given
 * property. Saving a profile that already exists is a three-step sync. First the stored copy is
 * loaded and any sections or section items the incoming profile dropped are deleted and flushed.
 * Then the incoming state is merged. Last, properties the profile no longer holds are deleted
 * through the injected PropertyDAO. Query text and parameter names are static constants decoded
 * once when the class loads.
 */
package com.quabelor.reb.services.personprofile;

import com.quabelor.reb.client.personprofile.PersonProfile;
import com.quabelor.reb.client.personprofile.PersonProfileSection;
import com.quabelor.reb.client.personprofile.PersonProfileSectionItem;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.services.hibernate.GwtFriendlyUuidServerSideHelper;
import com.quabelor.reb.services.properties.PropertyDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Query;
import org.springframework.orm.hibernate5.support.HibernateDaoSupport;

public class PersonProfileDAO extends HibernateDaoSupport
{
	private static final String HQL_ACTIVE_PERSON_PROFILE_BY_ORG_ID = 
		decode("");
	private static final String HQL_PERSON_PROFILE_BY_ORG_ID = 
		decode("");
	private static final String HQL_GET_PERSON_PROFILE_BY_ORG_ID_AND_NAME = 
		decode("");
	private static final String HQL_IS_PROFILE_ACTIVE = 
		decode("");
	private static final String IS_PERSON_PROFILE_WITH_PROPERTY = 
		decode("");
	private static final String DELETE_PROPERTY_VALUE_BY_PROPERTY_ID = 
		decode("");
	
	private static final String ORG_ID_PARAM = decode("");
	private static final String PROPERTY_IDS_PARAM = decode("");
	private static final String UUID_PARAM = decode("");
	private static final String PROFILE_ARG = decode("");
	private static final String NAME_PARAM = decode("");
	
	/**
	 * Injected through the setter and used only by removeDeletedProperties, so it must be set
	 * before an existing profile that lost properties is saved, or that step throws a
	 * NullPointerException.
	 */
	private PropertyDAO propertyDAO;

	// Strings are stored XOR-masked with a five-value rotating key.
	private static String decode(String masked)
	{
		// toCharArray returns a fresh array, so the caller's string is untouched; the key for each
		// char depends only on its index mod 5, so index 7 uses case 2.
		char[] chars = masked.toCharArray();
		
		for(int i = 0; i < chars.length; i++)
		{
			int key;
			switch(i % 5)
			{
				case 0:
					key = 16;
					break;
				case 1:
					key = 31;
					break;
				case 2:
					key = 54;
					break;
				case 3:
					key = 16;
					break;
				default:
					key = 20;
					break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		
		// intern returns the pooled instance, so equal decoded constants share one object.
		return new String(chars).intern();
	}

	public PropertyDAO getPropertyDAO()
	{
		return propertyDAO;
	}

	public void setPropertyDAO(PropertyDAO propertyDAO)
	{
		this.propertyDAO = propertyDAO;
	}
	
	/**
	 * Runs as a single bulk statement with the whole id list bound as a collection parameter;
	 * entities already loaded in the session are not updated by it.
	 */
	public void deletePropertyValues(List<GwtFriendlyUuid> propIds)
	{
		Query query = currentSession().createQuery(DELETE_PROPERTY_VALUE_BY_PROPERTY_ID);
		query.setParameterList(PROPERTY_IDS_PARAM, propIds);
		query.executeUpdate();
	}
	
	@SuppressWarnings("unchecked")
	public List<PersonProfile> retrievePersonProfilesByOrgId(long orgId)
	{
		Query query = currentSession().createQuery(HQL_PERSON_PROFILE_BY_ORG_ID);
		query.setLong(ORG_ID_PARAM, orgId);
		
		return query.list();
	}
	
	@SuppressWarnings("unchecked")
	public List<PersonProfile> retrieveActivePersonProfilesByOrgId(long orgId)
	{
		Query query = currentSession().createQuery(HQL_ACTIVE_PERSON_PROFILE_BY_ORG_ID);
		query.setLong(ORG_ID_PARAM, orgId);
		
		return query.list();
	}
	
	public PersonProfile retrievePersonProfilesByOrgIdAndName(long orgId, String name)
	{
		Query query = currentSession().createQuery(HQL_GET_PERSON_PROFILE_BY_ORG_ID_AND_NAME);
		query.setString(NAME_PARAM, name);
		query.setLong(ORG_ID_PARAM, orgId);
		
		// uniqueResult gives null when no profile matches and throws if more than one row matches.
		return (PersonProfile)query.uniqueResult();
	}	
	
	/**
	 * True when no profile in the same organization has this name, or when the one found equals
	 * the given profile by PersonProfile.equals, so a profile that keeps its own name still
	 * passes.
	 */
	public boolean isPersonProfileNameUnique(PersonProfile profile)
	{
		NullUtil.assertNotNull(profile, PROFILE_ARG);
		
		boolean status = false;
		
		PersonProfile anotherProfile = 
			retrievePersonProfilesByOrgIdAndName(
				profile.getOrgId(), profile.getName());
		
		if(anotherProfile == null)
			status = true;
		else
		{
			if(anotherProfile.equals(profile))
				status = true;
		}
		
		return status;
	}
	
	public PersonProfile save(PersonProfile profile)
	{
		NullUtil.assertNotNull(profile, PROFILE_ARG);
		
		// A null result from this lookup is what marks a profile as never saved.
		PersonProfile oldProfile = 
			getPersonProfileByUuid(profile.getUuid());
		
		// first save
		if(oldProfile == null)
		{
			getHibernateTemplate().save(profile);
		}
		else
		{
			// Deletions are diffed against the loaded old copy and flushed before merge copies the
			// incoming state; properties are diffed after merge against the managed instance merge
			// returns.
			removeDeletedItems(oldProfile, profile);
			profile = (PersonProfile)getHibernateTemplate().merge(profile);
			removeDeletedProperties(oldProfile, profile);
		}
		
		// For a first save this is the object passed in; otherwise it is the managed copy from
		// merge, which callers should use instead of their argument.
		return profile;
	}
	
	private void removeDeletedProperties(PersonProfile oldProfile, 
			PersonProfile newProfile)
	{
		// Set difference that relies on Property equals and hashCode: old {A, B, C} minus new {A,
		// C} leaves {B}, and only B is deleted.
		Set<Property> propertyList = 
			new HashSet<Property>(oldProfile.getProperties());
		propertyList.removeAll(newProfile.getProperties());
		
		for(Property prop : propertyList)
			propertyDAO.delete(prop);
	}
	
	@SuppressWarnings("unchecked")
	private void removeDeletedItems(PersonProfile oldProfile, PersonProfile profile)
	{
		// Each old section missing from the new profile is deleted, and each one still present has
		// its items diffed.
		List<PersonProfileSection> oldSections = oldProfile.getSections();
		List<PersonProfileSection> sectionToBeRemoved = new ArrayList<PersonProfileSection>();
		
		if(!oldSections.isEmpty())
		{
			for(PersonProfileSection oldSection : oldSections)
			{
				// if the old section is no longer in the new section
				if(!profile.getSections().contains(oldSection))
				{
					getHibernateTemplate().delete(oldSection);
					sectionToBeRemoved.add(oldSection);
				}
				else
					removeDeletedSectionItems(profile, oldSection);
			}
			
			// Removed sections are collected and detached after the loop, since removing from
			// oldSections while iterating it would throw ConcurrentModificationException.
			if(!sectionToBeRemoved.isEmpty())
				oldProfile.removeAllSections(sectionToBeRemoved);
		}
			
		// Flushes even when there were no sections, so pending deletes reach the database before
		// the merge that follows.
		getHibernateTemplate().flush();
	}
	
	@SuppressWarnings("unchecked")
	private void removeDeletedSectionItems(PersonProfile person,
			PersonProfileSection oldSection)
	{
		List<PersonProfileSectionItem> itemToBeRemoved = 
			new ArrayList<PersonProfileSectionItem>();
		
		// For each old item, finds the equal section in the new profile and deletes the item if
		// that section no longer holds it; the cost grows with items times sections.
		for(PersonProfileSectionItem oldSectionItem : 
				oldSection.getItems())
		{
			for(PersonProfileSection section : person.getSections())
			{
				if(section.equals(oldSection))
				{
					if(!section.getItems().contains(oldSectionItem))
					{
						getHibernateTemplate().delete(
								oldSectionItem);
						itemToBeRemoved.add(oldSectionItem);
					}
				}
			}
		}
		
		// Detached after iterating for the same reason as the sections in removeDeletedItems.
		if(!itemToBeRemoved.isEmpty())
			oldSection.removeAllSectionItems(itemToBeRemoved);
	}

	public PersonProfile getPersonProfileByUuid(GwtFriendlyUuid uuid)
	{
		return (PersonProfile)getHibernateTemplate().get(
				PersonProfile.class, uuid);
	}
	
	public void deletePersonProfileByUuid(GwtFriendlyUuid uuid)
	{
		PersonProfile profile = getPersonProfileByUuid(uuid);
		
		// An unknown UUID is ignored without error.
		if(profile != null)
			getHibernateTemplate().delete(profile);
	}
	
	@SuppressWarnings("unchecked")
	public boolean isPersonProfileActive(GwtFriendlyUuid uuid)
	{
		Query query = currentSession().createQuery(HQL_IS_PROFILE_ACTIVE);
		// The UUID is bound as a BigInteger produced by the server-side helper; any matching row
		// means the profile is active.
		query.setBigInteger(UUID_PARAM, GwtFriendlyUuidServerSideHelper.convertToBigInteger(uuid));
		
		return !query.list().isEmpty();
	}
	
	@SuppressWarnings("unchecked")
	public boolean isPersonProfileWithProperty(Property property)
	{
		// Uses a named query from the mapping rather than inline HQL, binding the property id to
		// positional parameter 0; true when at least one profile row comes back.
		Query query = currentSession().getNamedQuery(IS_PERSON_PROFILE_WITH_PROPERTY);
		query.setParameter(0, property.getId());
		
		return !query.list().isEmpty();
	}

}
