/*
 * Hibernate data access for presentations and their response choices, covering both the choices
 * defined on a presentation and the runtime choices attached to a single event. Most lookups are
 * native SQL built from the constants above the methods. The text-matching queries find which
 * choice a free-text reply refers to, returning the choice, its contribution or its base text for
 * audit. The property queries map panel section item ids to lowercase property names. Each query
 * method works through getSession() from GenericDAOImpl, so it runs in whatever session and
 * transaction the caller has open, and numeric ids pass through GwtFriendlyUuidServerSideHelper in
 * both directions.
 */
package com.quabelor.reb.services;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Contribution;
import com.mitebex.apex.model.event.EventTemplate;
import com.mitebex.apex.model.location.OrgLanguage;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.panel.PanelSectionType;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.panel.ResponseChoice;
import com.quabelor.reb.client.panel.ResponseChoiceWithMatchedLocalizedText;
import com.quabelor.reb.client.panel.RuntimeResponseChoice;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.deploy.statusupdate.ApplicationStatusUpdateEngineFormData;
import com.quabelor.reb.services.hibernate.GwtFriendlyUuidServerSideHelper;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.hibernate.FlushMode;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.internal.TypeLocatorImpl;
import org.hibernate.type.EnumType;
import org.hibernate.type.Type;
import org.hibernate.type.TypeFactory;
import org.hibernate.type.TypeResolver;
import org.hibernate.type.spi.TypeConfiguration;

/**
 * Has no instance state beyond what GenericDAOImpl provides; every method builds its query fresh
 * from the constants or from inline SQL.
 */
public class PresentationDAO extends GenericDAOImpl
{

    /*
     * Non-runtime response choices of a presentation whose text or translated text equals the
     * given text response (case-insensitive), or is its leading text followed by a space.
     */
    private static final String GET_RESPONSE_CHOICE_BY_TEXT_RESPONSE_FROM_CLAUSE =
            "from response_choices rc " + 
            "left join response_choices_transl rct on (rc.response_choice_id = rct.response_choice_id) ";
    /**
     * Four tests are joined by OR: the base text or any translation equals the reply ignoring
     * case, or the reply begins with that text followed by a space. With a choice text of "Yes",
     * the replies "YES" and "yes please" match but "yesterday" does not. Because the stored text
     * becomes a LIKE pattern, any % or _ inside it acts as a wildcard.
     */
    private static final String GET_RESPONSE_CHOICE_BY_TEXT_RESPONSE_CONDITION_CLAUSE =
            " where rc.presentation_id=:presentationId " + 
            "and (lower(rc.text_response)=lower(:textResponse) " + 
            "OR lower(rct.text_response)=lower(:textResponse) " + 
            "OR (rc.text_response is not null AND lower(:textResponse) LIKE CONCAT(lower(rc.text_response), ' %')) " + 
            "OR (rct.text_response is not null AND lower(:textResponse) LIKE CONCAT(lower(rct.text_response), ' %')) )";
    /**
     * Joins integrations after the shared FROM clause, so each row carries integration_id (null
     * when the choice has none) and the joined translation as localized. A choice with two
     * translations and one integration yields two rows, one per translation.
     */
    private static final String GET_RESPONSE_CHOICE_BY_TEXT_RESPONSE =
            "select rc.*, i.integration_id, rct.text_response as localized " +
            GET_RESPONSE_CHOICE_BY_TEXT_RESPONSE_FROM_CLAUSE +
            " left join integrations i on i.response_choice_id = rc.response_choice_id " +
            GET_RESPONSE_CHOICE_BY_TEXT_RESPONSE_CONDITION_CLAUSE;

    /**
     * Leaves out the integrations join because only the contribution column is read; rows still
     * repeat once per translation row.
     */
    private static final String GET_RESPONSE_CONTRIBUTION_BY_TEXT_RESPONSE =
            "select rc.contribution " +
            GET_RESPONSE_CHOICE_BY_TEXT_RESPONSE_FROM_CLAUSE +
            GET_RESPONSE_CHOICE_BY_TEXT_RESPONSE_CONDITION_CLAUSE;

    /*
     * Runtime response choices of an event whose text or translated text equals the given
     * text response (case-insensitive), or is its leading text followed by a space.
     */

    private static final String GET_RUNTIME_RESPONSE_CHOICE_BY_TEXT_RESPONSE_FROM_CLAUSE =
            "FROM RUNTIME_RESPONSE_CHOICES rc " +
            " LEFT JOIN runtime_response_choices_transl rrct ON rc.runtime_response_choice_id = rrct.runtime_response_choice_id " +
            " WHERE rc.ev_id = :eventId " +
            " AND (" +
            "    lower(rc.text_response) = lower(:textResponse)" +
            "    OR lower(rrct.text_response)=lower(:textResponse)" +
            "    OR (rc.text_response IS NOT NULL AND :textResponse ILIKE rc.text_response || ' %')" +
            "    OR (rrct.text_response IS NOT NULL AND :textResponse ILIKE rrct.text_response || ' %')" +
            "  )";
    /**
     * The shared runtime clause already ends in its WHERE condition, so these runtime queries can
     * only vary the select list. Its prefix test uses PostgreSQL's ILIKE with || concatenation in
     * place of lower() with CONCAT.
     */
    private static final String GET_RUNTIME_RESPONSE_CHOICE_BY_TEXT_RESPONSE =
            "select * " +
            GET_RUNTIME_RESPONSE_CHOICE_BY_TEXT_RESPONSE_FROM_CLAUSE;

    /**
     * The column is aliased as contribution so that addScalar in getRuntimeContributionForResponse
     * can find it by that name.
     */
    private static final String GET_RUNTIME_RESPONSE_CONTRIBUTION_BY_TEXT_RESPONSE =
            "SELECT rc.contribution AS contribution " +
            GET_RUNTIME_RESPONSE_CHOICE_BY_TEXT_RESPONSE_FROM_CLAUSE;

    /**
     * HQL over the RuntimeResponseChoice entity, returning the choices of one event template in
     * ascending order.
     */
    private static final String GET_RUNTIME_RESPONSE_CHOICES_BY_EVENT_TEMPLATE =
            "select rc from RuntimeResponseChoice rc where rc.eventTemplateId = :eventTemplateId order by rc.order asc";
    /**
     * Counts a presentation's response choices that carry a given contribution; here it is only
     * called with the positive contribution.
     */
    private static final String COUNT_CONTRIBUTION_BY_TYPE =
            "SELECT count(*) FROM response_choices WHERE presentation_id=:presentationId AND contribution=:contribution";
    private static final String COUNT_RUNTIME_CONTRIBUTION_BY_TYPE =
            "select count(*) from runtime_response_choices where ev_id=:eventId and contribution=:contribution";
    /**
     * HQL that navigates from a MessagePanel to its presentation; the parameter is named formId.
     */
    private static final String GET_PRESENTATION_BY_MESSAGE_PANEL_ID =
            "select m.presentation from MessagePanel m where m.id = :formId";

    /**
     * Returns the application name as ENGINE_NAME and the panel name as FORM_NAME for each panel
     * that uses the presentation; the caller keeps at most one row.
     */
    private static final String GET_ENGINE_FORM_DATA_BY_PRESENTATION_ID =
            "SELECT a.NAME " +
            "ENGINE_NAME, m.NAME FORM_NAME FROM MESSAGE_PANEL m " +
            "JOIN APPLICATION a ON m.APPLICATION_ID = a.APPLICATION_ID " +
            "WHERE  m.PRESENTATION_ID = :presentationId";

    /**
     * The inner select finds the ids of the event's choices whose base or translated text equals
     * the response exactly and case-sensitively. The outer join then returns every translation of
     * those choices. The inner LEFT JOIN repeats a choice id once per translation, so a choice
     * with three translations that matched on its base text comes back as nine rows.
     */
    private static final String GET_TEXT_RESPONSE_TRANSLATIONS_BY_EVENT =
            "SELECT rco.TEXT_RESPONSE FROM RESPONSE_CHOICES_TRANSL rco " + 
            " INNER JOIN ( " +
            "SELECT rc.RESPONSE_CHOICE_ID FROM RESPONSE_CHOICES rc " +
            " LEFT OUTER JOIN RESPONSE_CHOICES_TRANSL rci ON rc.RESPONSE_CHOICE_ID = rci.RESPONSE_CHOICE_ID " +
            " INNER JOIN PRESENTATION pr ON rc.PRESENTATION_ID = pr.PRESENTATION_ID  " +
            " INNER JOIN MESSAGE_PANEL mp ON mp.PRESENTATION_ID = pr.PRESENTATION_ID  " +
            " INNER JOIN EVS ev ON ev.MESSAGE_PANEL_ID = mp.MESSAGE_PANEL_ID " +
            " WHERE ev.EV_ID = :eventId AND rc.TEXT_RESPONSE IS NOT NULL " +
            " AND (rc.TEXT_RESPONSE = :response OR rci.TEXT_RESPONSE = :response)" +
            ") rcii " + 
            " ON RCO.RESPONSE_CHOICE_ID = rcii.RESPONSE_CHOICE_ID";
    /**
     * Same shape for the runtime tables, reaching the event directly through EV_ID instead of
     * through the presentation and its panel.
     */
    private static final String GET_RUNTIME_TEXT_RESPONSE_TRANSLATIONS_BY_EVENT =
            "SELECT rco.TEXT_RESPONSE FROM RUNTIME_RESPONSE_CHOICES_TRANSL rco " +
            " INNER JOIN (" +
                " SELECT rc.RUNTIME_RESPONSE_CHOICE_ID FROM RUNTIME_RESPONSE_CHOICES rc " +
                " LEFT OUTER JOIN RUNTIME_RESPONSE_CHOICES_TRANSL rci ON rc.RUNTIME_RESPONSE_CHOICE_ID = rci.RUNTIME_RESPONSE_CHOICE_ID " +
                " INNER JOIN EVS ev ON ev.EV_ID = rc.EV_ID " +
                " WHERE ev.EV_ID = :eventId AND rc.TEXT_RESPONSE IS NOT NULL " +
                " AND (rc.TEXT_RESPONSE = :response OR rci.TEXT_RESPONSE = :response)" +
            ") rcii " +
            " ON RCO.RUNTIME_RESPONSE_CHOICE_ID = rcii.RUNTIME_RESPONSE_CHOICE_ID";

    // This query ignores runtime response choices; since it is only used for the audit this is acceptable.
    private static final String GET_TEXT_RESPONSE_FOR_AUDIT_BY_NOTIFICATION =
            "SELECT rc.TEXT_RESPONSE FROM RESPONSE_CHOICES rc " +
            " LEFT OUTER JOIN RESPONSE_CHOICES_TRANSL rci ON rc.RESPONSE_CHOICE_ID = rci.RESPONSE_CHOICE_ID " +
            " INNER JOIN PRESENTATION pr ON rc.PRESENTATION_ID = pr.PRESENTATION_ID " +
            "  INNER JOIN EVS ev ON ev.PRESENTATION_ID = pr.PRESENTATION_ID " +
            " INNER JOIN NTFN nt ON ev.EV_ID = nt.EV_ID " +
            " WHERE nt.NTFN_ID = :notificationId AND rc.TEXT_RESPONSE IS NOT NULL " +
            " AND (lower(rc.TEXT_RESPONSE) = lower(:response) OR lower(rci.TEXT_RESPONSE) = lower(:response) OR (rci.TEXT_RESPONSE is not null AND lower(:response) LIKE CONCAT(lower(rci.TEXT_RESPONSE), ' %'))) ";
    /**
     * Selects the base text of an event's runtime choice whose base text equals the reply ignoring
     * case, or whose translation equals it or begins it followed by a space. The IS NOT NULL test
     * turns the LEFT JOINs from EVS into a required match, so an event without a matching choice
     * yields no row.
     */
    private static final String GET_TEXT_RESPONSE_FOR_AUDIT_BY_EVENT =
            "SELECT rc.TEXT_RESPONSE  FROM EVS ev " +
            "LEFT JOIN RUNTIME_RESPONSE_CHOICES rc ON ev.EV_ID = rc.EV_ID " +
            "LEFT OUTER JOIN RUNTIME_RESPONSE_CHOICES_TRANSL rci ON rc.RUNTIME_RESPONSE_CHOICE_ID = rci.RUNTIME_RESPONSE_CHOICE_ID " +
            " WHERE ev.EV_ID = :eventId AND rc.TEXT_RESPONSE IS NOT NULL " +
            " AND (lower(rc.TEXT_RESPONSE) = lower(:response) OR lower(rci.TEXT_RESPONSE) = lower(:response) OR (rci.TEXT_RESPONSE is not null AND lower(:response) LIKE CONCAT(lower(rci.TEXT_RESPONSE), ' %'))) ";
    /**
     * Goes from the event to its message panel and then to that panel's presentation.
     */
    private static final String GET_PRESENTATION_ID_BY_EVENT =
            "SELECT pr.PRESENTATION_ID FROM PRESENTATION pr "
            + " JOIN MESSAGE_PANEL mp ON pr.PRESENTATION_ID = mp.PRESENTATION_ID "
            + "JOIN EVS ev ON ev.MESSAGE_PANEL_ID = mp.MESSAGE_PANEL_ID WHERE ev.EV_ID = :eventId";

    /**
     * MESSAGE_PANEL is joined twice: m requires the property's application to own a panel of this
     * presentation, and m1 requires the item's section to sit on a panel of the same presentation.
     * Names are lowered on the column side only, so the bound names must already be lowercase;
     * "Priority" would never match.
     */
    private static final String GET_PROPERTY_SEC_ITEM_UUIDS_BY_PROPERTY_NAMES =
            "SELECT psi.ID, p.NAME FROM PANEL_SECTION_ITEM psi " +
            "JOIN PROPERTY p ON p.PROPERTY_ID = psi.PROPERTY_ID " +
            "JOIN MESSAGE_PANEL m ON m.APPLICATION_ID = p.APPLICATION_ID " +
            "JOIN PANEL_SECTION ps ON psi.PANEL_SECTION_ID = ps.SECTION_ID " +
            "JOIN MESSAGE_PANEL m1 ON ps.MESSAGE_PANEL_ID = m1.MESSAGE_PANEL_ID " +
            "WHERE m.PRESENTATION_ID = :presentationId " +
            "AND m1.PRESENTATION_ID = :presentationId " +
            "AND LOWER(p.NAME) IN (:propertyNames)";
    /**
     * System panel variant; the item id is aliased to ID so both queries return id then name in
     * the same layout.
     */
    private static final String GET_SYS_PROPERTY_SEC_ITEM_UUIDS_BY_PROPERTY_NAMES =
            "SELECT psi.SYSTEM_PANEL_SECTION_ITEM_ID AS ID, p.NAME FROM SYSTEM_PANEL_SECTION_ITEM psi "
            + " JOIN PROPERTY p ON p.PROPERTY_ID = psi.PROPERTY_ID "
            + " JOIN SYSTEM_PANEL_SECTION ps ON psi.SYSTEM_PANEL_SECTION_ID = ps.SYSTEM_PANEL_SECTION_ID "
            + " JOIN SYSTEM_MESSAGE_PANEL m ON ps.SYSTEM_MESSAGE_PANEL_ID = m.SYSTEM_MESSAGE_PANEL_ID "
            + " WHERE m.PRESENTATION_ID = :presentationId "
            + " AND LOWER(p.NAME) IN (:propertyNames) ";

    /**
     * Same joins as the filtered query without the name list, so it returns every property item of
     * the presentation.
     */
    private static final String GET_ALL_PROPERTY_SEC_ITEM_UUIDS =
            "SELECT psi.ID, p.NAME FROM PANEL_SECTION_ITEM psi " +
            "JOIN PROPERTY p ON p.PROPERTY_ID = psi.PROPERTY_ID " +
            "JOIN MESSAGE_PANEL m ON m.APPLICATION_ID = p.APPLICATION_ID " +
            "JOIN PANEL_SECTION ps ON psi.PANEL_SECTION_ID = ps.SECTION_ID " +
            "JOIN MESSAGE_PANEL m1 ON ps.MESSAGE_PANEL_ID = m1.MESSAGE_PANEL_ID " +
            "WHERE m.PRESENTATION_ID = :presentationId " +
            "AND m1.PRESENTATION_ID = :presentationId" ;
    /**
     * Unfiltered system panel variant, with the same id then name layout.
     */
    private static final String GET_ALL_SYS_PROPERTY_SEC_ITEM_UUIDS =
            "SELECT psi.SYSTEM_PANEL_SECTION_ITEM_ID AS ID, p.NAME FROM SYSTEM_PANEL_SECTION_ITEM psi "
            + " JOIN PROPERTY p ON p.PROPERTY_ID = psi.PROPERTY_ID "
            + " JOIN SYSTEM_PANEL_SECTION ps ON psi.SYSTEM_PANEL_SECTION_ID = ps.SYSTEM_PANEL_SECTION_ID "
            + " JOIN SYSTEM_MESSAGE_PANEL m ON ps.SYSTEM_MESSAGE_PANEL_ID = m.SYSTEM_MESSAGE_PANEL_ID "
            + " WHERE m.PRESENTATION_ID = :presentationId ";
    /**
     * Left joins run from each panel section down to the properties of its external property sets,
     * and the section type filter keeps only those sections. Columns come as name, uuid, panel id,
     * whereas the two queries below put uuid first.
     */
    private static final String GET_EXTERNAL_PROPERTY_SET_PROPERTY_UUIDS_BY_PRESENTATION_ID = "select p.name , p.uuid, m.message_panel_id "
            + "FROM message_panel m LEFT JOIN panel_section ps ON ps.message_panel_id = m.message_panel_id LEFT JOIN panel_section_external_property_set_item psepsi ON psepsi.panel_section_id = ps.section_id"
            + " LEFT JOIN external_property_set_item epsi ON epsi.external_property_set_id = psepsi.external_property_set_id LEFT JOIN property p ON p.property_id = epsi.external_property_id"
            + " WHERE m.PRESENTATION_ID = :presentationId AND ps.type = :sectionType";
    /**
     * External property set properties of the presentation, filtered by lowered name; the IN test
     * also drops the rows whose property the left joins left null.
     */
    private static final String GET_EXTERNAL_PROPERTY_SEC_ITEM_UUIDS_BY_PROPERTY_NAMES =
            "SELECT p.uuid,p.name FROM message_panel m LEFT JOIN panel_section ps ON ps.message_panel_id = m.message_panel_id "
            + "LEFT JOIN panel_section_external_property_set_item psepsi ON psepsi.panel_section_id = ps.section_id "
            + "LEFT JOIN external_property_set_item epsi ON epsi.external_property_set_id = psepsi.external_property_set_id "
            + "LEFT JOIN property p ON p.property_id = epsi.external_property_id WHERE m.PRESENTATION_ID = :presentationId "
            + "AND LOWER(p.NAME) IN (:propertyNames)";
    /**
     * Same joins with no name filter, so sections without external properties produce rows with a
     * null uuid and name.
     */
    private static final String GET_ALL_EXTERNAL_PROPERTY_SEC_ITEM_UUIDS_BY_PROPERTY_NAMES =
            "SELECT p.uuid,p.name FROM message_panel m LEFT JOIN panel_section ps ON ps.message_panel_id = m.message_panel_id "
            + "LEFT JOIN panel_section_external_property_set_item psepsi ON psepsi.panel_section_id = ps.section_id "
            + "LEFT JOIN external_property_set_item epsi ON epsi.external_property_set_id = psepsi.external_property_set_id "
            + "LEFT JOIN property p ON p.property_id = epsi.external_property_id WHERE m.PRESENTATION_ID = :presentationId";

    /**
     * HQL returning the runtime choices of one event in ascending order.
     */
    private static final String GET_RESPONSE_CHOICES_BY_EVENT_ID = "from RuntimeResponseChoice erc where erc.eventId = :eventId order by erc.order asc";

    public Presentation getById(long presentationId)
    {
        // Session.get returns null when no presentation has that id.
        return (Presentation)getSession().get(Presentation.class, presentationId);
    }

    /**
     * Returns a Presentation by MessagePanel Id.
     * 
     * @param messagePanelId message id to filter by
     * @return the presentation
     */
    public Presentation getByMessagePanelId(long messagePanelId)
    {
        // The query is capped at one row, and listFirst is given null as its fallback.
        Query query = getSession().createQuery(GET_PRESENTATION_BY_MESSAGE_PANEL_ID).setParameter("formId", messagePanelId).setFetchSize(1).setMaxResults(1);

        return HibernateCastUtil.listFirst(query, null);
    }

    public ResponseChoice getResponseChoiceByTextResponse(long presentationId, String textResponse)
    {
        // addEntity maps the rc.* columns to a ResponseChoice and addScalar adds integration_id,
        // so each row comes back as an Object[] of entity then id. There is no ORDER BY, so when
        // several choices match, which one comes first is left to the database.
        Query query = getSession()
                .createSQLQuery(GET_RESPONSE_CHOICE_BY_TEXT_RESPONSE)
                .addEntity(ResponseChoice.class)
                .addScalar("integration_id")
                .setParameter("presentationId", presentationId)
                .setString("textResponse", textResponse)
                .setFetchSize(1)
                .setMaxResults(1);

        List<Object[]> results = query.list();
        if (results.isEmpty())
        {
            return null;
        }
        else
        {
            Object[] found = results.get(0);
            // integration_id is null when the LEFT JOIN found no integration, and then
            // setIntegrationId is not called. The cast requires the driver to return the column as
            // BigInteger.
            if (found[0] instanceof ResponseChoice && found[1] != null)
            {
                ((ResponseChoice) found[0]).setIntegrationId(((BigInteger) found[1]).longValue());
            }
            return (ResponseChoice) found[0];
        }
    }
    public ResponseChoiceWithMatchedLocalizedText getResponseChoiceByTextResponseWithLocalizedString(long presentationId, String textResponse)
    {
        // Same lookup as getResponseChoiceByTextResponse, with the localized column added as a
        // third element of each row.
        Query query = getSession()
                .createSQLQuery(GET_RESPONSE_CHOICE_BY_TEXT_RESPONSE)
                .addEntity(ResponseChoice.class)
                .addScalar("integration_id")
                .addScalar("localized")
                .setParameter("presentationId", presentationId)
                .setString("textResponse", textResponse)
                .setFetchSize(1)
                .setMaxResults(1);

        List<Object[]> results = query.list();
        if (results.isEmpty())
        {
            return null;
        }
        else
        {
            Object[] found = results.get(0);
            if (found[0] instanceof ResponseChoice && found[1] != null)
            {
                ((ResponseChoice) found[0]).setIntegrationId(((BigInteger) found[1]).longValue());
            }
            // localized is the translation on the returned row, not necessarily the text that
            // matched. For a choice "Yes" with translations "Oui" and "Si", the reply "yes"
            // matches through the base text and either translation can come back; with no
            // translation rows it is null.
            return new ResponseChoiceWithMatchedLocalizedText((ResponseChoice) found[0], (String)found[2]);
        }
    }

    public ResponseChoice getRuntimeResponseChoiceByTextResponse(long eventId, String textResponse)
    {
        // Looks up by event rather than by presentation and reads no integration id; listFirst is
        // given null as its fallback.
        Query query = getSession().createSQLQuery(GET_RUNTIME_RESPONSE_CHOICE_BY_TEXT_RESPONSE)
                .addEntity(RuntimeResponseChoice.class)
                .setParameter("eventId", eventId)
                .setString("textResponse", textResponse)
                .setFetchSize(1)
                .setMaxResults(1);

        return HibernateCastUtil.listFirst(query, null);
    }
    public ResponseChoiceWithMatchedLocalizedText getRuntimeResponseChoiceByTextResponseWithLocalizedString(long eventId, String textResponse)
    {
        // Selects rc.* plus the translation text as localized; with no integrations column,
        // found[1] below is the localized text rather than an id as in the presentation variant.
        String sql = "select rc.*, rrct.text_response as localized "
                + GET_RUNTIME_RESPONSE_CHOICE_BY_TEXT_RESPONSE_FROM_CLAUSE;
                
        Query query = getSession().createSQLQuery(sql)
                .addEntity(RuntimeResponseChoice.class)
                .addScalar("localized")
                .setParameter("eventId", eventId)
                .setString("textResponse", textResponse)
                .setFetchSize(1)
                .setMaxResults(1);

        List<Object[]> results = query.list();
        if (results.isEmpty())
        {
            return null;
        }
        else
        {
            Object[] found = results.get(0);
            return new ResponseChoiceWithMatchedLocalizedText((ResponseChoice) found[0], (String)found[1]);
        }
    }

    public List<ResponseChoice> getRuntimeResponseChoiceByEventTemplate(EventTemplate eventTemplate) {
        // eventTemplate must be non-null because its id is read here.
        Query query = getSession().createQuery(GET_RUNTIME_RESPONSE_CHOICES_BY_EVENT_TEMPLATE)
                .setParameter("eventTemplateId", eventTemplate.getId());

        List<ResponseChoice> responses = HibernateCastUtil.list(query);
        // Returns null rather than an empty list when the template has no runtime choices, so
        // callers must check for null.
        return responses.isEmpty() ? null : responses;
    }

    /**
     * Does this presentation have a response choice whose contribution is positive?
     * 
     * @param presentationId the presentation to check for.
     * @return whether a positive response has been configured for this presentation
     */
    public boolean hasPositiveContribution(long presentationId)
    {
        // addSynchronizedEntityClass names ResponseChoice as the query's table space, so Hibernate
        // flushes pending ResponseChoice changes before the native count runs and the count sees
        // them.
        SQLQuery q = getSession().createSQLQuery(COUNT_CONTRIBUTION_BY_TYPE).addSynchronizedEntityClass(ResponseChoice.class);
        q.setParameter("presentationId", presentationId);
        q.setParameter("contribution", Contribution.POSITIVE.toString());
        // count(*) is read as a BigInteger, and a driver returning another numeric type would fail
        // this cast. Any count above zero gives true.
        return ((BigInteger) q.uniqueResult()).intValue() > 0;
    }
    
    /**
     * Runtime equivalent of "hasPositiveContribution".
     */
    public boolean hasRuntimePositiveContribution(long eventId)
    {
        // Same count over the runtime choices of one event, synchronized on RuntimeResponseChoice.
        SQLQuery q = getSession().createSQLQuery(COUNT_RUNTIME_CONTRIBUTION_BY_TYPE).addSynchronizedEntityClass(RuntimeResponseChoice.class);
        q.setParameter("eventId", eventId);
        q.setParameter("contribution", Contribution.POSITIVE.toString());
        return ((BigInteger) q.uniqueResult()).intValue() > 0;
    }

    /**
     * Get the contribution for the first matching response choice. A choice matches on its text or
     * localized text, either exactly or as the leading text of the response.
     * 
     * @param presentationId the presentation to check for.
     * @param textResponse beginning of text to match on response text or localized text 
     * @return the contribution or null for no match
     */
    public Contribution getContributionForResponse(long presentationId, String textResponse)
    {
        // These parameters configure Hibernate's EnumType: enumClass names the enum, and a type of
        // VARCHAR, given as its JDBC code in string form, makes it read the column as enum names
        // rather than ordinals.
        Properties params = new Properties();
        params.put("enumClass", "com.mitebex.apex.model.Contribution");
        params.put("type", java.sql.Types.VARCHAR + "");

        // The enum type is built from its own TypeConfiguration and TypeFactory instances
        // rather than from shared ones.
        Type myEnumType = new TypeLocatorImpl(new TypeResolver(new TypeConfiguration(), new TypeFactory(new TypeConfiguration()))).custom(EnumType.class, params);

        // Binding the contribution column to that enum type makes the result a Contribution;
        // synchronizing on ResponseChoice flushes pending choice changes first.
        Query query = getSession().createSQLQuery(GET_RESPONSE_CONTRIBUTION_BY_TEXT_RESPONSE)
                .addSynchronizedEntityClass(ResponseChoice.class)
                .addScalar("contribution", myEnumType)
                .setParameter("presentationId", presentationId)
                .setString("textResponse", textResponse)
                .setFetchSize(1)
                .setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    public Contribution getRuntimeContributionForResponse(long eventId, String textResponse) {
        Properties params = new Properties();
        params.put("enumClass", "com.mitebex.apex.model.Contribution");
        params.put("type", java.sql.Types.VARCHAR + "");

        // Builds the same VARCHAR enum type as getContributionForResponse, anew on each call.
        Type myEnumType = new TypeLocatorImpl(new TypeResolver(new TypeConfiguration(), new TypeFactory(new TypeConfiguration()))).custom(EnumType.class, params);

        // Reads from the event's runtime choices, with the first match decided by the database
        // because there is no ORDER BY.
        Query query = getSession().createSQLQuery(GET_RUNTIME_RESPONSE_CONTRIBUTION_BY_TEXT_RESPONSE)
                .addSynchronizedEntityClass(RuntimeResponseChoice.class)
                .addScalar("contribution", myEnumType)
                .setParameter("eventId", eventId)
                .setString("textResponse", textResponse)
                .setFetchSize(1)
                .setMaxResults(1);
        return HibernateCastUtil.listFirst(query, null);
    }

    /**
     * Saves the presentation
     * 
     * @return the saved presentation
     */
    public Presentation savePresentation(Presentation presentation)
    {
        // isNew chooses between save, which inserts and attaches this instance, and merge, which
        // copies its state onto a session-managed instance.
        if (presentation.isNew())
        {
            getSession().save(presentation);
        }
        else
        {
            getSession().merge(presentation);
        }

        // The caller's object is returned in both cases; after a merge it is not the instance the
        // session tracks, so later changes to it are not written without another save or merge.
        return presentation;
    }

    public ApplicationStatusUpdateEngineFormData getEngineFormDataByPresentationId(long presentationId)
    {
        // Capped at one row even when several panels share the presentation.
        Query query = getSession().createSQLQuery(GET_ENGINE_FORM_DATA_BY_PRESENTATION_ID)
                .setParameter("presentationId", presentationId)
                .setFetchSize(1).setMaxResults(1);

        List<Object[]> list = HibernateCastUtil.list(query);
        // With max results of one the list holds zero or one row. Only the one-row case passes
        // data to the constructor; otherwise an empty ApplicationStatusUpdateEngineFormData is
        // returned instead of null.
        if (list.size() == 1)
        {
            return new ApplicationStatusUpdateEngineFormData(list.get(0));
        }
        return new ApplicationStatusUpdateEngineFormData();
    }

    public List<String> getTextResponseTranslationsByEventId(long eventId, String response)
    {
        // The result always starts with the response itself, followed by every translation of the
        // event's choices whose base or translated text equals it exactly. When StringUtility
        // reports the response empty, the list is returned empty without a query.
        List<String> textResponseTranslations = new ArrayList<String>();
        if (!StringUtility.isEmptyString(response))
        {
            textResponseTranslations.add(response);
            SQLQuery q = getSession().createSQLQuery(GET_TEXT_RESPONSE_TRANSLATIONS_BY_EVENT);

            q.setLong("eventId", eventId);
            q.setString("response", response);

            List<String> list = HibernateCastUtil.list(q);
            if (list != null && !list.isEmpty())
            {
                for (String s : list)
                {
                    // Entries can repeat, including the response itself when it is one of the
                    // translations, because no duplicates are removed.
                    textResponseTranslations.add(s);
                }
            }
        }
        return textResponseTranslations;
    }

    public List<String> getRuntimeTextResponseTranslationsByEventId(long eventId, String response)
    {
        // Runtime version of the translation lookup, with the same ordering and the same
        // empty-input rule.
        List<String> textResponseTranslations = new ArrayList<String>();
        if (!StringUtility.isEmptyString(response))
        {
            textResponseTranslations.add(response);
            SQLQuery q = getSession().createSQLQuery(GET_RUNTIME_TEXT_RESPONSE_TRANSLATIONS_BY_EVENT);

            q.setLong("eventId", eventId);
            q.setString("response", response);

            List<String> list = HibernateCastUtil.list(q);
            if (list != null && !list.isEmpty())
            {
                for (String s : list)
                {
                    textResponseTranslations.add(s);
                }
            }
        }
        return textResponseTranslations;
    }

    public String getTextResponseForAuditByNotificationId(long notificationId, String response)
    {
        // Maps a reply, possibly in a translation, back to the base text of the presentation
        // choice used by the notification's event. The base text must match exactly (ignoring
        // case), while a translation may also begin the reply followed by a space.
        Query query = getSession().createSQLQuery(GET_TEXT_RESPONSE_FOR_AUDIT_BY_NOTIFICATION)
                .setLong("notificationId", notificationId)
                .setString("response", response).setFetchSize(1).setMaxResults(1);

        // An empty string, not null, is the fallback when nothing matches.
        return HibernateCastUtil.listFirst(query, "");
    }
    
    public String getTextResponseForAuditByEventId(long eventId, String response)
    {
        // Runtime counterpart keyed by event id, with the same empty-string fallback.
        Query query = getSession().createSQLQuery(GET_TEXT_RESPONSE_FOR_AUDIT_BY_EVENT)
                .setLong("eventId", eventId)
                .setString("response", response).setFetchSize(1).setMaxResults(1);

        return HibernateCastUtil.listFirst(query, "");
    }

    public long getPresentationIdByEventId(long eventId)
    {
        Query query = getSession().createSQLQuery(GET_PRESENTATION_ID_BY_EVENT).setLong("eventId", eventId).setFetchSize(1).setMaxResults(1);

        // The id is read through Number, so any numeric type the driver returns works.
        List<Number> list = HibernateCastUtil.list(query);
        // Returns 0 when the event has no panel or presentation.
        return list.isEmpty() ? 0 : list.get(0).longValue();
    }

    /**
     * @return mapping of uuid to property name
     */
    public Map<String, String> getAllPropertySectionItemUUIDs(long presentationId)
    {
        // Starts from the regular panel items and adds every external property of the
        // presentation.
        Map<String, String> uuidPropMap = getPropertySectionItemUUIDsFromPropertyNames(presentationId, GET_ALL_PROPERTY_SEC_ITEM_UUIDS);
        // putAll lets an external entry replace a regular one with the same uuid key.
        uuidPropMap.putAll(getAllExternalPropertyUUIDsFromPropertyNames(presentationId));
        return uuidPropMap;
    }

    /**
     * @param presentationId
     * @return mapping of uuid to property name
     */
    public Map<String, String> getAllSystemPropertySectionItemUUIDs(long presentationId)
    {
        // Uses the system panel query for the items but the same external property lookup as the
        // regular version.
        Map<String, String> uuidPropMap = getPropertySectionItemUUIDsFromPropertyNames(presentationId, GET_ALL_SYS_PROPERTY_SEC_ITEM_UUIDS);
        uuidPropMap.putAll(getAllExternalPropertyUUIDsFromPropertyNames(presentationId));
        return uuidPropMap;
    }

    private Map<String, String> getPropertySectionItemUUIDsFromPropertyNames(long presentationId, String queryName)
    {
        // queryName carries the SQL text itself rather than a named query.
        Map<String, String> uuids = new HashMap<String, String>();
        Query q = getSession().createSQLQuery(queryName);
        q.setParameter("presentationId", presentationId);

        List<Object[]> result = HibernateCastUtil.list(q);
        for (Object[] v : result)
        {
            // Rows with a null id or name are skipped.
            if (v[0] != null && v[1] != null)
            {
                // The id is rebuilt as a BigInteger from its string form, so any integral numeric
                // type the driver returns works, then converted to a GwtFriendlyUuid whose string
                // is the key. A later row with the same key overwrites an earlier one.
                GwtFriendlyUuid uuid = GwtFriendlyUuidServerSideHelper.convertToGwtFriendlyUuid(new BigInteger(String.valueOf(v[0])));
                String propertyName = ((String) v[1]).toLowerCase();
                uuids.put(uuid.getUuid(), propertyName);
            }
        }
        return uuids;
    }

    /**
     * @return mapping of uuid to property name
     */
    public Map<String, String> getPropertySectionItemUUIDsFromPropertyNames(long presentationId, Set<String> lowercasePropNames)
    {

        // Regular and external results are merged first.
        Map<String, String> uuidPropMap = getPropertySectionItemUUIDsFromPropertyNames(presentationId, lowercasePropNames,
                GET_PROPERTY_SEC_ITEM_UUIDS_BY_PROPERTY_NAMES);
        uuidPropMap.putAll(getExternalPropertyUUIDsFromPropertyNames(presentationId, lowercasePropNames));
        // Only when both are empty does the system panel query run, and its result replaces the
        // map, so system items are never mixed with the others.
        if (uuidPropMap.isEmpty())
        {
            uuidPropMap = getPropertySectionItemUUIDsFromPropertyNames(presentationId, lowercasePropNames,
                    GET_SYS_PROPERTY_SEC_ITEM_UUIDS_BY_PROPERTY_NAMES);
        }
        return uuidPropMap;
    }

    /**
     * @return mapping of uuid to property name
     */
    private Map<String, String> getPropertySectionItemUUIDsFromPropertyNames(long presentationId, Set<String> lowercasePropNames, String queryName)
    {
        Map<String, String> uuids = new HashMap<String, String>();
        // A null or empty name set returns an empty map without a query, which also keeps an empty
        // IN list out of the SQL.
        if (lowercasePropNames != null && !lowercasePropNames.isEmpty())
        {
            Query q = getSession().createSQLQuery(queryName);
            q.setParameter("presentationId", presentationId);
            q.setParameterList("propertyNames", lowercasePropNames);

            List<Object[]> result = HibernateCastUtil.list(q);
            for (Object[] v : result)
            {
                // Converts ids the same way as the unfiltered overload: string form to BigInteger,
                // then GwtFriendlyUuid.
                GwtFriendlyUuid uuid = GwtFriendlyUuidServerSideHelper.convertToGwtFriendlyUuid(new BigInteger(String.valueOf(v[0])));
                String propertyName = ((String) v[1]).toLowerCase();
                uuids.put(uuid.getUuid(), propertyName);
            }
        }
        return uuids;
    }

    public boolean doesPresentationExist(long presentationId)
    {
        // HQL returning the constant 1 when a presentation with that id exists; uniqueResult gives
        // null when none does.
        Query query = getSession().createQuery("select 1 from Presentation where id = :presentationId");
        query.setParameter("presentationId", presentationId);
        return query.uniqueResult() != null;
        
    }

    /**
     * @param presentationId
     * @param lowercasePropNames
     * @return Map of uuid to property name for the given propertyNames
     */
    private Map<String, String> getExternalPropertyUUIDsFromPropertyNames(long presentationId, Set<String> lowercasePropNames)
    {
        Map<String, String> uuids = new HashMap<String, String>();
        // Same empty-input rule as the panel item lookup: no names, no query.
        if (lowercasePropNames != null && !lowercasePropNames.isEmpty())
        {
            Query q = getSession().createSQLQuery(GET_EXTERNAL_PROPERTY_SEC_ITEM_UUIDS_BY_PROPERTY_NAMES);
            q.setParameter("presentationId", presentationId);
            q.setParameterList("propertyNames", lowercasePropNames);

            List<Object[]> result = HibernateCastUtil.list(q);
            for (Object[] v : result)
            {
                String propertyName = ((String) v[1]).toLowerCase();
                // The uuid column is used as the key in its string form, without the
                // GwtFriendlyUuid conversion applied to panel item ids.
                uuids.put(String.valueOf(v[0]), propertyName);
            }
        }
        return uuids;
    }

    /**
     * @param presentationId
     * @return Map of uuid to property name
     */
    private Map<String, String> getAllExternalPropertyUUIDsFromPropertyNames(long presentationId)
    {
        Map<String, String> uuids = new HashMap<String, String>();
        Query q = getSession().createSQLQuery(GET_ALL_EXTERNAL_PROPERTY_SEC_ITEM_UUIDS_BY_PROPERTY_NAMES);
        q.setParameter("presentationId", presentationId);

        List<Object[]> result = HibernateCastUtil.list(q);
        for (Object[] v : result)
        {
            // The null check skips the rows the left joins produce for sections without external
            // properties.
            if (v[0] != null && v[1] != null)
            {
                String propertyName = ((String) v[1]).toLowerCase();
                uuids.put(String.valueOf(v[0]), propertyName);
            }
        }
        return uuids;
    }

    /**
     * @param presentationId
     * @return map of property uuid to lowercase property name for the external property set sections
     */
    public Map<String, String> getExternalPropertyUUIDsFromPresentationId(long presentationId)
    {
        Map<String, String> uuids = new HashMap<String, String>();
        Query q = getSession().createSQLQuery(GET_EXTERNAL_PROPERTY_SET_PROPERTY_UUIDS_BY_PRESENTATION_ID);

        q.setParameter("presentationId", presentationId);
        // The section type is bound as its database id from PanelSectionType, restricting the rows
        // to external property set sections.
        q.setParameter("sectionType", PanelSectionType.EXTERNAL_PROPERTY_SET.getDBTypeId());
        List<Object[]> result = HibernateCastUtil.list(q);
        for (Object[] v : result)
        {
            // Here the name is column 0 and the uuid column 1, the reverse of the other external
            // queries; the uuid is cast to String and becomes the key.
            String propertyName = String.valueOf(v[0]).toLowerCase();
            String uuid = (String) v[1];
            uuids.put(uuid, propertyName);
        }

        return uuids;
    }

    public RuntimeResponseChoice saveRuntimeResponseChoice(RuntimeResponseChoice responseChoice)
    {
        // save inserts and attaches the given choice; the same instance is returned.
        getSession().save(responseChoice);
        return responseChoice;
    }

    public List<ResponseChoice> getEventResponseChoices(Long eventId)
    {
        // eventId is bound as a Long, and the results follow the choices' order field.
        Query query = getSession().createQuery(GET_RESPONSE_CHOICES_BY_EVENT_ID).setParameter("eventId", eventId);
        return HibernateCastUtil.list(query);
    }

    public List<Object[]> getFormsUsingImage(String imgUrl)
    {
        // Counts, per presentation, the email templates whose email text contains the URL,
        // labelled with application and panel names. Each row is an Object[] of plan name, form
        // name and count, sorted by plan name.
        String sql = "SELECT application.name comm_plan_name, message_panel.name form_name, COUNT(presentation.presentation_id)"
                + " FROM email_template JOIN presentation ON presentation.presentation_id = email_template.presentation_id"
                + " JOIN message_panel ON presentation.presentation_id = message_panel.presentation_id JOIN application ON"
                + " application.application_id = message_panel.application_id WHERE email LIKE :imgUrl"
                + " GROUP BY presentation.presentation_id, application.name, message_panel.name ORDER BY application.name ";
        SQLQuery query = getSession().createSQLQuery(sql);
        // The URL is wrapped in % on both sides for a substring match; any % or _ inside it also
        // acts as a wildcard.
        query.setParameter("imgUrl", '%' + imgUrl + '%');

        return HibernateCastUtil.list(query);
    }

    @SuppressWarnings("unchecked")
    public Map<GwtFriendlyUuid, String> getResponses(OrgLanguage language, List<BigInteger> choiceIds)
    {
        // Returns early so that no query runs with an empty IN list.
        if (choiceIds.isEmpty())
            return Collections.emptyMap();

        // With a language, the left join picks that language's translation and COALESCE falls back
        // to the base text. Each value is the panel name, a dash and the text: panel "Outage" with
        // choice "Yes" translated "Oui" gives "Outage - Oui". Without a language the base text is
        // always used.
        List<Object[]> results = language != null
            ? getSession()
                .createSQLQuery("SELECT r.response_choice_id, m.name || ' - ' || COALESCE(t.text_response, r.text_response) as response FROM response_choices r "
                        + "LEFT JOIN response_choices_transl t ON r.response_choice_id = t.response_choice_id AND t.org_language_id = :lang "
                        + "JOIN presentation p ON p.presentation_id = r.presentation_id "
                        + "JOIN message_panel m ON m.presentation_id = p.presentation_id "
                        + "WHERE r.response_choice_id in (:choiceIds)")
                .setParameterList("choiceIds", choiceIds)
                .setParameter("lang", Long.valueOf(language.getId()))
                .list()
            :
            getSession()
                .createSQLQuery("SELECT r.response_choice_id, m.name || ' - ' || r.text_response FROM response_choices r "
                        + "JOIN presentation p ON p.presentation_id = r.presentation_id "
                        + "JOIN message_panel m ON m.presentation_id = p.presentation_id "
                        + "WHERE r.response_choice_id in (:choiceIds)")
                .setParameterList("choiceIds", choiceIds)
                .list();

        // Collectors.toMap throws IllegalStateException on a repeated id, which the panel join
        // produces when one presentation belongs to more than one message panel.
        return results.stream().collect(Collectors.toMap(o -> toGwtFriendlyUuid(o[0]), o -> o[1].toString()));
    }
    
    @SuppressWarnings("unchecked")
    public void updateResponseChoiceIntegrationIds(List<ResponseChoice> responseChoices)
    {
        // Null or empty input returns without a query.
        if (responseChoices == null || responseChoices.isEmpty()) {
            return;
        }
        // Each choice's GwtFriendlyUuid is converted back to the numeric id that the integrations
        // table stores.
        Collection<BigInteger> ids = responseChoices.stream()
                .map(ResponseChoice::getUuid)
                .map(id -> GwtFriendlyUuidServerSideHelper.convertToBigInteger(id))
                .collect(Collectors.toList());
        // FlushMode.MANUAL stops Hibernate from flushing pending session changes before this read.
        List<Object[]> results = getSession()
                .createSQLQuery("SELECT response_choice_id, integration_id from integrations where response_choice_id in (:responseIds)")
                .setParameterList("responseIds", ids)
                .setFlushMode(FlushMode.MANUAL)
                .list();
        
        // Keyed by GwtFriendlyUuid so it can be looked up with each choice's getUuid(); toMap
        // throws IllegalStateException if one choice appears in two integration rows.
        Map<GwtFriendlyUuid, Long> integIdsForResponseChoice = results.stream()
                .collect(Collectors.toMap(o -> toGwtFriendlyUuid(o[0]), o -> (((BigInteger) o[1]).longValue())));
        // Choices that are absent from the integrations result look up null in the map.
        responseChoices.forEach(r -> { r.setIntegrationId(integIdsForResponseChoice.get(r.getUuid()));});
    }

    @SuppressWarnings("unchecked")
    public Map<GwtFriendlyUuid, String> getResponseTexts(Collection<GwtFriendlyUuid> ids)
    {
        // Empty input returns an empty map without a query.
        if (ids.isEmpty())
            return Collections.emptyMap();

        // Ids are turned into numbers for the IN list and back into GwtFriendlyUuid through
        // toGwtFriendlyUuid for the keys; the values are the base text only, never a translation.
        List<Object[]> results = getSession()
            .createSQLQuery("SELECT response_choice_id, text_response from response_choices where response_choice_id in (:responseIds)")
            .setParameterList("responseIds", ids.stream().map(id -> GwtFriendlyUuidServerSideHelper.convertToBigInteger(id)).collect(Collectors.toList()))
            .list();
        return results.stream().collect(Collectors.toMap(o -> toGwtFriendlyUuid(o[0]), o -> o[1].toString()));
    }
    
    public GwtFriendlyUuid getResponseChoice(String choice, UUID panelId)
    {
        // Matches the choice text exactly and case-sensitively on the panel whose uuid string
        // equals panelId. uniqueResult throws if more than one choice matches and returns null if
        // none does.
        Object result = getSession()
                .createSQLQuery("SELECT response_choice_id FROM response_choices c "
                        + "JOIN message_panel p ON c.presentation_id = p.presentation_id WHERE text_response = :choice and p.uuid = :panelId")
                .setParameter("choice", choice)
                .setParameter("panelId", panelId.toString())
                .uniqueResult();
        return result == null ? null : toGwtFriendlyUuid(result);
    }

    private GwtFriendlyUuid toGwtFriendlyUuid(Object o)
    {
        // Expects ids from the database as BigDecimal, takes their integer part and converts that
        // to a GwtFriendlyUuid; null passes through as null.
        return o == null ? null : GwtFriendlyUuidServerSideHelper.convertToGwtFriendlyUuid(((BigDecimal) o).toBigInteger());
    }

}
