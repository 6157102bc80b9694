/*
 * Reads and writes external conference records that are scoped to a company, using the contextual
 * session inherited from GenericDAOImpl. Lookups, existence checks and name-uniqueness checks run
 * as HQL against the mapped entity. Deletion is one bulk HQL statement keyed by uuid. One native
 * SQL query joins the scenario, message panel and application tables to report which scenarios
 * point at given conferences, and turns each row into a RebScenarioSummary bean.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.conference.ExternalConference;
import com.quabelor.reb.client.scenario.RebScenarioSummary;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.hibernate.types.UuidAsNumberUserType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.CustomType;
import org.hibernate.type.StandardBasicTypes;

public class ExternalConferenceDAO extends GenericDAOImpl {
    
    /**
     * The name match is exact and case-sensitive within one company, unlike the uniqueness count
     * below, which ignores case.
     */
    private static final String QUERY_EXTERNAL_CONFERENCE = "from com.quabelor.reb.client.conference.ExternalConference as externalConference "
            + " where externalConference.companyId = :companyId "
            + " and externalConference.name = :name ";

    private static final String QUERY_EXTERNAL_CONFERENCES = "from com.quabelor.reb.client.conference.ExternalConference as externalConference "
            + "where externalConference.companyId = :companyId";

    /**
     * The delete runs in the database as a single statement. Instances already loaded in the
     * session are not evicted by it, and entity cascades do not apply.
     */
    private static final String QUERY_DELETE_BY_ID = "delete  from com.quabelor.reb.client.conference.ExternalConference externalConference  where externalConference.uuid in (:uuids) ";

    /**
     * Both sides go through lower() and the row with the given id is excluded, so renaming a
     * conference does not collide with itself. Example: a company already has "ops" under another
     * id; checking "Ops" counts 1, so the name is not unique.
     */
    private static final String COUNT_EXTERNAL_CONFERENCES_BY_NAME_EXCLUDING_CURRENT = "select count(1) from com.quabelor.reb.client.conference.ExternalConference as externalConference "
            + " where externalConference.companyId = :companyId " + " and lower(externalConference.name) = lower(:name) "
            + " and externalConference.id <> :id";

    /**
     * Selects a constant for each matching row, so the caller only tests whether anything came
     * back.
     */
    private static final String  QUERY_HAS_EXTERNAL_CONFERENCES="select 1 from com.quabelor.reb.client.conference.ExternalConference as externalConference where externalConference.companyId = :companyId";

    /**
     * Native SQL whose column aliases must equal RebScenarioSummary property names, because
     * aliasToBean sets properties by alias. The inner joins drop any scenario that lacks a
     * matching message panel or application.
     */
    private static final String QUERY_REB_SCENARIO_HAS_EXTERNAL_CONFERENCES=
            "select "+
            "rs.reb_scenario_id as rebScenarioId, "+
            "rs.name as rebScenarioName, "+
            "ap.application_id as engineId, "+
            "ap.name as engineName, "+
            "mp.message_panel_id as formId, "+
            "mp.name as formName, "+
            "rs.ext_conf_id as externalConferenceId"+
            " from reb_scenario rs"+
            " join message_panel mp on rs.message_panel_id = mp.message_panel_id"+
            " join application ap on ap.application_id = mp.application_id"+
            " where rs.ext_conf_id in (:externalConferenceIds)"
            ;
    
    /**
     * Returns every conference of the company, or an empty collection when there are none.
     */
    public Collection<ExternalConference> getExternalConferences(long companyId){
        Query query = getSession().createQuery(QUERY_EXTERNAL_CONFERENCES);
        query.setParameter("companyId", companyId);
        return HibernateCastUtil.list(query);
    }
    
    /**
     * Hibernate chooses insert or update depending on whether the instance is new to the database.
     */
    public void createOrUpdateExternalConference(ExternalConference externalConference){
        getSession().saveOrUpdate(externalConference);
    }
    
    /**
     * Primary-key lookup that returns null when no row has this id.
     */
    public ExternalConference getExternalConference(GwtFriendlyUuid id){
        return get(ExternalConference.class, id);
    }

    /**
     * uniqueResult returns null when nothing matches and throws when more than one conference in
     * the company has this exact name.
     */
    public ExternalConference getExternalConference(String name, long companyId) {
        Query query = getSession().createQuery(QUERY_EXTERNAL_CONFERENCE);
        query.setString("name", name);
        query.setParameter("companyId", companyId);
        return (ExternalConference)query.uniqueResult();
    }

    public void deleteExternalConference(Collection<GwtFriendlyUuid> uuids) {
        Query query = getSession().createQuery(QUERY_DELETE_BY_ID);
        query.setParameterList("uuids", uuids);
        query.executeUpdate();
    }


    /**
     * Returns true only when the case-insensitive count, excluding the given id, is zero.
     */
    public boolean isConferenceNameUnique(String name, GwtFriendlyUuid uuid, long companyId) {
        Query query = getSession().createQuery(COUNT_EXTERNAL_CONFERENCES_BY_NAME_EXCLUDING_CURRENT);
        query.setParameter("companyId",companyId);
        query.setString("name",name);
        query.setParameter("id", uuid);
        Number  size = (Number)query.uniqueResult();
        // The count comes back as a Number whose concrete type depends on the dialect, so it is
        // read through intValue.
        return size.intValue() == 0;
    }

    public boolean hasExternalConferences(long companyId){
        Query query=getSession().createQuery(QUERY_HAS_EXTERNAL_CONFERENCES);
        query.setParameter("companyId",companyId);
         return query.uniqueResult()!=null;
    }

    /**
     * A null or empty id collection returns an empty list without touching the database, so the IN
     * clause is never built with no values.
     */
    public List<RebScenarioSummary> getRebScenariosByExternalConferenceIds(Collection<GwtFriendlyUuid> externalConferenceIds){
        List<RebScenarioSummary> scenarios= new ArrayList<RebScenarioSummary>();
        if(externalConferenceIds!=null && externalConferenceIds.size()>0){
            SQLQuery query = getSession().createSQLQuery(QUERY_REB_SCENARIO_HAS_EXTERNAL_CONFERENCES);
            // The ids are bound with UuidAsNumberUserType so each uuid is sent in the numeric form
            // stored in ext_conf_id.
            query.setParameterList("externalConferenceIds",externalConferenceIds,new CustomType(new UuidAsNumberUserType()));

            // Declares the tables this native query reads, so Hibernate can tell which pending
            // session changes concern it before the query runs.
            query.addSynchronizedQuerySpace("reb_scenario");
            query.addSynchronizedQuerySpace("message_panel");
            query.addSynchronizedQuerySpace("application");

            // Every alias gets an explicit type. The two uuid columns use the same custom type as
            // the parameter, so they come back as uuids rather than raw numbers.
            query.addScalar("rebScenarioId",new CustomType(new UuidAsNumberUserType()));
            query.addScalar("rebScenarioName", StandardBasicTypes.STRING);
            query.addScalar("engineId", StandardBasicTypes.LONG);
            query.addScalar("engineName", StandardBasicTypes.STRING);
            query.addScalar("formId", StandardBasicTypes.LONG);
            query.addScalar("formName", StandardBasicTypes.STRING);
            query.addScalar("externalConferenceId",new CustomType(new UuidAsNumberUserType()));
            // Builds one RebScenarioSummary per row and sets each property named by an alias.
            query.setResultTransformer(Transformers.aliasToBean(RebScenarioSummary.class));


            scenarios =HibernateCastUtil.list(query);
        }

        return  scenarios;

    }
}
