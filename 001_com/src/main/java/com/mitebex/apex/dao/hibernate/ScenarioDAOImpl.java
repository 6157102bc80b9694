/*
 * Reads and writes scenario data through the Hibernate session inherited from GenericDAOImpl. HQL
 * strings built from the shared fragments below fetch entities, while three native SQL queries
 * return flat rows that toSupervisorItems turns into per-person list items with initiate, edit,
 * remove and favourite flags. The attach methods reject null, try saveOrUpdate and fall back to
 * merge on a Spring DataAccessException, returning whichever instance the session now holds. The
 * persist methods only flush and clear the session, so they belong after attach calls and leave
 * every loaded entity detached.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.LogMessages;
import com.mitebex.apex.dao.ScenarioDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.exceptions.AlarmPointCouldNotSaveOrUpdateException;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointInvalidDataException;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.FastAccessScenario;
import com.mitebex.apex.model.messaging.FileAttachment;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.ScenarioImpl;
import com.mitebex.apex.model.messaging.ScenarioPredicate;
import com.mitebex.apex.model.messaging.ScenarioRecipient;
import com.mitebex.apex.model.messaging.ScenarioResponse;
import com.mitebex.apex.model.messaging.ScheduledScenario;
import com.mitebex.apex.model.search.ScenarioPredicateSearchCriterionImpl;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.search.SearchCriteriaLogic;
import com.mitebex.apex.model.search.SearchCriterion;
import com.mitebex.apex.model.search.SearchCriterionType;
import com.mitebex.apex.model.search.SearchType;
import com.mitebex.apex.model.view.ScenarioListItem;
import com.mitebex.foundation.log.LogProxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;
import org.hibernate.LockOptions;
import org.hibernate.Query;
import org.springframework.dao.DataAccessException;

public class ScenarioDAOImpl extends GenericDAOImpl implements ScenarioDAO
	{
    //~ Static fields/initializers =====================================================================================

    private final static LogProxy logProxy = new LogProxy(ScenarioDAOImpl.class);
	/**
	 * The alias scen declared here is what the WHERE and ORDER fragments refer to, so those
	 * fragments only work appended after this one.
	 */
	private final static String QUERY_FROM= "from com.mitebex.apex.model.messaging.ScenarioImpl scen";
	private final static String QUERY_FROM_FAST_ACCESS="from com.mitebex.apex.model.messaging.FastAccessScenarioImpl fast";
	private final static String QUERY_WHERE_ORG=" where scen.organization = :org";
	private final static String QUERY_ORDER=" order by scen.name";
	/**
	 * getScenarioByName runs this with a cap of two rows, which is enough to tell a unique name
	 * from a duplicated one.
	 */
	private static final String QUERY_SCENS_BY_SCEN_ORG=QUERY_FROM+QUERY_WHERE_ORG+" and scen.name = :name";
	/**
	 * Adds no visibility or deleted condition of its own, unlike the native SQL queries below,
	 * which require visible = 'Y' and deleted_id = -1.
	 */
	private static final String QUERY_ORG_SCEN_IGNORE_VISIBLILITY=QUERY_FROM+QUERY_WHERE_ORG+QUERY_ORDER;
	private static final String QUERY_MSG_DMN_SCEN=QUERY_FROM+" where scen.messageDomain = :domain"+QUERY_ORDER;

    /**
     * The inner join on scen_favs keeps only scenarios this person marked as favourite. Columns 0
     * to 8 are read by position in toSupervisorItems, so their order must not change. The left
     * joins multiply rows, so the counts are only tested for being above zero. p_role joins every
     * role of the person, and i_role matches an initiator row for any of those roles.
     */
    private final static String QUERY_FAVOURITE_SCENARIOS = "select s.scen_id, s.name, s.descrion, s.msg, \n" +
            "        count(r.recipient_id) as recipientCount, count(sup.person_id) as supCount, \n" +
            "        count(i_pers.scen_init_id) as initiatorCount, count(i_role.scen_init_id) as roleCount, \n" +
            "        count(f.scen_id) as favCount \n" +
            "from scens s \n" +
            "  inner join scen_favs f on s.scen_id = f.scen_id \n" +
            "  left join scen_recipients r on r.scen_id = s.scen_id \n" +
            "  left join scen_sups sup on sup.scen_id = s.scen_id and sup.person_id = f.person_id \n" +
            "  left join scen_initiators i_pers     on s.scen_id = i_pers.scen_id and i_pers.person_id = :p and (i_pers.launch = 'Y' or i_pers.test = 'Y')\n" +
            "  left join persons_func p_role on p_role.person_id = :p \n" +
            "  left join scen_initiators i_role     on s.scen_id = i_role.scen_id and i_role.role_id = p_role.func_id and (i_role.launch = 'Y' or i_role.test = 'Y') \n" +
            "where s.org_id = :orgId and f.person_id = :p and s.visible = 'Y' and s.deleted_id = -1 \n" +
            "group by s.scen_id, s.name, s.descrion, s.msg \n" +
            "order by upper(s.name)";

	/**
	 * Same columns and joins as the favourites query, except scen_favs is a left join limited to
	 * :p, so every visible, undeleted scenario of the organization is returned and favCount above
	 * zero marks a favourite.
	 */
	private final static String QUERY_VIEWABLE_SCENARIOS = "select s.scen_id, s.name, s.descrion, s.msg, \n" +
            "        count(r.recipient_id) as recipientCount, count(sup.person_id) as supCount, \n" +
            "        count(i_pers.scen_init_id) as initiatorCount, count(i_role.scen_init_id) as roleCount, \n" +
            "        count(f.scen_id) as favCount \n" +
            "from scens s \n" +
            "  left join scen_recipients r on r.scen_id = s.scen_id \n" +
            "  left join scen_favs f on s.scen_id = f.scen_id and f.person_id = :p \n" +
            "  left join scen_sups sup on sup.scen_id = s.scen_id and sup.person_id = :p \n" +
            "  left join scen_initiators i_pers     on s.scen_id = i_pers.scen_id and i_pers.person_id = :p and (i_pers.launch = 'Y' or i_pers.test = 'Y')\n" +
            "  left join persons_func p_role on p_role.person_id = :p \n" +
            "  left join scen_initiators i_role     on s.scen_id = i_role.scen_id and i_role.role_id = p_role.func_id and (i_role.launch = 'Y' or i_role.test = 'Y') \n" +
            "where s.org_id = :orgId and s.visible = 'Y' and s.deleted_id = -1 \n" +
            "group by s.scen_id, s.name, s.descrion, s.msg \n" +
            "order by upper(s.name)";

	/**
	 * owner is unqualified and resolves against the fast alias; rows come back in fast-access
	 * number order.
	 */
	private final static String QUERY_FOR_FAST_ACCESS = QUERY_FROM_FAST_ACCESS+" where owner = :owner "
		+" order by fast.fastAccessNumber ";


    /**
     * distinct keeps each scenario once even when several recipient link rows match the same
     * recipient.
     */
    private final static String QUERY_SCENARIOS_BY_RECIPIENT = " select distinct sr.scenario "
    		+ " from com.mitebex.apex.model.messaging.ScenarioRecipientImpl as sr "
    		+ " where sr.recipient = :recipient ";


	/**
	 * Binds the scenario id as a number, whereas QUERY_UNIQUE_ATTACHMENT binds the scenario
	 * entity.
	 */
	private final static String QUERY_ALL_ATTACHMENTS = "select attachment from com.mitebex.apex" +
    		".model.messaging.FileAttachment attachment where attachment.scenario.id = :scenario " +
    		"order by attachment.fileName";

	/**
	 * attachFile uses this scenario-plus-file-name match to reuse an existing attachment row
	 * instead of adding a second one.
	 */
	private final static String QUERY_UNIQUE_ATTACHMENT = "from com.mitebex.apex" +
		".model.messaging.FileAttachment attachment where attachment.scenario= :scenario and attachment.fileName = :filename";

    private final static String QUERY_SCENARIO_RECIPIENTS = "from ScenarioRecipientImpl as sr where sr.scenario.id = :scenarioId ";

	/**
	 * Selects the single column, so uniqueResult yields the value itself, or null when no scenario
	 * has that id.
	 */
	private final static String QUERY_ADDITIONAL_FILL_COUNT = "select scen.additionalFillCount from ScenarioImpl scen where scen.id = :scenarioId";

    //~ Methods ========================================================================================================

    @Override
    public Scenario attachScenario(Scenario scenario)
    {
        // A null scenario fails here, before any session work.
        if(scenario == null)
        {
        	throw new
        	AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(
        			LogMessages.INVALID_SCE_PERSIST));
        }
        try
        {
            saveOrUpdate(scenario);
        }
        catch(DataAccessException dae)
        {
            // When saveOrUpdate fails, typically because another instance with the same id is
            // already in the session, merge copies the state onto the managed instance, and that
            // instance is returned instead of the argument.
            return (Scenario)merge(scenario);
        }

        return scenario;
    }

    /**
     * Marks the scenario as deleted by setting its deleted ID.
     */
    @Override
    public void deleteScenario(Scenario scenario)
    {
        // Soft delete: an id other than -1 in the deleted id is what the native queries exclude
        // with deleted_id = -1.
        scenario.setDeletedId(scenario.getId());

        saveOrUpdate(scenario);
    }

    /**
     * Unlike deleteScenario, this removes the scheduled scenario row outright.
     */
    @Override
    public void deleteScheduledScenario(ScheduledScenario scheduledScenario)
    {
        delete(scheduledScenario);
    }

    @Override
    public List<Scenario> getIgnoreVisibilityScenariosByOrganization(Organization org)
    {
        return super.findByNamedParam(QUERY_ORG_SCEN_IGNORE_VISIBLILITY,"org",org);
    }

    @Override
    public List<Scenario> getScenariosByMessageDomain(MessageDomain messageDomain)
    {
        return super.findByNamedParam(QUERY_MSG_DMN_SCEN,"domain",messageDomain);
    }

    @Override
    public Scenario getScenarioById(long scenarioId)
    {
        // get returns null when no scenario has this id, and that null is passed on to the caller.
        Scenario scenarioResult = (Scenario) get(ScenarioImpl.class, Long.valueOf(scenarioId));
        if (scenarioResult != null){
        	// Forces the lazy message domain to load so callers can still read it after the
        	// session is cleared or closed.
        	Hibernate.initialize(scenarioResult.getMessageDomain());
        }

        return scenarioResult;
    }

    @Override
    public Scenario getScenarioByName(Organization organization, String name)
    {
        // Both the organization and the name are required; either one null raises an invalid-data
        // exception.
        if((organization == null) || (name  == null))
        {
            throw new
				AlarmPointInvalidDataException(getLogProxy().format(
					LogMessages.INVALID_ORG_DMOMAIN));
        }
        // Fetch size and max results of two: for example, three matching rows still yield a list
        // of two, which is enough to throw the too-many-data exception below.
        Query query = getSession().createQuery(QUERY_SCENS_BY_SCEN_ORG
        ).setEntity("org", organization
        ).setParameter("name", name
        ).setFetchSize(2
        ).setMaxResults(2);

        List<Scenario> list = HibernateCastUtil.list(query);

        if(list.isEmpty())
        {
            return null;
        }
        else if(list.size() == 1)
        {
            return (Scenario) list.get(0);
        }
        throw new
			AlarmPointInvalidDataException(getLogProxy().format(
					LogMessages.TOO_MANY_DATA));
    }

    /**
     * Needs a person with an organization, since both ids are bound as query parameters.
     */
    @Override
    public List<ScenarioListItem> getFavouriteScenarios(Person person) {
        final Query query = getSession().createSQLQuery(QUERY_FAVOURITE_SCENARIOS)
                .setParameter("orgId", person.getOrganization().getId())
                .setParameter("p", person.getId());
        final List<Object[]> results = HibernateCastUtil.list(query);

        return toSupervisorItems(person, results);
    }

    /**
     * Maps rows from the three native queries, whose columns are id, name, description, message
     * and five counts at positions 4 to 8. Each all-scenario permission overrides its per-scenario
     * test. For example, with no all-permissions, a row with supCount 0, initiatorCount 0 and
     * roleCount 3 gives canInitiate true and canEdit and canRemove false, so it is kept; a row
     * with all three counts at 0 is dropped.
     */
    private List<ScenarioListItem> toSupervisorItems(final Person person, final List<Object[]> results) {
        final boolean canInitiateAll = person.hasPermission("ability.initiate.scenario.all");
        final boolean canEditAll = person.hasPermission("ability.edit.scenario.all");
        final boolean canDeleteAll = person.hasPermission("ability.delete.scenario.all");

        final List<ScenarioListItem> items = new ArrayList<ScenarioListItem>(results.size());
        for (Object[] result : results) {

            // Native SQL counts come back as the driver's numeric type, so they are read through
            // Number instead of casting to a specific class.
            final Long recipientCount = ((Number) result[4]).longValue();
            final Long selfSupervisorCount = ((Number) result[5]).longValue();
            // A supervisor row only joins for this person, so any match makes the person a
            // supervisor of the scenario, which grants edit and remove.
            final boolean isSupervisor = selfSupervisorCount > 0;
            final Long initByPersonCount = ((Number) result[6]).longValue();
            final Long initByRoleCount = ((Number) result[7]).longValue();
            final Long favCount = ((Number) result[8]).longValue();

            final boolean canInitiate = canInitiateAll || (initByPersonCount > 0 || initByRoleCount > 0);
            final boolean canEdit = canEditAll || isSupervisor;
            final boolean canRemove = canDeleteAll || isSupervisor;
            final boolean isFavourite = favCount > 0;

            // skip scenarios the person can neither initiate, edit nor remove
            if (canInitiate || canEdit || canRemove) {
                // Only whether the scenario has any recipient is passed on, not the count.
                items.add(new ScenarioListItem(((Number) result[0]).longValue(),
                        (String) result[1],  (String) result[2],  (String) result[3],
                        recipientCount > 0,
                        canInitiate, canEdit, canRemove, isFavourite));
            }
        }

        return items;
    }

    @Override
    public List<ScenarioListItem> getScenariosViewableBy(Person person) {
        // Same parameters as getFavouriteScenarios, bound in a different order, which does not
        // matter for named parameters.
        final Query query = getSession().createSQLQuery(QUERY_VIEWABLE_SCENARIOS)
                .setParameter("p", person.getId())
                .setParameter("orgId", person.getOrganization().getId());
        final List<Object[]> results = HibernateCastUtil.list(query);

        return toSupervisorItems(person, results);
    }

    @Override
    public List<Scenario> getScenariosByRecipient (GroupableRecipient recipient)
    {

    	// Binds the recipient entity itself; the result holds scenario entities, not link rows.
    	Query query = getSession().createQuery(QUERY_SCENARIOS_BY_RECIPIENT);
    	query.setParameter("recipient", recipient);
		return HibernateCastUtil.list(query);

    }

    @Override
    public List<ScenarioListItem> findScenarios(Person person, SearchCriteria criteria) {
        // Named parameters are collected here while the SQL text grows and are bound only after
        // the query is created.
        HashMap<String, Object> parameters = new HashMap<String, Object>();
        // Same select and joins as QUERY_VIEWABLE_SCENARIOS, with the person parameter named
        // personId; the group by and order by are appended after any predicate clause.
        String queryString = "select s.scen_id, s.name, s.descrion, s.msg, \n" +
            "        count(r.recipient_id) as recipientCount, count(sup.person_id) as supCount, \n" +
            "        count(i_pers.scen_init_id) as initiatorCount, count(i_role.scen_init_id) as roleCount, \n" +
            "        count(f.scen_id) as favCount\n" +
            "from scens s\n" +
            "  left join scen_recipients r on r.scen_id = s.scen_id\n" +
            "  left join scen_favs f on s.scen_id = f.scen_id and f.person_id = :personId \n" +
            "  left join scen_sups sup on sup.scen_id = s.scen_id and sup.person_id = :personId \n" +
            "  left join scen_initiators i_pers     on s.scen_id = i_pers.scen_id and i_pers.person_id = :personId and (i_pers.launch = 'Y' or i_pers.test = 'Y')\n" +
            "  left join persons_func p_role on p_role.person_id = :personId \n" +
            "  left join scen_initiators i_role     on s.scen_id = i_role.scen_id and i_role.role_id = p_role.func_id and (i_role.launch = 'Y' or i_role.test = 'Y') \n" +
            "where s.org_id = :orgId and s.visible = 'Y' and s.deleted_id = -1 \n";
        parameters.put("personId", person.getId());
        parameters.put("orgId", person.getOrganization().getId());

        // The starting text doubles as a marker: as long as predicatesString still equals it, no
        // predicate clause has been added.
        String predicatesString = "and ( ";
        int criterionIndex = 0;
        for (SearchCriterion criterion : criteria.getSearchCriterion()) {
            // The index grows for every criterion, including ones of other types, so suffixes can
            // skip numbers but stay unique per clause.
            criterionIndex++;
            // Criteria of any other type are ignored by this method.
            if (criterion.getSearchCriterionType() == SearchCriterionType.SCENARIO_PREDICATE) {
                ScenarioPredicateSearchCriterionImpl predCriterion =
                        (ScenarioPredicateSearchCriterionImpl) criterion;
                // AND or OR
                if (!predicatesString.equals("and ( ")) {
                    // ANY joins clauses with OR; every other logic value joins them with AND.
                    if (criteria.getSearchCriteriaLogic() == SearchCriteriaLogic.ANY) { // OR
                        predicatesString += " or ";
                    } else { // AND
                        predicatesString += " and ";
                    }
                }
                predicatesString += " ( ";

                String textValue = predCriterion.getPredicateValue().replaceAll("'", "\\'");
                // convert operator
                if (predCriterion.getOperator() == SearchType.BEGINS_WITH) {
                    textValue += "%";
                } else if (predCriterion.getOperator() == SearchType.CONTAINS) {
                    textValue = "%" + textValue + "%";
                } else if (predCriterion.getOperator() == SearchType.ENDS_WITH) {
                    textValue = "%" + textValue;
                }
                // search both predicate types, whatever the operator
                predicatesString += "exists (  select 1 from scen_pred_text_values v" +
                    "     inner join scen_preds p on p.scen_pred_id = v.scen_pred_id" +
                    "     inner join msg_dmn_preds mdp on mdp.msg_dmn_pred_id = p.msg_dmn_pred_id" +
                    "     inner join ev_dmn_pred edp on mdp.pred_id = edp.pred_id" +
                    "   where p.scen_id = s.scen_id" +
                    "     and edp.name = :predName" + criterionIndex +
                    "    and v.value like :predTextValue" + criterionIndex + " ) ";
                predicatesString += " or ";
                // List values are matched against predValue, the raw value without wildcards, so
                // the operator only affects the text subquery.
                predicatesString += "exists (  select 1 from scen_pred_list_values v" +
                    "     inner join scen_preds p on p.scen_pred_id = v.scen_pred_id" +
                    "     inner join msg_dmn_preds mdp on mdp.msg_dmn_pred_id = p.msg_dmn_pred_id" +
                    "     inner join ev_dmn_pred edp on mdp.pred_id = edp.pred_id" +
                    "     inner join ev_dmn_pred_values edpv on v.pred_value_id = edpv.pred_value_id" +
                    "   where p.scen_id = s.scen_id" +
                    "     and edp.name = :predName" + criterionIndex +
                    "     and edpv.pred_value like :predValue" + criterionIndex + " ) ";

                parameters.put("predName" + criterionIndex, predCriterion.getPredicateName());
                parameters.put("predTextValue" + criterionIndex, textValue);
                parameters.put("predValue" + criterionIndex, predCriterion.getPredicateValue());
                predicatesString += " ) ";
            }
        }

        // The outer parenthesis is closed and the clause added only when at least one predicate
        // criterion was seen. For example, two criteria with ALL logic give and ( ( ... or ... )
        // and ( ... or ... ) ).
        if (!predicatesString.equals("and ( ")) {
            predicatesString += " ) ";
            queryString += predicatesString;
        }
        queryString += "group by s.scen_id, s.name, s.descrion, s.msg \n" +
            "order by upper(s.name)";

        Query query = getSession().createSQLQuery(queryString);

        // Set parameters
        for (Map.Entry<String, Object> queryParameter : parameters.entrySet()) {
            query.setParameter(queryParameter.getKey(), queryParameter.getValue());
        }

        final List<Object[]> results = HibernateCastUtil.list(query);

        // Rows share the viewable-query column layout, so the same mapper applies its permission
        // filtering.
        return toSupervisorItems(person, results);
    }

	@Override
	public void persistScenario (Scenario scenario)
	{
		// The scenario itself is only checked for null; flush writes every pending change in the
		// session, not just this scenario.
		if (scenario == null)
		{
			throw new
			AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(
					LogMessages.INVALID_SCE_PERSIST));
		}

		// Flush session
		flush();

		// Clear session of all persistent instances (remove associations with
		// them)
		clear();
	}

	@Override
	public FastAccessScenario attachFastAccessScenario(FastAccessScenario fastAccessScenario)
    {
        // Same null check, saveOrUpdate, merge fallback pattern as attachScenario.
        if(fastAccessScenario == null)
        {
        	throw new
        	AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(
        			LogMessages.INVALID_SCE_FAST));
        }
        try
        {
            saveOrUpdate(fastAccessScenario);
        }
        catch(DataAccessException dae)
        {
            return (FastAccessScenario)merge(fastAccessScenario);
        }
        return fastAccessScenario;
    }

	@Override
	public ScenarioResponse attachScenarioResponse(ScenarioResponse scenarioResponse)
	{
		// Returns the argument when saveOrUpdate succeeds, otherwise the merged instance.
		if (scenarioResponse == null)
		{
			throw new
        	AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(
        			LogMessages.INVALID_SCE_RES));
		}

		try
		{
			saveOrUpdate(scenarioResponse);
		}
		catch (DataAccessException dae)
		{
			return (ScenarioResponse)merge(scenarioResponse);
		}

		return scenarioResponse;
	}

	@Override
	public ScenarioPredicate attachScenarioPredicate(ScenarioPredicate scenarioPredicate)
	{
		// Uses the same log message as attachScenarioResponse for a null argument.
		if (scenarioPredicate == null)
		{
			throw new
        	AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(
        			LogMessages.INVALID_SCE_RES));
		}
		try
		{
			saveOrUpdate(scenarioPredicate);
		}
		catch (DataAccessException dae)
		{
			return (ScenarioPredicate)merge(scenarioPredicate);
		}

		return scenarioPredicate;
	}

	@Override
	public List<FastAccessScenario> getFastAccessScenarios (Person owner)
	{
		// A null owner is rejected with an invalid-argument exception rather than running the
		// query.
		if (owner == null)
		{
			throw new
			AlarmPointInvalidArgumentException(getLogProxy().format(
					LogMessages.INVALID_SCE_USE));
		}

		return super.findByNamedParam(
			QUERY_FOR_FAST_ACCESS,"owner",owner);
	}

	@Override
	public void persistFastAccessScenario (FastAccessScenario fastAccessScenario)
	{
		// Flushes and then clears the whole session; entities loaded before this call are detached
		// afterward.
		if (fastAccessScenario == null)
		{
			throw new
			AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(
					LogMessages.INVALID_FSCE_PERSIST));
		}

		// Flush session
		flush();

		// Clear session of all persistent instances (remove associations with
		// them)
		clear();
	}

	@Override
	public ScheduledScenario attachScheduledScenario(ScheduledScenario schedule)
	{
		// Same null check, saveOrUpdate, merge fallback pattern as the other attach methods.
		if (schedule == null)
		{
			throw new
			AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(
					LogMessages.INVALID_SCE_SCH_PERSIST));
		}

		try
		{
			saveOrUpdate(schedule);
		}
		catch (DataAccessException dae)
		{
			return (ScheduledScenario)merge(schedule);
		}

		return schedule;
	}

	@Override
	public void persistScheduledScenario(ScheduledScenario schedule)
    {
        // Identical to persistScenario apart from the argument type and message.
        if(schedule == null)
        {
        	throw new
        	AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(
        			LogMessages.INVALID_SCE_SCH_PERSIST));
        }
        // Flush session
        flush();

        // Clear session of all persistent instances (remove associations with them)
        clear();
    }

	/**
	 * The scenarios are changed in memory with no explicit save, so the change reaches the
	 * database only when the session flushes these managed scenarios.
	 */
	@Override
	public void removeRecipientFromScenario(GroupableRecipient recipient)
	{
		if (recipient == null)
		{
			throw new
			AlarmPointInvalidArgumentException(getLogProxy().format(
					LogMessages.INVALID_SCE_REC_REMOVE));
		}

		List<Scenario> scenarios = getScenariosByRecipient(recipient);

		for (Scenario scenario: scenarios)
		{
			scenario.removeRecipient(recipient);
		}
	}

	/**
	 * Gives the attach and persist methods one shared log formatter for exception messages.
	 */
	private LogProxy getLogProxy()
	{
		return logProxy;
	}

	@Override
	public FileAttachment attachFile(FileAttachment attachment) {
		if (attachment == null) {
			throw new AlarmPointCouldNotSaveOrUpdateException(getLogProxy().format(LogMessages.INVALID_FILE_ATTACHMENT));
		}

		// Looking up an attachment with the same scenario and file name and copying its id makes
		// saveOrUpdate overwrite that row instead of inserting a duplicate; uniqueResult expects
		// at most one match.
		try {
			Query query = getSession().createQuery(QUERY_UNIQUE_ATTACHMENT);
			query.setParameter("scenario", attachment.getScenario());
			query.setParameter("filename", attachment.getFileName());
			FileAttachment existingAttachment = (FileAttachment) query.uniqueResult();
			if (existingAttachment != null) {
				attachment.setId(existingAttachment.getId());
			}
			saveOrUpdate(attachment);
		} catch(DataAccessException dae) {
			// The merged copy is returned when saveOrUpdate fails, as in the other attach methods.
			return (FileAttachment) merge(attachment);
		}

		return attachment;
	}

	@Override
	public List<FileAttachment> getAttachments(long scenarioId) {
    	// Returns the scenario's attachments sorted by file name; an unknown id gives an empty
    	// list.
    	Query query = getSession().createQuery(QUERY_ALL_ATTACHMENTS);
    	query.setParameter("scenario", scenarioId);
		return HibernateCastUtil.list(query);
	}

	@Override
	public void removeAttachment(long attachmentId) {
		// An unknown id yields null and the method does nothing.
		final FileAttachment attachment = (FileAttachment) get(FileAttachment.class, attachmentId);

		if (attachment != null) {
			// Soft delete, like scenarios: the attachment's own id goes into its deleted id before
			// it is saved.
			attachment.setDeletedId(attachmentId);
			saveOrUpdate(attachment);

			// The owning scenario is reloaded by id so its attachment collection can drop the
			// attachment and be saved.
			final Scenario scenario = getScenarioById(attachment.getScenario().getId());
			scenario.getAttachments().remove(attachment);
			saveOrUpdate(scenario);
		}
	}

	@Override
	public FileAttachment getAttachment(long attachmentId) {
		// Returns null when no attachment has this id, whatever its deleted id.
		return (FileAttachment) get(FileAttachment.class, attachmentId);
	}

    @Override
    public List<ScenarioRecipient> getRecipients(long scenarioId) {
        // Returns the recipient link rows of one scenario, not the recipients themselves.
        Query query = getSession().createQuery(QUERY_SCENARIO_RECIPIENTS);
        query.setParameter("scenarioId", scenarioId);
        return HibernateCastUtil.list(query);
    }

	@Override
	public Integer getAdditionalFillCount(long scenarioId) {
		Query query = getSession().createQuery(QUERY_ADDITIONAL_FILL_COUNT);
		query.setParameter("scenarioId", scenarioId);
		// Null when no scenario has this id.
		return (Integer) query.uniqueResult();
	}

	@Override
	public void removePermissions(Person person) {
		// A bulk HQL delete runs directly in the database, so permission objects already loaded in
		// the session are not updated by it.
		getSession().createQuery("delete RebScenarioPermission p where p.personId = :personId")
				.setParameter("personId", person.getId()).executeUpdate();
	}

    @Override
    public void updatePredicates(final Scenario scenario, final Collection<Predicate> predicates) {
        // UPGRADE takes a row lock on the scenario, so concurrent predicate updates on it wait for
        // this transaction.
        getSession().buildLockRequest(LockOptions.UPGRADE).lock(scenario);
        // retainAll drops existing predicates that equal none of the new ones. Example: existing
        // {A, B} and new {B2, C}, where B2 equals B, leave {B}; the loop then syncs B from B2 and
        // adds C, giving {B, C}.
        scenario.getPredicates().retainAll(predicates); // performs the delete statements we need
        for (final Predicate candidate : predicates) {
            boolean found = false;
            Iterator<Predicate> itr = scenario.getPredicates().iterator();
            // A linear scan per candidate finds the kept predicate equal to it, so its own
            // instance is updated through sync instead of being replaced.
            while (!found && itr.hasNext()) {
                final Predicate curr = itr.next();
                if (curr.equals(candidate)) {
                    found = true;
                    curr.sync(candidate);
                }
            }
            if (!found) {
                scenario.getPredicates().add(candidate);
            }
        }
        // Saving the scenario writes the removals, the synced values and the added predicates.
        saveOrUpdate(scenario);
    }
}
