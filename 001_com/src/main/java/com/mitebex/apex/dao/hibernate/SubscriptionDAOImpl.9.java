package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.SubscriptionDAO;
import com.mitebex.apex.dao.hibernate.util.HibernateQueryUtil;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionPermission;
import com.mitebex.apex.model.SubscriptionPermissionImpl;
import com.mitebex.apex.model.SubscriptionPredicateValue;
import com.mitebex.apex.model.SubscriptionSummary;
import com.mitebex.foundation.utility.StringUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

public class SubscriptionDAOImpl extends GenericDAOImpl 
implements SubscriptionDAO
{	
	@Override
	@SuppressWarnings("unchecked")
	public List<SubscriptionPredicateValue> getSubscriptionValues(List<Long> subscriptionIds)
	{
		List<SubscriptionPredicateValue> values = new ArrayList<SubscriptionPredicateValue>();
		// Null or empty ids return an empty list without querying, because an empty IN list is not
		// valid SQL.
		if(subscriptionIds != null && !subscriptionIds.isEmpty())
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			// The IN clause is built and bound per query, because each Query object needs its own
			// parameter values. Both entity types implement SubscriptionPredicateValue and are
			// simply concatenated: property values come first, then predicate values.
			String queryPropertyString = "from SubscriptionPropertyValueImpl sv$PLACE_HOLDER_IN_SUBSCRIPTIONS$";
			queryPropertyString = queryPropertyString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sv.subscription.id", "subscriptionIds", subscriptionIds));
			
			Query queryProperty = getSession().createQuery(queryPropertyString);
			queryUtil.setInClauseParameters(queryProperty, "subscriptionIds", subscriptionIds);
			values.addAll((List<SubscriptionPredicateValue>)HibernateCastUtil.list(queryProperty));
			
			String queryPredicateString = "from PredicateValueImpl sv $PLACE_HOLDER_IN_SUBSCRIPTIONS$";
			queryPredicateString = queryPredicateString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sv.subscription.id", "subscriptionIds", subscriptionIds));
			
			Query queryPredicate = getSession().createQuery(queryPredicateString);
			queryUtil.setInClauseParameters(queryPredicate, "subscriptionIds", subscriptionIds);
			values.addAll((List<SubscriptionPredicateValue>)HibernateCastUtil.list(queryPredicate));
		}
		return values;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, List<Person>> getSubscriptionManagerMap(List<Long> subscriptionIds)
	{
		Map<Long, List<Person>> managerMap = new HashMap<Long, List<Person>>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty())
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			String queryString = "select sb.sub_id, ps.person_id, ps.first_name, ps.last_name from persons ps join sub_managers sm on ps.person_id = sm.person_id join subs sb on sm.sub_id = sb.sub_id$PLACE_HOLDER_IN_SUBSCRIPTIONS$";
			queryString = queryString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sb.sub_id", "subscriptionIds", subscriptionIds));

			SQLQuery query = getSession().createSQLQuery(queryString);
			queryUtil.setInClauseParameters(query, "subscriptionIds", subscriptionIds);
			
			List<Object[]> queryResults = (List<Object[]>)HibernateCastUtil.list(query);
			List<Person> managers;			
			Person person;

			Long subscriptionId;
			for (Object[] row : queryResults)
			{
				subscriptionId = ((Number)row[0]).longValue();
				person = new PersonImpl();
				person.setId(((Number)row[1]).longValue());
				person.setFirstName((String)row[2]);
				person.setLastName((String)row[3]);
				// A subscription can have several managers, so rows are grouped into a list per
				// subscription id. Subscriptions without managers get no key at all.
				if (managerMap.containsKey(subscriptionId))
				{
					managerMap.get(subscriptionId).add(person);
				}
				else
				{
					managers = new ArrayList<Person>();
					managers.add(person);
					managerMap.put(subscriptionId, managers);
				}
			}
		}		
		return managerMap;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, Person> getSubscriptionOwnerMap(List<Long> subscriptionIds)
	{
		Map<Long, Person> ownerMap = new HashMap<Long, Person>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty())
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			String queryString = "select sb.sub_id, ps.person_id, ps.first_name, ps.last_name from persons ps join subs sb on sb.owner_id = ps.person_id$PLACE_HOLDER_IN_SUBSCRIPTIONS$";
			queryString = queryString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sb.sub_id", "subscriptionIds", subscriptionIds));

			SQLQuery query = getSession().createSQLQuery(queryString);
			// Declaring the query spaces makes Hibernate flush pending changes to these tables
			// before the native query runs, so its results reflect them.
			query.addSynchronizedQuerySpace("SUBS");
			query.addSynchronizedQuerySpace("PERSONS");
			queryUtil.setInClauseParameters(query, "subscriptionIds", subscriptionIds);
			
			List<Object[]> queryResults = (List<Object[]>)HibernateCastUtil.list(query);
			Person person;

			Long subscriptionId;
			for (Object[] row : queryResults)
			{
				subscriptionId = ((Number)row[0]).longValue();
				person = new PersonImpl();
				person.setId(((Number)row[1]).longValue());
				person.setFirstName((String)row[2]);
				person.setLastName((String)row[3]);
				// The query yields one owner per subscription, so put replaces nothing.
				// Subscriptions whose owner has no persons row are absent from the map.
				ownerMap.put(subscriptionId, person);
			}
		}		
		return ownerMap;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, Boolean> getSubscriptionSoleRecipientFlagMap(List<Long> subscriptionIds, Long personId)
	{
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty() && personId != null)
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			// The derived table flags every subscription 'Y' unless some recipient is neither the
			// person nor one of that person's dvc rows. A subscription with no recipients
			// therefore comes back 'Y'.
			String queryString =  new StringBuilder().append("select sb.sub_id as id, so.soleRecipient ")
					.append("from subs sb ")
					.append("join ")
					.append("( ")
					.append("select sbb.sub_id, case ")
					.append("when exists (select 1 from sub_recipients sr where sr.sub_id = sbb.sub_id and sr.recipient_id != :personId and sr.recipient_id not in (select dvc_id from dvc where person_id = :personId)) then 'N' ")
					.append("else 'Y' ")
					.append("end as soleRecipient ")
					.append("from subs sbb")
					.append(") so ")
					.append("on sb.sub_id = so.sub_id")
					.append("$PLACE_HOLDER_IN_SUBSCRIPTIONS$").toString();
			
			queryString = queryString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sb.sub_id", "subscriptionIds", subscriptionIds));
			
			SQLQuery query = getSession().createSQLQuery(queryString);
			query.addSynchronizedQuerySpace("SUBS");
			query.addSynchronizedQuerySpace("SUB_RECIPIENTS");

			query.addScalar("id", StandardBasicTypes.LONG);
			// YES_NO maps the 'Y'/'N' literal from the CASE to a Boolean so aliasToBean can set
			// soleRecipient.
			query.addScalar("soleRecipient", StandardBasicTypes.YES_NO);
			queryUtil.setInClauseParameters(query, "subscriptionIds", subscriptionIds);	
			query.setParameter("personId", personId);
			query.setResultTransformer(Transformers.aliasToBean(SubscriptionSummary.class));
			
			List<SubscriptionSummary> queryResults = (List<SubscriptionSummary>)HibernateCastUtil.list(query);			
			for (SubscriptionSummary s : queryResults)
			{
				result.put(s.getId(), s.isSoleRecipient());
			}
		}		
		return result;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, Boolean> getSubscriptionIndirectlySubscribedFlagMap(List<Long> subscriptionIds, Long personId)
	{
		Map<Long, Boolean> result = new HashMap<Long, Boolean>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty() && personId != null)
		{
			// The IN list sits inside the derived table and is bound directly with
			// setParameterList rather than through HibernateQueryUtil. The result is 'Y' only when
			// the person is reached through a member path beginning with GROUP or DYNAMIC_TEAM, as
			// returned by retrieve_members.
			SQLQuery query = getSession().createSQLQuery(
					"select sb.sub_id as id, so.indirectSubscribed from subs sb   join (    select sbb.sub_id,      (case         when exists (          select 1           from (            select *             from retrieve_members(array(select recipient_id from sub_recipients where sub_id = sbb.sub_id)) y            where y.recipient_id = :personId              and (y.path like 'GROUP%' or y.path like 'DYNAMIC_TEAM%')          ) e         ) then 'Y'         else 'N'       end) as indirectSubscribed     from subs sbb    where sbb.sub_id in (:subscriptionIds)  ) so on sb.sub_id = so.sub_id ");
			
			query.addSynchronizedQuerySpace("SUBS");
			query.addSynchronizedQuerySpace("SUB_RECIPIENTS");

			query.addScalar("id", StandardBasicTypes.LONG);
			query.addScalar("indirectSubscribed", StandardBasicTypes.YES_NO);
			query.setParameterList("subscriptionIds", subscriptionIds);	
			query.setParameter("personId", personId);
			query.setResultTransformer(Transformers.aliasToBean(SubscriptionSummary.class));

			
			List<SubscriptionSummary> queryResults = (List<SubscriptionSummary>)HibernateCastUtil.list(query);
			for (SubscriptionSummary s : queryResults)
			{
				result.put(s.getId(), s.isIndirectSubscribed());
			}
		}
		return result;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public Map<Long, List<SubscriptionPermission>> getSubscriptionPermissionMap(List<Long> subscriptionIds, Long personId)
	{
		Map<Long, List<SubscriptionPermission>> permissionMap = new HashMap<Long, List<SubscriptionPermission>>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty() && personId != null)
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			// The placeholder must expand to a leading "where", because the literal "and" that
			// follows it continues that clause. A row is kept if it names the person directly or
			// names a role the person holds in persons_func.
			String queryString = "select sp.sub_perms_id as id, sp.sub_id as subscriptionId, sp.person_id as personId, sp.role_id as roleId, sp.is_self_subscribe as selfSubscribe, sp.is_subscribe_others as subscribeOthers, sp.is_view_rules as viewRules, sp.is_edit_sub as editSub, ps.first_name as personFirstName, ps.last_name as personLastName, rl.name as roleName, rp.target_name as targetName from sub_perms sp left outer join persons ps on sp.person_id = ps.person_id left outer join recipients rp on sp.person_id = rp.recipient_id left outer join role rl on sp.role_id = rl.role_id$PLACE_HOLDER_IN_SUBSCRIPTIONS$ and (sp.person_id = :personId or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id))";
			queryString = queryString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sp.sub_id", "subscriptionIds", subscriptionIds));
			
			SQLQuery query = getSession().createSQLQuery(queryString);
			query.addSynchronizedQuerySpace("SUBS");
			query.addSynchronizedQuerySpace("PERSONS");
			
			// The aliases in the select must match the scalars registered here and the bean
			// properties of SubscriptionPermissionImpl, or aliasToBean fails.
			addScalarToSubscriptionPermissionQuery(query);
			queryUtil.setInClauseParameters(query, "subscriptionIds", subscriptionIds);
			query.setParameter("personId", personId);								
			query.setResultTransformer(Transformers.aliasToBean(SubscriptionPermissionImpl.class));
						
			SubscriptionPermission p;
			List<SubscriptionPermission> perms;
			List<SubscriptionPermission> queryResults = (List<SubscriptionPermission>)HibernateCastUtil.list(query);
			for (SubscriptionPermission sp : queryResults)
			{
				p = sp;
				// Permissions are grouped per subscription id in the order the query returns them.
				if (permissionMap.containsKey(p.getSubscriptionId()))
				{
					permissionMap.get(p.getSubscriptionId()).add(p);
				}
				else
				{
					perms = new ArrayList<SubscriptionPermission>();
					perms.add(p);
					permissionMap.put(p.getSubscriptionId(), perms);
				}
			}
		}		
		return permissionMap;
	}
	
	@Override
	public void reassignSubscriptionOwners(List<Long> subscriptionIds, Long ownerId)
	{
		if(subscriptionIds != null && !subscriptionIds.isEmpty() && ownerId != null)
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			// This bulk native update bypasses the session, so any Subscription entities already
			// loaded keep the stale owner until refreshed.
			String queryString = "update subs set owner_id = :ownerId$PLACE_HOLDER_IN_SUBSCRIPTIONS$";
			queryString = queryString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("where", "sub_id", "subscriptionIds", subscriptionIds));
			
			SQLQuery query = getSession().createSQLQuery(queryString);
			queryUtil.setInClauseParameters(query, "subscriptionIds", subscriptionIds);
			query.setParameter("ownerId", ownerId);
			
			query.executeUpdate();
		}		
	}
		
	@Override
	public void updateSubscriptionOwnerAndName(Long subscriptionId, String subscriptionName, Long ownerId)
	{
		// Nothing is updated when the name is empty or either id is null, and no error is raised.
		if(subscriptionId != null && !StringUtility.isEmptyString(subscriptionName) && ownerId != null)
		{
			SQLQuery query = getSession().createSQLQuery("update subs set owner_id = :ownerId, name = :subscriptionName where sub_id = :subscriptionId");
			query.setParameter("subscriptionId", subscriptionId);
			query.setParameter("subscriptionName", subscriptionName);
			query.setParameter("ownerId", ownerId);			
			query.executeUpdate();
		}		
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<Long> getSubscriptionsWithDupNames(List<Long> subscriptionIds, Long ownerId)
	{
		List<Long> subsWithDupName = new ArrayList<Long>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty() && ownerId != null)
		{
			HibernateQueryUtil queryUtil = new HibernateQueryUtil();
			
			// The placeholder appears twice and String.replace substitutes both, so the same IN
			// clause restricts the outer rows and also lets a name clash against another
			// subscription in the list count, not only one owned by ownerId. The empty prefix
			// relies on the literal "and" and "or" before each placeholder.
			String queryString = "select sb.sub_id as id from subs sb where sb.deleted_id = -1 and$PLACE_HOLDER_IN_SUBSCRIPTIONS$ and exists (select 1 from subs where lower(name) = lower(sb.name) and sub_id != sb.sub_id and sub_dmn_id = sb.sub_dmn_id and (owner_id = :ownerId or$PLACE_HOLDER_IN_SUBSCRIPTIONS$ ) and deleted_id = -1 )";

			// Both substitutions reuse the same parameter names, so the single
			// setInClauseParameters call below binds them for both occurrences.
			queryString = queryString.replace("$PLACE_HOLDER_IN_SUBSCRIPTIONS$", queryUtil.buildInClause("", "sub_id", "subscriptionIds", subscriptionIds));
			
			SQLQuery query = getSession().createSQLQuery(queryString);
			query.addSynchronizedQuerySpace("SUBS");
			query.addScalar("id", StandardBasicTypes.LONG);
			queryUtil.setInClauseParameters(query, "subscriptionIds", subscriptionIds);
			query.setParameter("ownerId", ownerId);
			List<Number> result = (List<Number>)HibernateCastUtil.list(query); 
			for(Number n : result)
			{
				subsWithDupName.add(n.longValue());
			}
		}		
		return subsWithDupName;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<SubscriptionSummary> getSubscriptionsMatchingNames(List<Long> subscriptionIds, Long ownerId)
	{
		List<SubscriptionSummary> subsWithDupName = new ArrayList<SubscriptionSummary>();
		if(subscriptionIds != null && !subscriptionIds.isEmpty() && ownerId != null)
		{
			// Returns every listed subscription plus any undeleted one owned by ownerId, outside
			// the list, in the same domain, whose name starts with a listed subscription's name,
			// compared case-insensitively. For example, a listed "Alerts" matches an owned "alerts
			// (2)". The list is bound with setParameterList, so it is not passed through
			// HibernateQueryUtil.
			SQLQuery query = getSession().createSQLQuery("select sb.sub_id as id, sb.name, sb.sub_dmn_id as domainId, sb.owner_id as ownerId, sn.first_name as ownerFirstName, sn.last_name as ownerLastName from subs sb left outer join persons sn on sn.person_id = sb.owner_id where sb.deleted_id = -1 and (sub_id in (:subscriptionIds) or ( owner_id  = :ownerId and sub_id not in (:subscriptionIds) and exists( select 1 from subs where lower(sb.name) like lower(concat(name, '%')) and sub_id in (:subscriptionIds) and sub_dmn_id = sb.sub_dmn_id and deleted_id = -1 )))");
			query.addSynchronizedQuerySpace("SUBS");
			query.addSynchronizedQuerySpace("PERSONS");

			query.addScalar("id", StandardBasicTypes.LONG);
			query.addScalar("name", StandardBasicTypes.STRING);
			query.addScalar("domainId", StandardBasicTypes.LONG);
			query.addScalar("ownerId", StandardBasicTypes.LONG);
			query.addScalar("ownerFirstName", StandardBasicTypes.STRING);
			query.addScalar("ownerLastName", StandardBasicTypes.STRING);
			
			query.setParameterList("subscriptionIds", subscriptionIds);
			query.setParameter("ownerId", ownerId);		
			query.setResultTransformer(Transformers.aliasToBean(SubscriptionSummary.class));
			subsWithDupName = (List<SubscriptionSummary>)HibernateCastUtil.list(query);
		}		
		return subsWithDupName;
	}
	
	@Override
	public SubscriptionPermission getSubscriptionPermission(Long subscriptionPermissionId)
	{
		return get(SubscriptionPermissionImpl.class, subscriptionPermissionId);
	}	
	
	@Override
	@SuppressWarnings("unchecked")
	public List<SubscriptionPermission> getSubscriptionPermissionsByPersonSubId(Long personId, Long subscriptionId)
	{
		List<SubscriptionPermission> permissions = new ArrayList<SubscriptionPermission>();
		if(personId != null && subscriptionId != null)
		{
			SQLQuery query = getSession().createSQLQuery("select sp.sub_perms_id as id, sp.sub_id as subscriptionId, sp.person_id as personId, sp.role_id as roleId, sp.is_self_subscribe as selfSubscribe, sp.is_subscribe_others as subscribeOthers, sp.is_view_rules as viewRules, sp.is_edit_sub as editSub, ps.first_name as personFirstName, ps.last_name as personLastName, rl.name as roleName, rp.target_name as targetName from sub_perms sp left outer join persons ps on sp.person_id = ps.person_id left outer join recipients rp on sp.person_id = rp.recipient_id left outer join role rl on sp.role_id = rl.role_id where sp.sub_id = :subscriptionId and (sp.person_id = :personId or exists (select 1 from persons_func pf where pf.person_id = :personId and pf.func_id = sp.role_id))");
			query.addSynchronizedQuerySpace("SUB_PERMS");
			
			addScalarToSubscriptionPermissionQuery(query);
			query.setParameter("personId", personId);
			query.setParameter("subscriptionId", subscriptionId);
			query.setResultTransformer(Transformers.aliasToBean(SubscriptionPermissionImpl.class));
			permissions = (List<SubscriptionPermission>) HibernateCastUtil.list(query);
		}		
		return permissions;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public List<SubscriptionPermission> getSubscriptionPermissionsBySubId(Long subscriptionId)
	{
		List<SubscriptionPermission> permissions = new ArrayList<SubscriptionPermission>();
		if(subscriptionId != null)
		{
			// Unlike the person-filtered queries, this one also selects personStatus. The shared
			// scalar helper must therefore accept that column.
			SQLQuery query = getSession().createSQLQuery("select sp.sub_perms_id as id, sp.sub_id as subscriptionId, sp.person_id as personId, sp.role_id as roleId, sp.is_self_subscribe as selfSubscribe, sp.is_subscribe_others as subscribeOthers, sp.is_view_rules as viewRules, sp.is_edit_sub as editSub, ps.first_name as personFirstName, ps.last_name as personLastName, rl.name as roleName, rp.target_name as targetName, ps.status as personStatus  from sub_perms sp left outer join persons ps on sp.person_id = ps.person_id left outer join recipients rp on sp.person_id = rp.recipient_id left outer join role rl on sp.role_id = rl.role_id where sp.sub_id = :subscriptionId");
			query.addSynchronizedQuerySpace("SUB_PERMS");
			
			addScalarToSubscriptionPermissionQuery(query);
			query.setParameter("subscriptionId", subscriptionId);
			query.setResultTransformer(Transformers.aliasToBean(SubscriptionPermissionImpl.class));
			permissions = (List<SubscriptionPermission>) HibernateCastUtil.list(query);
		}		
		return permissions;
	}
	
	@Override
	public void removeSubscriptionPermissionsByPersonId(Long personId)
	{		
		if(personId != null)
		{
			SQLQuery query = getSession().createSQLQuery("delete from sub_perms sp where sp.person_id = :personId");
			query.addSynchronizedQuerySpace("SUB_PERMS");
			query.setParameter("personId", personId);
			query.executeUpdate();
		}	
	}
	
	@Override
	public void removeSubscriptionPermissionsBySubId(Long subscriptionId, List<Long> excludePermissionIds)
	{		
		if(subscriptionId != null)
		{
			SQLQuery query;
			StringBuilder queryString = new StringBuilder();
			// With exclusions, every permission of the subscription except the listed ids is
			// deleted. Without them, all of its permissions are deleted. The same test guards the
			// binding below, so the query text and its parameters always agree.
			if(excludePermissionIds != null && !excludePermissionIds.isEmpty())
			{
				queryString.append("delete from sub_perms sp where sp.sub_id in (:subscriptionId) and sp.sub_perms_id not in (:excludePermissionIds)");
			}
			else
			{
				queryString.append("delete from sub_perms sp where sp.sub_id = :subscriptionId");
			}
			query = getSession().createSQLQuery(queryString.toString());
			query.addSynchronizedQuerySpace("SUB_PERMS");
			query.setParameter("subscriptionId", subscriptionId);
			if(excludePermissionIds != null && !excludePermissionIds.isEmpty())
			{
				query.setParameterList("excludePermissionIds", excludePermissionIds);
			}
			query.executeUpdate();
		}
	}
	
	@Override
	public void removeSubscriptionPermissionsBySubId(Long subscriptionId)
	{		
		// Passing null deletes every permission of the subscription.
		removeSubscriptionPermissionsBySubId(subscriptionId, null);
	}
	
	@Override
	public void saveOrUpdateSubscriptionPermission(SubscriptionPermission permission)
	{		
		if(permission != null)
		{
			saveOrUpdate(permission);
		}	
	}
	
	@Override
	public void saveOrUpdateSubscriptionPermissions(List<SubscriptionPermission> permissions)
	{		
		if(permissions != null)
		{
			for (SubscriptionPermission p : permissions)
			{
				saveOrUpdateSubscriptionPermission(p);
			}		
		}
	}
	
	@Override
	public void removeSubscriptionPermission(SubscriptionPermission permission)
	{	
		if(permission != null)
		{
			delete(permission);
		}	
	}
	
	@Override
	public boolean hasRolesOnSubscriptionDomain(List<Long> roleIds, long subDomainId)
	{
		boolean hasRoles = false;
		
		// The roles list is bound with setParameterList, so a null or empty list reaches the
		// database as is. The count is read as Number because its Java type depends on the driver.
		SQLQuery query = getSession().createSQLQuery(" select count(1) from subscr_dmn_roles sdr where sdr.sub_dmn_id = :subDomainId and sdr.role_id in :roles");
		query.addSynchronizedQuerySpace("SUBSCR_DMN_ROLES");
		query.setParameter("subDomainId", subDomainId);
		query.setParameterList("roles", roleIds);
		
		Object result = query.uniqueResult();
		if (result instanceof Number)
		{
			hasRoles = ((Number)result).longValue() > 0;
		}
		return hasRoles;
	}

	@Override
	public SubscriptionDomain getSubscriptionDomainByUuid(String uuid){
		Query query = getSession().createQuery("FROM com.mitebex.apex.model.SubscriptionDomainImpl domain where domain.uuid = :uuid");
		query.setString("uuid", uuid);
		
		// uniqueResult returns null when no domain has this uuid, and it throws when more than one
		// does.
		return (SubscriptionDomain)query.uniqueResult();
	}
}
