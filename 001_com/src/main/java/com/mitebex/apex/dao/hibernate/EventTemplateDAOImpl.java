/*
 * Persists and queries event templates using a mix of HQL, Hibernate entity calls and native SQL
 * against evs_tml and its related tables. The paged listing and its count share one builder,
 * getEventTemplateSQL, which fills a parameter map that addQueryParameters then binds. Because of
 * this, both queries apply the same visibility filter: the user's own templates, or the whole
 * organisation for company admins and holders of the view-all permission. Further lookups cover
 * scheduled job UUIDs, message panels, property names and values, and a per-owner name check.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.hibernate.types.TimestampUTCUserType;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.event.EventTemplate;
import com.mitebex.apex.model.event.EventTemplateImpl;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.helper.sorting.SortableField;
import com.quabelor.reb.services.scheduledmessages.ScheduledMessageSortingUtil;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.type.LongType;

public class EventTemplateDAOImpl extends GenericDAOImpl implements EventTemplateDAO
{
	private static final String QUERY_EVENT_TEMPLATES = "FROM " + EventTemplateImpl.class.getName() + " as et ";
	/**
	 * This native bulk delete runs directly against the table, so template objects already loaded
	 * in the session are not removed or updated by it.
	 */
	private static final String DELETE_EVENT_TEMPLATE_BY_PRESENTATION_ID = "delete from evs_tml where presentation_id = :presentation_id";
	private static final String COUNT_QUERY_EVENT_TEMPLATES = "SELECT count(et) FROM " + EventTemplateImpl.class.getName() + " as et ";
	private static final String SQL_GET_SCHEDULED_MESSAGE_NAMES_BY_MESSAGE_PANEL_ID = "SELECT et.name FROM EVS_TML et WHERE et.message_panel_id = :messagePanelId ORDER BY UPPER(et.NAME)";
	private static final String SQL_GET_SCHEDULED_MESSAGE_NAMES_BY_PROPERTY_NAME = 
			"SELECT evs_tml.name " +
			"  FROM comm_flds " +
			"    INNER JOIN comm ON comm.comm_id = comm_flds.comm_id " +
			"    INNER JOIN evs_tml ON evs_tml.ev_tml_id = comm.comm_ev_tml_id " +
			"  WHERE lower(substring(comm_flds.name, 1, 9)) = 'xappprop_' " +
			"    AND lower(comm_flds.name) = lower(:name) " +
			"    AND evs_tml.company_id = :org_id " +
			"    AND evs_tml.status = 'ACTIVE'";
	
	private static final String SQL_GET_EVENT_TEMPLATE_PROPERTY_LIST_BY_PROPERTY_NAME = 
			"SELECT value " + 
			"  FROM event_property_values as ev " + 
			"     JOIN event_property_list_values as el on ev.event_property_value_id = el.event_property_value_id " + 
			"  WHERE ev_tml_id = :template_id " + 
			"     AND lower(name) = lower(:property_name) " + 
			" ORDER BY order_num";
	private static final String QUERY_EVENT_TEMPLATES_BY_OWNER = "FROM " + EventTemplateImpl.class.getName() + " as et WHERE et.owner = :owner";

	private static final String QUERY_EVENT_TEMPLATES_BY_SCHEDULED_JOB_UUID = "FROM "+EventTemplateImpl.class.getName()+" as et WHERE schedule.scheduledJobId = :uuid";
	
	/**
	 * Counts templates of one owner that have exactly this name. Excluding :eventId keeps an
	 * edited template from clashing with its own current name.
	 */
	private static final String COUNT_QUERY_EVENT_TEMPLATES_NAME_EXISTS_BY_NAME_EVENTID_OWNERID =
			"SELECT count(et) FROM "+EventTemplateImpl.class.getName()+" as et "+
					" WHERE et.name = :name AND et.id != :eventId AND et.owner.id = :ownerId";
	
	private LogProxy logProxy = new LogProxy(getClass());

	@Override
	public void saveEventTemplate(EventTemplate eventTemplate)
	{
		saveOrUpdate(eventTemplate);
	}

	@Override
	public void deleteEventTemplate(EventTemplate eventTemp)
	{
		if (eventTemp != null) {
			delete(eventTemp);
		}
	}

	@Override
	public int deleteEventTemplateByPresentationId(long presentationId)
	{
		Query query = getSession().createSQLQuery(DELETE_EVENT_TEMPLATE_BY_PRESENTATION_ID);
		query.setLong("presentation_id", presentationId);
		return query.executeUpdate();
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<EventTemplate> getEventTemplates()
	{
		return find("from " + EventTemplateImpl.class.getName());
	}

	@Override
	public EventTemplate getEventTemplateById(long eventTemplateId)
	{
		return  get(EventTemplateImpl.class, eventTemplateId);
	}
	
	@Override
	public EventTemplate getEventTemplateByScheduledJobUuid(UUID scheduledJobUuid)
	{
		Query query = getSession().createQuery(QUERY_EVENT_TEMPLATES_BY_SCHEDULED_JOB_UUID);
		query.setParameter("uuid", scheduledJobUuid);
		// listFirst reduces the result list to one template, with null passed as its fallback. If
		// several templates share the UUID, only one of them is returned.
		return HibernateCastUtil.listFirst(query, null);
	}
	
	@Override
	public EventTemplate getRefreshedEventTemplateById(long eventTemplateId)
	{
		EventTemplate et =  get(EventTemplateImpl.class, eventTemplateId);
		if (et != null) {
			// refresh re-reads the row from the database and discards unsaved changes on the
			// session copy. It is skipped when get found nothing, so null is returned as is.
			getSession().refresh(et);
		}
		return et;
	}

	@Override
	public List<EventTemplate> getEventTemplatesByOwner(Person owner) {
		
		Query query = getSession().createQuery(QUERY_EVENT_TEMPLATES_BY_OWNER);
		query.setParameter("owner", owner);
		return HibernateCastUtil.list(query);
		
	}
	
	/** {@inheritDoc} */
	@Override
	public void saveOrUpdate(EventTemplate eventTemplate) {
		if (eventTemplate == null){
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_PERM_PERSIST));
		}
		super.saveOrUpdate(eventTemplate);
	}

	private LogProxy getLogProxy() { 
		return logProxy; 
	}
	
	@Override
	public BufferedResults<EventTemplate> findEventTemplates(int startIndex, int bufferSize, 
			SortableField sortingField, boolean sortAscending, Person person) {
		// The total comes from a separate count query with the same filter. It therefore counts
		// every visible template, not only the page returned below.
		final long totalSize = findEventTemplatesCount(person);
		
		Map<String, Object> queryParameterMap = new HashMap<>();
		
		StringBuilder sql = new StringBuilder("select et.* ");		
		
		sql = getEventTemplateSQL(sql, person, queryParameterMap);
	
		if (sortingField != null) {
			// The ORDER BY text follows the WHERE clause that getEventTemplateSQL ends with.
			// Without a sorting field, the row order is whatever the database chooses.
			sql.append(ScheduledMessageSortingUtil.buildOrderByClause(sortingField, sortAscending));
		}

		SQLQuery q = getSession().createSQLQuery(sql.toString()).addEntity(EventTemplateImpl.class);
		// Paging applies only to positive values; 0 leaves the first row or the row limit unset.
		// For example, startIndex 20 with bufferSize 10 returns at most the 21st to 30th sorted
		// rows.
		if (startIndex > 0) {
			q.setFirstResult(startIndex);
		}
		if (bufferSize > 0) {
			q.setMaxResults(bufferSize);
		}
		
		// Parameters are bound only once the SQL is final, because the map is filled while the
		// WHERE clause is being built.
		addQueryParameters(q, queryParameterMap);
	
		List<EventTemplate> results = HibernateCastUtil.list(q);
		final BufferedResults<EventTemplate> bufferedResults = new BufferedResults<>();
		bufferedResults.setStartIndex(startIndex);
		bufferedResults.setBufferSize(bufferSize);
		bufferedResults.setTotalSize(totalSize);
		bufferedResults.setResults(results);
		return bufferedResults;
	}
	
	@Override
	public List<String> getScheduledMessageNamesByMessagePanelId(long messagePanelId) 
	{
		// Names come back sorted without regard to case, through UPPER.
		Query query = getSession().createSQLQuery(SQL_GET_SCHEDULED_MESSAGE_NAMES_BY_MESSAGE_PANEL_ID);
		query.setParameter("messagePanelId", messagePanelId);
		return HibernateCastUtil.list(query);
	}
	
	@Override
	public List<String> getScheduledMessageNamesByPropertyName(String name, long org_id)
	{
		// A null or empty name returns an empty list without touching the database.
		if (StringUtils.isEmpty(name)) {
			return Collections.emptyList();
		}
		
		Query query = getSession().createSQLQuery(SQL_GET_SCHEDULED_MESSAGE_NAMES_BY_PROPERTY_NAME);
		// Fields are matched including their xappprop_ prefix, whose nine characters the SQL also
		// checks. For example, the name Region binds xappprop_region, which matches a field
		// XAPPPROP_Region because both sides are lowercased. Only ACTIVE templates of the
		// organisation are listed.
		query.setParameter("name", "xappprop_" + name.toLowerCase());
		query.setParameter("org_id",  org_id);
		return HibernateCastUtil.list(query);
	}
	
	@Override
	public List<String> getEventTemplatePropertyValueByPropertyName(Long eventTemplateId, String propertyName) {
		// An empty property name yields an empty list. The template id is passed on as given,
		// including null.
		if (StringUtils.isEmpty(propertyName)) {
			return Collections.emptyList();
		}
		
		Query query = getSession().createSQLQuery(SQL_GET_EVENT_TEMPLATE_PROPERTY_LIST_BY_PROPERTY_NAME);
		query.setParameter("template_id", eventTemplateId);
		query.setParameter("property_name", propertyName);
		// Values come back in order_num order, and the property name is compared without regard to
		// case.
		return HibernateCastUtil.list(query);
	}

	/**
	 * Appends the shared FROM, join and WHERE text to sql, records the single WHERE parameter in
	 * queryParameterMap, and returns the same builder. person must not be null, because its
	 * permissions and ids are read.
	 */
	private StringBuilder getEventTemplateSQL(StringBuilder sql, Person person, Map<String, Object> queryParameterMap) {
		sql.append("from evs_tml et ")
				.append("left join recipients r on et.owner = r.recipient_id ") // the owner's recipient row supplies the org used for filtering
				.append("left join persons p on (r.recipient_id = p.person_id) ") 
				.append("left join evs_tml_schedule cron on et.ev_tml_id = cron.ev_tml_schedule_id ")
				.append("left join qrtz_triggers cron_legacy ON ('ScheduledMessageTrigger-' || et.ev_tml_id = cron_legacy.trigger_name) ");
		
		// Users who are neither company admins nor holders of the view-all permission see only
		// templates they own. Everyone else sees every template whose owner belongs to their
		// organisation.
		if (!person.isCompanyAdmin() && !person.hasPermission("ability.act.ViewAllScheduledMessages"))
		{
			sql.append("where r.recipient_id = :ownerId ");
			queryParameterMap.put("ownerId", person.getId());
		}
		else
		{
			sql.append("where r.org_id = :orgId ");
			queryParameterMap.put("orgId", person.getOrgId());
		}
		
		return sql;
	}
	
	@Override
	public long findEventTemplatesCount(Person person) {
		
		Map<String, Object> queryParameterMap = new HashMap<>();
		// The count is aliased c so that addScalar can read it as a Long from the single result
		// row.
		StringBuilder sql = new StringBuilder("select count(et) c ");
		sql = getEventTemplateSQL(sql, person, queryParameterMap);
	
		SQLQuery q = getSession().createSQLQuery(sql.toString()).addScalar("c", new LongType());
		addQueryParameters(q, queryParameterMap);
		return (Long)q.uniqueResult();
	}
	
	/**
	 * Date values are bound through TimestampUTCUserType, and every other value is bound with
	 * Hibernate's inferred type.
	 */
	private void addQueryParameters(Query q, Map<String, Object> queryParameterMap) {
		for (Map.Entry<String, Object> e : queryParameterMap.entrySet()) {
			if (e.getValue() instanceof Date) {
				q.setParameter(e.getKey(), e.getValue(), TimestampUTCUserType.INSTANCE);
			} else {
				q.setParameter(e.getKey(), e.getValue());
			}
		}
	}

	@Override
	public boolean checkIfTemplateNameExists(String input, Long eventId, Long ownerId) {
		if (StringUtility.isEmptyString(input)) {
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ATTRIBUTE));
		}
		// A null eventId becomes 0 so the id inequality still has a value to bind. When eventId is
		// given, ownerId must be given too.
		if (eventId == null) {
			eventId = (long) 0;
		} else if (ownerId == null) {
			throw new AlarmPointInvalidDataException(getLogProxy().format(LogMessages.INVALID_ATTRIBUTE));
		}
		final Query query = getSession()
				.createQuery(COUNT_QUERY_EVENT_TEMPLATES_NAME_EXISTS_BY_NAME_EVENTID_OWNERID);
		query.setParameter("name", input);
		query.setParameter("eventId", eventId);
		query.setParameter("ownerId", ownerId);
		final Long result = (Long) query.uniqueResult();
		// Any matching row means the name is taken. For example, checking Weekly for template 5
		// returns true only if another template of that owner, other than 5, is named exactly
		// Weekly.
		return result != null && result > 0;
	}
}
