/*
 * Hibernate data access for person profiles: org-scoped and name-based HQL lookups, lookup and
 * delete by uuid, an active check, and a save that reconciles removed children. Save loads the
 * stored profile by uuid and inserts the incoming one when none exists. Otherwise it deletes
 * stored sections and section items that the incoming profile no longer contains and flushes. It
 * then merges the incoming profile and finally deletes properties no longer referenced through the
 * injected PropertyDAO. Steps must run in that order, and propertyDAO must be set before an
 * existing profile is saved.
 */
package com.quabelor.reb.services.profile.person;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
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

public class PersonProfileDAO extends GenericDAOImpl
{
	/**
	 * Both org listings order by the lower-cased name, so sorting ignores case; the active variant
	 * also filters on isActive.
	 */
	private static final String HQL_ACTIVE_PERSON_PROFILE_BY_ORG_ID = "FROM PersonProfile pp where pp.orgId=:orgId and pp.isActive = true order by lower(pp.name)";
	private static final String HQL_PERSON_PROFILE_BY_ORG_ID = "FROM PersonProfile pp where pp.orgId=:orgId order by lower(pp.name)";
	/**
	 * Both sides are lower-cased, so "Sales" and "sales" in the same org count as the same name.
	 */
	private static final String HQL_GET_PERSON_PROFILE_BY_ORG_ID_AND_NAME = "FROM PersonProfile pp where lower(pp.name) = lower(:name) and pp.orgId=:orgId";
	/**
	 * Selects a constant because only whether a row exists matters.
	 */
	private static final String HQL_IS_PROFILE_ACTIVE = "select 1 FROM PersonProfile pp where pp.isActive = true and pp.uuid = :personProfileId ";

	/**
	 * Key of a Hibernate named query resolved by name in isPersonProfileWithProperty, which binds
	 * a propertyId parameter to it.
	 */
	private static final String IS_PERSON_PROFILE_WITH_PROPERTY = "IS_PERSON_PROFILE_WITH_PROPERTY";
	/**
	 * Bulk HQL delete that runs directly in the database without loading the PropertyValue
	 * entities into the session.
	 */
	private static final String DELETE_PROPERTY_VALUE_BY_PROPERTY_ID = "delete from PropertyValue pv where pv.uuid in (:propertyIds)" ;

	private PropertyDAO propertyDAO;

	public PropertyDAO getPropertyDAO()
	{
		return propertyDAO;
	}

	public void setPropertyDAO(PropertyDAO propertyDAO)
	{
		this.propertyDAO = propertyDAO;
	}

	public void deletePropertyValues(List<GwtFriendlyUuid> propertyValueIds) {
		Query query = getSession().createQuery(DELETE_PROPERTY_VALUE_BY_PROPERTY_ID);
		query.setParameterList("propertyIds", propertyValueIds);
		query.executeUpdate();
	}

	public List<PersonProfile> retrievePersonProfilesByOrgId(long orgId)
	{
		Query query = getSession().createQuery(HQL_PERSON_PROFILE_BY_ORG_ID);
		query.setLong("orgId", orgId);

		return HibernateCastUtil.list(query);
	}

	public List<PersonProfile> retrieveActivePersonProfilesByOrgId(long orgId)
	{
		Query query = getSession().createQuery(HQL_ACTIVE_PERSON_PROFILE_BY_ORG_ID);
		query.setLong("orgId", orgId);

		return HibernateCastUtil.list(query);
	}

	public PersonProfile retrievePersonProfilesByOrgIdAndName(long orgId, String profileName)
	{
		Query query = getSession().createQuery(HQL_GET_PERSON_PROFILE_BY_ORG_ID_AND_NAME);
		query.setString("name", profileName);
		query.setLong("orgId", orgId);

		// Hibernate's uniqueResult returns null when no profile has that name and throws when more
		// than one row matches.
		return (PersonProfile) query.uniqueResult();
	}

	/**
	 * Unique when no profile in the same org has the name, ignoring case, or when the one found
	 * equals the given profile. For example, re-saving profile A under its own name finds A itself
	 * and stays unique.
	 */
	public boolean isPersonProfileNameUnique(PersonProfile personProfile)
	{
		NullUtil.assertNotNull(personProfile, "personProfile");

		boolean isUnique = true;

		PersonProfile personProfileRetrieved = retrievePersonProfilesByOrgIdAndName(personProfile.getOrgId(), personProfile.getName());

		if (personProfileRetrieved != null && !personProfileRetrieved.equals(personProfile))
		{
			isUnique = false;
		}

		return isUnique;
	}

	/**
	 * Whether the profile is new is decided only by looking up its uuid, not by any flag on the
	 * object. The same instance that was passed in is returned.
	 */
	public PersonProfile save(PersonProfile personProfile)
	{
		NullUtil.assertNotNull(personProfile, "personProfile");

		PersonProfile existingProfile = getPersonProfileByUuid(personProfile.getUuid());

		if (existingProfile == null)
		{
			getSession().save(personProfile);
		}
		else
		{
			// existingProfile is the instance loaded in this session, so deleting its sections and
			// items targets stored rows, while personProfile carries the incoming state.
			removeDeletedItems(existingProfile, personProfile);

			getSession().merge(personProfile);

			removeDeletedProperties(existingProfile, personProfile);
		}

		return personProfile;
	}

	/**
	 * Set difference of stored minus incoming properties, relying on Property equals and hashCode.
	 * For example, stored {A, B, C} and incoming {A, C} deletes only B.
	 */
	private void removeDeletedProperties(PersonProfile originalProfile, PersonProfile personProfile)
	{
		Set<Property> propertiesToDelete = new HashSet<Property>(originalProfile.getProperties());

		// retain those that no longer exist
		propertiesToDelete.removeAll(personProfile.getProperties());

		// delete orphaned properties
		for (Property property : propertiesToDelete)
		{
			propertyDAO.delete(property);
		}
	}

	/**
	 * The first parameter is the stored profile. Sections it has that the incoming profile lacks
	 * are deleted and then detached from it, and sections still present have their items
	 * reconciled. Removals are collected and applied after the loop, so the list being iterated is
	 * never changed mid-loop.
	 */
	private void removeDeletedItems(PersonProfile transientProfile, PersonProfile personProfile)
	{
		List<PersonProfileSection> transientSections = transientProfile.getSections();

		List<PersonProfileSection> sectionsToBeRemoved = new ArrayList<PersonProfileSection>();

		if (!transientSections.isEmpty())
		{
			for (PersonProfileSection transientSection : transientSections)
			{
				if (!personProfile.getSections().contains(transientSection))
				{
					getSession().delete(transientSection);

					sectionsToBeRemoved.add(transientSection);
				}
				else
				{
					removeDeletedSectionItems(personProfile,  transientSection);
				}
			}

			if (!sectionsToBeRemoved.isEmpty())
			{
				transientProfile.removeAllSections(sectionsToBeRemoved);
			}
		}

		// apply the pending deletions before the profile is merged
		getSession().flush();
	}


	/**
	 * For each stored item, finds the incoming section equal to the stored one and deletes the
	 * item if that section no longer contains it. For example, stored section S with items {x, y}
	 * and incoming S with {x} deletes y and removes it from S.
	 */
	private void removeDeletedSectionItems(PersonProfile personProfile, PersonProfileSection transientSection)
	{
		List<PersonProfileSectionItem> itemsToBeRemoved = new ArrayList<PersonProfileSectionItem>();

		for (PersonProfileSectionItem transientItem : transientSection.getItems())
		{
			for (PersonProfileSection section : personProfile.getSections())
			{
				if (section.equals(transientSection)  && !section.getItems().contains(transientItem))
				{
					getSession().delete(transientItem);

					itemsToBeRemoved.add(transientItem);
				}
			}
		}

		if (!itemsToBeRemoved.isEmpty())
		{
			transientSection.removeAllSectionItems(itemsToBeRemoved);
		}
	}

	public PersonProfile getPersonProfileByUuid(GwtFriendlyUuid personProfileUuid)
	{
		// Session.get returns null when no profile has this uuid.
		return (PersonProfile) getSession().get(PersonProfile.class, personProfileUuid);
	}

	/**
	 * Does nothing when no profile has the given uuid.
	 */
	public void deletePersonProfileByUuid(GwtFriendlyUuid personProfileUuid)
	{
		PersonProfile personProfileToDelete = getPersonProfileByUuid(personProfileUuid);

		if (personProfileToDelete != null)
		{
			getSession().delete(personProfileToDelete);
		}
	}

	public boolean isPersonProfileActive(GwtFriendlyUuid personProfileUuid)
	{
		// The uuid is bound as a BigInteger produced by the helper, and at most one row is
		// fetched.
		Query query = getSession().createQuery(HQL_IS_PROFILE_ACTIVE)
				.setBigInteger("personProfileId", GwtFriendlyUuidServerSideHelper.convertToBigInteger(personProfileUuid))
				.setFetchSize(1)
				.setMaxResults(1);

		return !HibernateCastUtil.list(query).isEmpty();
	}

	/**
	 * True when the named query returns at least one row for the property's id.
	 */
	public boolean isPersonProfileWithProperty(Property property)
	{
		Query query = getSession().getNamedQuery(IS_PERSON_PROFILE_WITH_PROPERTY)
				.setParameter("propertyId", property.getId())
				.setFetchSize(1)
				.setMaxResults(1);

		return !query.list().isEmpty();
	}
}
