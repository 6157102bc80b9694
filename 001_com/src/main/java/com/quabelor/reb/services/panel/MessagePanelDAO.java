/*
 * Persists and queries message panels and the records attached to them through a Hibernate
 * session: panel sections and their items, form permissions, conference settings, subscription
 * domains, system message panels and panel UUIDs. Every method goes through the session from
 * GenericDAOImpl, using the HQL and native SQL strings declared as constants at the top. Some of
 * those strings are built at class load, and a few are extended at call time. Section order is
 * kept by reading a panel's sections in order, placing one section at the requested index,
 * renumbering the whole list from zero and saving it back. Permission lookups combine direct
 * person grants, grants to the person's administrative groups and scenario grants; the resulting
 * panel ids feed a native query whose rows are mapped back onto MessagePanel beans. The
 * PropertyDAO must be injected before deleteSections runs, because that method deletes the
 * properties of handling-option items through it.
 */
package com.quabelor.reb.services.panel;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.SubscriptionDomain;
import com.mitebex.apex.model.SubscriptionDomainImpl;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.reb.client.panel.FormPermission;
import com.quabelor.reb.client.panel.HasOrder;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.panel.MessagePanelConferenceSetting;
import com.quabelor.reb.client.panel.PanelSection;
import com.quabelor.reb.client.panel.PanelSectionItem;
import com.quabelor.reb.client.panel.PanelSectionType;
import com.quabelor.reb.client.panel.Presentation;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.system.GlobalSystemMessagePanel;
import com.quabelor.reb.client.system.GlobalSystemMessageType;
import com.quabelor.reb.client.system.SystemMessagePanel;
import com.quabelor.reb.client.system.SystemMessageType;
import com.quabelor.reb.client.system.SystemPanelSection;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.helper.NullUtil;
import com.quabelor.reb.helper.UuidGeneratorHelper;
import com.quabelor.reb.services.properties.PropertyDAO;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections.CollectionUtils;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.transform.Transformers;
import org.hibernate.type.StandardBasicTypes;

/**
 * Holds no state apart from the injected PropertyDAO. Session access, findFirstBy,
 * findByNamedParam, get and saveOrUpdateAll all come from GenericDAOImpl.
 */
public class MessagePanelDAO extends GenericDAOImpl
{
    /**
     * The name is lowered on both sides, so "Alerts" and "ALERTS" in the same application are
     * treated as one name by retrieveMessagePanelByName and isMessagePanelNameUnique.
     */
    private static final String HQL_GET_PANEL_BY_NAME_AND_APP_ID =
        "FROM  MessagePanel panel where lower(panel.name) = lower(:panelName) and panel.applicationId=:appId";

    /**
     * Sorted by section order, so the list positions in retrievePanelSections line up with the
     * numbers renumberList writes back.
     */
    private static final String HQL_GET_SECTIONS_BY_PANEL_ID =
        "FROM PanelSection section where section.messagePanelId=:messagePanelId order by section.order ASC";
    /**
     * Unordered variant. hasSection rewrites its leading "FROM PanelSection section" into a COUNT
     * query, so that prefix must stay exactly as written.
     */
    private static final String HQL_GET_PANEL_SECTIONS_BY_PANEL_ID_SECTIONTYPE_NO_ORDER =
        "FROM PanelSection section where section.messagePanelId=:messagePanelId and section.sectionTypeDBValue=:sectionTypeDBValue";
    /**
     * Same filter as the query above, but on the SystemPanelSection entity, for the system-panel
     * custom sections.
     */
    private static final String HQL_GET_SYSTEM_PANEL_SECTIONS_BY_PANEL_ID_SECTIONTYPE_NO_ORDER =
        "FROM SystemPanelSection section where section.messagePanelId=:messagePanelId and section.sectionTypeDBValue=:sectionTypeDBValue";
    /**
     * Ordered variant used by retrievePanelCustomSections and doesMessagePanelHaveSectionType.
     */
    private static final String HQL_GET_PANEL_SECTIONS_BY_PANEL_ID_SECTIONTYPE =
        "FROM PanelSection section where section.messagePanelId=:messagePanelId and section.sectionTypeDBValue=:sectionTypeDBValue order by section.order ASC";
    /**
     * The join on Application restricts results to applications of the given organization. Panels
     * sort by orderNum first, then by name ignoring case.
     */
    private static final String HQL_GET_ALL_PANELS_BY_APP_ID =
        "SELECT panel \n" +
            "FROM MessagePanel panel, Application app \n" +
            "WHERE panel.applicationId = app.id \n" +
            "AND panel.applicationId = :applicationId \n" +
            "AND app.orgId = :orgId \n" +
            "ORDER BY panel.orderNum ASC, UPPER(panel.name)";

    /**
     * Native count over the whole organization, limited to applications of type USER whose
     * built_in flag is false.
     */
    private static final String SQL_GET_COUNT_ALL_USER_PANELS_BY_ORG_ID =
        "SELECT count(mp.message_panel_id) from message_panel mp " +
            "INNER JOIN application app on mp.application_id = app.application_id " +
            "WHERE app.org_id = :orgId and app.type = 'USER' and (app.built_in = false)";

    /**
     * Ends in a WHERE clause, so isPanelPermittedForPerson can append " AND panelId = :panelId" to
     * it.
     */
    private static final String HQL_GET_PERMITTED_PANEL_IDS_FOR_PERSON =
        "select panelId from FormPermission where personId = :personId";
    /**
     * Returns panels reachable because the person holds a permission on a scenario attached to
     * them. DISTINCT keeps a panel once even when several of its scenarios grant access.
     */
    private static final String HQL_GET_PERMITTED_SCENARIO_AND_PANEL_IDS_FOR_PERSON =
        "select distinct mp.id from MessagePanel mp, RebScenarioPermission rsp, RebScenario rs where mp.id = rs.messagePanelId AND rsp.rebScenarioId = rs.id AND rsp.personId = :pid";
    /**
     * Also ends in a WHERE clause, for the same appended panelId filter. The roles list must not
     * be empty when it is bound.
     */
    private static final String HQL_GET_PERMITTED_PANEL_IDS_FOR_ROLES =
        "select panelId from FormPermission where roleId in (:roles)";
    private static final String HQL_GET_PERMITTED_PANEL_AND_SCENARIO_IDS_FOR_ROLES =
        "select distinct mp.id from MessagePanel mp, RebScenarioPermission rsp, RebScenario rs where rsp.rebScenarioId = rs.id AND  mp.id = rs.messagePanelId AND rsp.roleId in (:roles)";

    private static final String HQL_GET_PANEL_NAME_BY_ID =
        "select name from MessagePanel panel where panel.id=:panelId";
    private static final String HQL_GET_PANEL_DESCRIPTION_BY_ID =
        "select description from MessagePanel panel where panel.id=:panelId";

    private static final String HQL_IS_PROPERTY_IN_USE_BY_VOICE_SCRIPT =
            "SELECT 1 FROM InternationalizedVoiceScriptStep as iStep join iStep.voiceScriptSteps as step "
                    + " WHERE step.property.id = :propertyId and iStep.presentationId = :presentationId";

    /**
     * Both strings are built once at class load from a single template; see
     * buildQueryPropertiesWithRespectToPanel for how they differ.
     */
    private static final String HQL_PROPERTIES_IN_USE_IN_PANEL = buildQueryPropertiesWithRespectToPanel(true);
    private static final String HQL_PROPERTIES_NOT_IN_USE_IN_PANEL = buildQueryPropertiesWithRespectToPanel(false);
    private static final String PANEL_ID = "panelId";

    /**
     * One statement per panel; updateMessagePanelOrder runs it once for each id in its list.
     */
    private static final String HQL_UPDATE_PANEL_ORDER =
        "update MessagePanel set orderNum = :orderNum where id = :id";

    /**
     * Yields the panel's own isActive value, but a row exists only when the owning application's
     * isActive is 'Y'.
     */
    private static final String HQL_IS_PANEL_AND_APPLICATION_ACTIVE =
            "select m.isActive from MessagePanel m, Application a where m.applicationId = a.id and a.isActive = 'Y' and m.id = :panelId";
    private static final String HQL_GET_APPLICATION_NAME_BY_PANEL_ID =
            "select a.name from MessagePanel m, Application a where m.applicationId = a.id and m.id = :panelId";
    /**
     * Selects the panel id only when both the panel and its application are 'Y'.
     * isMessagePanelDeployable only tests whether any row came back.
     */
    private static final String SQL_CHECK_IF_MESSAGE_IS_DEPLOYABLE =
        "SELECT mp.message_panel_id " +
            "FROM message_panel mp " +
            "INNER JOIN application app ON mp.application_id = app.application_id " +
            "WHERE mp.message_panel_id = :panelId AND mp.is_active = 'Y' AND app.is_active = 'Y'";

    /**
     * Returns the items of the panel's sections whose sectionTypeDBValue is 1, sorted by the item
     * property's name ignoring case.
     */
    private static final String HQL_PANEL_SECTION_ITEMS_IN_PANEL =
        " SELECT psi "
            + "FROM PanelSectionItem psi, PanelSection ps, MessagePanel mp "
            + " WHERE psi.panelSection.id = ps.id and ps.messagePanelId = mp.id "
            + " AND ps.sectionTypeDBValue = 1 "
            + " AND mp.id = :panelId "
            + "ORDER BY UPPER(psi.property.name) ASC";

    /**
     * Panel-scoped domains: SUB_DMN rows tied directly to the panel whose DELETED_ID equals -1.
     */
    private static final String SQL_GET_ACTIVE_SUBSCRIPTION_DOMAINS_BY_MESSAGE_PANEL_ID =
        "SELECT sd.* FROM SUB_DMN sd "
            + " WHERE  sd.MESSAGE_PANEL_ID = :messagePanelId AND sd.DELETED_ID = -1";

    /**
     * DISTINCT is needed because a domain joined to several of the requested properties would
     * otherwise appear once per matching SUB_DMN_PROP row.
     */
    private static final String SQL_GET_ACTIVE_SUBSCRIPTION_DOMAINS_BY_MESSAGE_PANEL_ID_AND_PROPERTY_ID =
        "SELECT DISTINCT sd.* FROM SUB_DMN sd "
            + " JOIN SUB_DMN_PROP sdp ON sd.SUB_DMN_ID = sdp.SUB_DMN_ID "
            + " WHERE  sdp.PROPERTY_ID IN (:propertyIds) AND sd.MESSAGE_PANEL_ID = :messagePanelId "
            + "AND sd.DELETED_ID = -1";

    /**
     * Counts the other panels in the given panel's application, leaving the panel itself out.
     */
    private static final String SQL_DOES_OTHER_MESSAGE_PANEL_EXIST =
        "SELECT COUNT(*) "
            + " FROM MESSAGE_PANEL mp "
            + "WHERE mp.APPLICATION_ID in "
            + " ( SELECT APPLICATION_ID FROM MESSAGE_PANEL WHERE MESSAGE_PANEL_ID = :messagePanelId ) "
            + " AND mp.MESSAGE_PANEL_ID <> :messagePanelId";

    /**
     * Application-wide domains: rows whose APPLICATION_ID is the panel's application and whose
     * MESSAGE_PANEL_ID is null, so they are not tied to any one panel.
     */
    private static final String SQL_GET_ACTIVE_COMMUNICATION_PLAN_WIDE_SUBSCRIPTION_DOMAINS_BY_MESSAGE_PANEL_ID =
        "SELECT DISTINCT sd.* FROM SUB_DMN sd "
            + " JOIN MESSAGE_PANEL mp on sd.APPLICATION_ID = mp.APPLICATION_ID "
            + " WHERE  mp.MESSAGE_PANEL_ID = :messagePanelId "
            + " AND sd.MESSAGE_PANEL_ID is NULL "
            + " AND sd.DELETED_ID = -1";

    private static final String SQL_GET_ACTIVE_COMMUNICATION_PLAN_WIDE_SUBSCRIPTION_DOMAINS_BY_MESSAGE_PANEL_ID_AND_PROPERTY_ID =
        "SELECT DISTINCT sd.* FROM SUB_DMN sd "
            + " JOIN SUB_DMN_PROP sdp ON sd.SUB_DMN_ID = sdp.SUB_DMN_ID "
            + " JOIN MESSAGE_PANEL mp ON sd.APPLICATION_ID = mp.APPLICATION_ID "
            + " WHERE  mp.MESSAGE_PANEL_ID = :messagePanelId "
            + " AND sd.MESSAGE_PANEL_ID is NULL "
            + " AND sdp.PROPERTY_ID IN (:propertyIds) AND sd.DELETED_ID = -1";

    /**
     * The window COUNT partitions the section-item rows of every panel in the same application by
     * property_id. The outer filter then keeps properties counted exactly once whose one row
     * belongs to this panel. For example, a property used once here and once in a sibling panel
     * counts 2 and is dropped. A property used in two sections of this panel also counts 2 and is
     * dropped.
     */
    private static final String SQL_GET_UNIQUE_PROPERTIES_IN_MESSAGE_PANEL =
        "SELECT DISTINCT property_id FROM ( "
            + "   SELECT mp.message_panel_id, psi.property_id, COUNT(*) over (PARTITION BY property_id) as property_count "
            + "   FROM MESSAGE_PANEL mp "
            + "   JOIN PANEL_SECTION ps on ps.MESSAGE_PANEL_ID = mp.MESSAGE_PANEL_ID "
            + "   JOIN PANEL_SECTION_ITEM psi on psi.PANEL_SECTION_ID = ps.SECTION_ID "
            + "   WHERE mp.APPLICATION_ID IN "
            + "     ( SELECT APPLICATION_ID FROM MESSAGE_PANEL WHERE MESSAGE_PANEL_ID = :messagePanelId ) "
            + "   ) as MESSAGE_PANEL_X_PROPERTY_TUPLE "
            + " WHERE property_count = 1 AND message_panel_id = :messagePanelId ";

    /**
     * Each alias must equal a MessagePanel bean property name, because
     * getPermittedPanelsByApplication maps rows with Transformers.aliasToBean after declaring
     * every alias with addScalar.
     */
    private static final String SQL_GET_PANELS_BY_APP_AND_PANEL_IDS =
        "SELECT mp.MESSAGE_PANEL_ID AS id, " +
            " mp.APPLICATION_ID AS applicationId, mp.NAME AS name, mp.DESCRIPTION AS description, " +
            " mp.IS_ACTIVE AS isActive, mp.IS_REST AS isREST, mp.IS_MOBILE_ENABLED as isMobileEnabled, " +
            " mp.ORDER_NUM AS orderNum, mp.IS_SEND_REST AS isSendREST" +
            " FROM MESSAGE_PANEL mp" +
            " JOIN APPLICATION ap ON mp.APPLICATION_ID = ap.APPLICATION_ID" +
            " WHERE ap.APPLICATION_ID = :applicationId" +
            " AND mp.MESSAGE_PANEL_ID IN (:messagePanelIds)";

    private static final String SQL_GET_ALL_PANELS_BY_APP_AND_PANEL_IDS = SQL_GET_PANELS_BY_APP_AND_PANEL_IDS
        + " ORDER BY mp.ORDER_NUM, UPPER(mp.NAME)";

    /**
     * The base query ends with its IN clause, so the active variant can add its IS_ACTIVE filter
     * before the shared ORDER BY.
     */
    private static final String SQL_GET_ACTIVE_PANELS_BY_APP_AND_PANEL_IDS = SQL_GET_PANELS_BY_APP_AND_PANEL_IDS
        + " AND mp.IS_ACTIVE = 'Y' ORDER BY mp.ORDER_NUM, UPPER(mp.NAME)";

    private static final String HQL_GET_SYSTEM_MESSAGE_BY_TYPE =
            "from SystemMessagePanel systemPanel where systemPanel.systemMessageType = :systemMessageType ";

    /**
     * Uses the fully qualified class name as the HQL entity name. The typed query below appends
     * its where clause to this string.
     */
    private static final String HQL_GET_GLOBAL_SYSTEM_MESSAGE = "from " + GlobalSystemMessagePanel.class.getName();

    private static final String HQL_GET_GLOBAL_SYSTEM_MESSAGE_BY_TYPE = HQL_GET_GLOBAL_SYSTEM_MESSAGE + " where globalSystemMessageType = :stype";

    public static final String GET_CONFERENCE_SETTING = "FROM " + MessagePanelConferenceSetting.class.getName() + " where messagePanelId = :msgPanelId";

    /**
     * Same uuid-is-null condition as the count query below, so countMessagePanelsWithoutUuids
     * reports how many rows addUuidToMessagePanels still has to process.
     */
    private static final String HQL_GET_PANELS_WITHOUT_UIDS =
            "FROM MessagePanel panel where panel.uuid is null";

    private static final String HQL_COUNT_PANELS_WITHOUT_UIDS =
            "select count(*) FROM MessagePanel panel where panel.uuid is null";

    private static final String HQL_GET_PANEL_BY_UUID =
            "FROM MessagePanel panel where panel.uuid = :uuid";

    /**
     * Native read of one column of one panel; getGeneralFillCount expects exactly one row.
     */
    private static final String SQL_GET_GENERAL_FILLCOUNT_BY_MESSAGE_PANEL_ID =
        "select general_fill_count from message_panel where message_panel_id = :messagePanelId";

    /**
     * Walks from panel to application to organization and returns the Organization entity itself.
     */
    private static final String HQL_GET_ORG_BY_MESSAGE_PANEL_ID =
        "SELECT org FROM MessagePanel mp, Application app, Organization org WHERE mp.applicationId = app.id AND app.orgId = org.id AND mp.id = :panelId";

    /**
     * Starts from a user panel in a built-in application. It finds a template-organization
     * application with the same integrationConfigType, then the panel there with the same name,
     * and returns the text of each response choice on that panel's presentation.
     */
    private static final String HQL_GET_BUILT_IN_RESPONSE_CHOICES =
        "SELECT rc.textResponse FROM MessagePanel mp, Application a, Application user_a, MessagePanel user_mp " +
            "INNER JOIN mp.presentation as p " +
            "INNER JOIN p.responseChoices as rc " +
            "WHERE a.id = mp.applicationId " +
            "AND user_a.builtIn = true " +
            "AND user_a.integrationConfigType = a.integrationConfigType " +
            "AND user_mp.applicationId = user_a.id " +
            "AND user_mp.name = mp.name " +
            "AND a.orgId = :templateOrgId " +
            "AND user_mp.id = :messagePanelId";

    /**
     * Injected through setPropertyDAO; deleteSections uses it to delete the properties of
     * handling-option items.
     */
    private PropertyDAO propertyDAO;

    /**
     * Builds the in-use and not-in-use property queries from one template, so both share the same
     * outer filter and name ordering.
     */
    private static String buildQueryPropertiesWithRespectToPanel(boolean inUse)
    {
        StringBuilder sb = new StringBuilder();
        // The outer query takes non-system properties ('N') of the panel's own application; the
        // subquery decides which of them count as used.
        sb.append("select property from Property property, MessagePanel messagePanel ");
        sb.append("where property.system = 'N' and property.applicationId = messagePanel.applicationId ");
        sb.append("and messagePanel.id = :").append(PANEL_ID).append(" and property.id ");
        // "not" is spliced between "property.id " and " in (", so with inUse false the clause
        // reads "property.id not in ( ... )".
        if (!inUse)
        {
            sb.append("not");
        }
        sb.append(
            " in ( select p.id from Property p, PanelSectionItem psc, PanelSection ps, MessagePanel mp ");
        sb.append("where p.id = psc.property.id and psc.panelSection.id = ps.id and ps.messagePanelId = mp.id ");
        sb.append("and p.applicationId = mp.applicationId ");
        // Only the in-use variant limits the subquery to sections with sectionTypeDBValue 1. The
        // not-in-use variant therefore excludes properties used in any section of the panel.
        if (inUse)
        {
            sb.append("and ps.sectionTypeDBValue = 1 ");
        }
        sb.append("and mp.id = :").append(PANEL_ID).append(" ) order by upper(property.name) asc");

        return sb.toString();
    }

    public void setPropertyDAO(PropertyDAO propertyDAO)
    {
        this.propertyDAO = propertyDAO;
    }

    /**
     * Saves a new panel or merges an existing one. When the panel is new or imported and a person
     * is given, it also grants that person an edit permission on the panel.
     */
    public MessagePanel saveMessagePanel(Person person, MessagePanel messagePanel)
    {
        // Both flags are read before the save or merge, so the permission decision below uses the
        // panel as the caller passed it in.
        boolean isNewPanel = messagePanel.isNew();
        boolean isImport = messagePanel.isImport();

        if (isNewPanel)
        {
            getSession().save(messagePanel);
        }
        else
        {
            // merge returns the managed instance instead of attaching the argument, so the
            // variable is replaced. The permission below and the return value use that managed
            // copy.
            messagePanel = (MessagePanel)getSession().merge(messagePanel);
        }

        //"Subscribe" the user to edit the message panel when the panel is created or imported
        if ((isNewPanel || isImport) && person != null)
        {
            // The third argument is the full name followed by the target name in parentheses.
            FormPermission permission = new FormPermission(messagePanel.getId(),
                person.getFullName(),
                String.format("%s (%s)", person.getFullName(), person.getTargetName()));
            permission.setPersonId(person.getId());
            // The permission is saved in the same session as the panel and references the panel id
            // assigned just above.
            getSession().saveOrUpdate(permission);
        }

        return messagePanel;
    }

    /**
     * Session.get returns null when no panel has the id, which deletePanelById relies on.
     */
    public MessagePanel getById(long id)
    {
        return (MessagePanel)getSession().get(MessagePanel.class, id);
    }

    /**
     * Counts panels with this id whose application belongs to the organization. The method answers
     * true only when that count is exactly 1.
     */
    public boolean doesFormBelongsToOrg(long panelId, long orgId)
    {
        SQLQuery query = getSession().createSQLQuery("SELECT count(1) FROM message_panel panel\n" +
            " LEFT JOIN application app ON app.application_id = panel.application_id\n" +
            " WHERE app.org_id = :orgId AND message_panel_id = :panelId ");
        query.setLong("orgId", orgId);
        query.setLong("panelId", panelId);
        BigInteger count = (BigInteger)query.uniqueResult();

        return count.intValue() == 1;
    }

    /**
     * uniqueResult returns null when no panel carries the UUID and throws when more than one does.
     */
    public MessagePanel getByUuid(String uuid) {
        Query query = getSession().createQuery(HQL_GET_PANEL_BY_UUID);
        query.setString("uuid", uuid);

        return (MessagePanel) query.uniqueResult();
    }

    public String getPanelNameById(long panelId)
    {
        Query query = getSession().createQuery(HQL_GET_PANEL_NAME_BY_ID).setParameter(PANEL_ID, panelId);
        // HibernateCastUtil.iterateFirst takes the first name found, with an empty string passed
        // as the fallback value.
        return HibernateCastUtil.<String> iterateFirst(query, "");
    }

    public String getPanelDescriptionById(long panelId)
    {
        Query query = getSession().createQuery(HQL_GET_PANEL_DESCRIPTION_BY_ID).setParameter(PANEL_ID, panelId);
        return HibernateCastUtil.<String> iterateFirst(query, "");
    }

    /**
     * Loads the panel first, so an unknown id does nothing instead of passing null to delete.
     */
    public void deletePanelById(long id)
    {
        MessagePanel messagePanel = getById(id);
        if (messagePanel != null)
        {
            getSession().delete(messagePanel);
        }
    }

    /**
     * Deletes every section of the panel except RECIPIENTS sections, together with their external
     * property set items and, for handling-option sections, the properties of their items.
     */
    public void deleteSections(long messagePanelId)
    {
        List<PanelSection> panelSections = retrievePanelSections(messagePanelId);
        for (PanelSection section : panelSections)
        {
            // An external property set item is deleted explicitly, before the section that holds
            // it.
            if (section.getSectionType() == PanelSectionType.EXTERNAL_PROPERTY_SET
                && section.getPanelSectionExternalPropertySetItem() != null)
            {
                getSession().delete(section.getPanelSectionExternalPropertySetItem());
            }

            // RECIPIENTS sections are kept; sections of every other type are deleted.
            if (section.getSectionType() != PanelSectionType.RECIPIENTS)
            {
                getSession().delete(section);
            }

            // The properties of handling-option items are removed through PropertyDAO, so they do
            // not remain once the section is deleted.
            if(section.getSectionType() == PanelSectionType.HANDLING_OPTIONS)
            {
                List<PanelSectionItem> sectionItems = section.getItems();
                for(PanelSectionItem sectionItem : sectionItems)
                {
                    propertyDAO.delete(sectionItem.getProperty());
                }
            }
        }

        // Flush sends the queued deletes to the database now, so later queries in the same session
        // see them.
        getSession().flush();
    }

    public List<MessagePanel> getAllPanelsByApplication(long orgId, long applicationId)
    {
        Query query = getSession().createQuery(HQL_GET_ALL_PANELS_BY_APP_ID)
            .setParameter("orgId", orgId)
            .setParameter("applicationId", applicationId);
        return HibernateCastUtil.<MessagePanel>list(query);
    }

    public int getPanelCountByOrgId(long orgId)
    {
        // setMaxResults(1) reads just the single count row. When no row comes back, the method
        // returns 0.
        Query query = getSession().createSQLQuery(SQL_GET_COUNT_ALL_USER_PANELS_BY_ORG_ID)
            .setParameter("orgId", orgId).setFetchSize(1).setMaxResults(1);
        List<BigInteger> list = HibernateCastUtil.<BigInteger>list(query);
        if (list != null && !list.isEmpty())
        {
            return list.get(0).intValue();
        }
        return 0;
    }

    /**
     * Collects the ids of the person's administrative groups. These ids are matched against roleId
     * in FormPermission and RebScenarioPermission.
     */
    private List<Long> getRoleIds(Person person)
    {
        List<Long> roleIds = new ArrayList<Long>();
        for(AdministrativeGroup group :  person.getAdministrativeGroups())
        {
            roleIds.add(group.getId());
        }
        return roleIds;
    }

    /**
     * Checks the direct grant first and returns early when one exists; group grants are queried
     * only when the person has at least one group. Scenario permissions are not consulted here,
     * unlike in getPermittedPanelsByApplication.
     */
    public boolean isPanelPermittedForPerson(final Person person, long panelId) {
        // Check for permission by person
        final boolean personPermission = !getSession()
            .createQuery(HQL_GET_PERMITTED_PANEL_IDS_FOR_PERSON + " AND panelId = :panelId")
            .setParameter("personId", person.getId())
            .setParameter("panelId", panelId)
            .list()
            .isEmpty();
        if (personPermission) {
            return true;
        }

        // Check for permission by roles
        final List<Long> roleIds = getRoleIds(person);
        // An empty group list is answered here, so an empty list is never bound to the IN clause.
        if (CollectionUtils.isEmpty(roleIds)) {
            return false;
        }

        return !getSession()
            .createQuery(HQL_GET_PERMITTED_PANEL_IDS_FOR_ROLES + " AND panelId = :panelId")
            .setParameterList("roles", roleIds)
            .setParameter("panelId", panelId)
            .list()
            .isEmpty();
    }

    /**
     * Gathers permitted panel ids into an insertion-ordered set that drops duplicates, then loads
     * those panels of the given application with one native query. firstRecordOnly limits the
     * result to one row. activePanelOnly switches to the query that also requires IS_ACTIVE = 'Y'.
     */
    public List<MessagePanel> getPermittedPanelsByApplication(Person person, long applicationId, boolean firstRecordOnly , boolean activePanelOnly)
    {
        LinkedHashSet<Long> panelIds = new LinkedHashSet<Long>();

        Query personQuery = getSession().createQuery(HQL_GET_PERMITTED_PANEL_IDS_FOR_PERSON).setParameter("personId", person.getId());
        List<Long> list = HibernateCastUtil.<Long>list(personQuery);
        panelIds.addAll(list);

        List<Long> roleIds = getRoleIds(person);
        if (CollectionUtils.isEmpty(roleIds))
        {
            return new ArrayList<MessagePanel>();
        }

        Query query = getSession().createQuery(HQL_GET_PERMITTED_PANEL_IDS_FOR_ROLES);
        query.setParameterList("roles", roleIds);
        panelIds.addAll(HibernateCastUtil.<Long> list(query));

        // Runs after the group-list check above, so the role query inside it gets the same
        // non-empty group list.
        panelIds.addAll(getActivePanelIdsWithAccessibleScenario(person));

        // An empty id set is returned early because the set is bound to the IN clause below.
        if (panelIds.isEmpty())
        {
            return new ArrayList<MessagePanel>();
        }

        String queryString = SQL_GET_ALL_PANELS_BY_APP_AND_PANEL_IDS;
        if (activePanelOnly)
        {
            queryString = SQL_GET_ACTIVE_PANELS_BY_APP_AND_PANEL_IDS;
        }

        SQLQuery queryPanels = getSession().createSQLQuery(queryString);

        // Every alias gets an explicit type: YES_NO turns 'Y'/'N' columns into booleans and SHORT
        // matches orderNum, so aliasToBean can call the bean setters with matching types.
        queryPanels.addScalar("id", StandardBasicTypes.LONG);
        queryPanels.addScalar("applicationId", StandardBasicTypes.LONG);

        queryPanels.addScalar("name", StandardBasicTypes.STRING);
        queryPanels.addScalar("description", StandardBasicTypes.STRING);

        queryPanels.addScalar("isActive", StandardBasicTypes.YES_NO);
        queryPanels.addScalar("isREST", StandardBasicTypes.YES_NO);
        queryPanels.addScalar("isSendREST", StandardBasicTypes.YES_NO);
        queryPanels.addScalar("isMobileEnabled", StandardBasicTypes.YES_NO);
        queryPanels.addScalar("orderNum", StandardBasicTypes.SHORT);

        queryPanels.setParameter("applicationId", applicationId);
        queryPanels.setParameterList("messagePanelIds", panelIds);
        // hasPermittedPanelsByApplication passes true here, because it only needs to know whether
        // a row exists.
        if (firstRecordOnly)
        {
            queryPanels.setMaxResults(1);
        }

        queryPanels.setResultTransformer(Transformers.aliasToBean(MessagePanel.class));
        return HibernateCastUtil.<MessagePanel> list(queryPanels);
    }

    public boolean hasPermittedPanelsByApplication(Person person, long applicationId)
    {
        return !getPermittedPanelsByApplication(person, applicationId, true, false).isEmpty();
    }

    /**
     * Places one section at the given index among the panel's current sections, then renumbers and
     * saves them all. Example: with three stored sections and a new section at order 7, order
     * becomes 3, the section is appended, and the orders read 0, 1, 2, 3.
     */
    public void saveOrUpdatePanelSection(PanelSection sectionToSave, short order)
    {
        NullUtil.assertNotNull(sectionToSave, "sectionToSave");
        List<PanelSection> currentSections = retrievePanelSections(sectionToSave.getMessagePanelId());

        // Append to end of list if order is out of range
        if (order > currentSections.size())
        {
            order = (short)currentSections.size();
        }

        // remove relies on PanelSection equality; a new section is not in the list, so the list is
        // unchanged before the insert.
        currentSections.remove(sectionToSave);
        currentSections.add(order, sectionToSave);
        // Rewrites the order numbers from 0 to match the new list positions before anything is
        // saved.
        MessagePanelDAO.renumberList(currentSections);

        savePanelSections(sectionToSave.getMessagePanelId(), currentSections);
    }

    /**
     * Each section is merged when an equal one is already stored for the panel and saved as new
     * otherwise. Membership is decided by PanelSection.equals against a fresh read.
     */
    public void savePanelSections(long panelId, List<PanelSection> panelSections)
    {
        List<PanelSection> currentSections = retrievePanelSections(panelId);
        for (PanelSection section : panelSections)
        {
            if (currentSections.contains(section))
            {
                getSession().merge(section);
            }
            else
            {
                getSession().save(section);
            }
        }
    }

    public PanelSection savePanelSection(PanelSection sectionToSave)
    {
        NullUtil.assertNotNull(sectionToSave, "sectionToSave");
        // Existence is decided by the section's UUID. The argument itself is returned, not the
        // instance that merge produces.
        PanelSection existingSection = getPanelSectionById(sectionToSave.getUuid());
        if(null == existingSection)
        {
            getSession().save(sectionToSave);
        } else
        {
            getSession().merge(sectionToSave);
        }
        return sectionToSave;
    }

    @SuppressWarnings("unchecked")
    public List<PanelSection> retrievePanelSections(long panelId)
    {
        Query query = getSession().createQuery(HQL_GET_SECTIONS_BY_PANEL_ID)
            .setParameter("messagePanelId", panelId);
        return HibernateCastUtil.<PanelSection> list(query);
    }

    @SuppressWarnings("unchecked")
    public List<PanelSection> retrievePanelCustomSections(long panelId)
    {
        // Filters on the database id of CUSTOM_SECTION and keeps the section order.
        Query query = getSession().createQuery(MessagePanelDAO.HQL_GET_PANEL_SECTIONS_BY_PANEL_ID_SECTIONTYPE)
            .setParameter("messagePanelId", panelId)
            .setParameter("sectionTypeDBValue", PanelSectionType.CUSTOM_SECTION.getDBTypeId());
        return HibernateCastUtil.<PanelSection> list(query);
    }

    public List<SystemPanelSection> retrieveSystemPanelCustomSections(long panelId)
    {
        // Same filter on SystemPanelSection, using the unordered query.
        Query query = getSession().createQuery(MessagePanelDAO.HQL_GET_SYSTEM_PANEL_SECTIONS_BY_PANEL_ID_SECTIONTYPE_NO_ORDER)
                .setParameter("messagePanelId", panelId)
                .setParameter("sectionTypeDBValue", PanelSectionType.CUSTOM_SECTION.getDBTypeId());
        return HibernateCastUtil.<SystemPanelSection> list(query);
    }

    /**
     * Turns the unordered section query into a COUNT at call time. The count comes back as a
     * Number, and any value above zero means the panel has a section of that type.
     */
    public boolean hasSection(long panelId, PanelSectionType type)
    {
        Number count = (Number)getSession().createQuery(
            MessagePanelDAO.HQL_GET_PANEL_SECTIONS_BY_PANEL_ID_SECTIONTYPE_NO_ORDER.replace(
                "FROM PanelSection section",
                "SELECT COUNT(*) FROM PanelSection section"))
            .setParameter("messagePanelId", panelId)
            .setParameter("sectionTypeDBValue", type.getDBTypeId()).uniqueResult();
        return count.longValue() > 0;
    }

    public boolean doesMessagePanelHaveSectionType(long panelId, short dbTypeId)
    {
        // The code treats a null result from findFirstBy as the absence of a matching section.
        Object section = findFirstBy(MessagePanelDAO.HQL_GET_PANEL_SECTIONS_BY_PANEL_ID_SECTIONTYPE,
            "messagePanelId", panelId, "sectionTypeDBValue", dbTypeId);
        return section != null;
    }

    public PanelSection getPanelSectionById(GwtFriendlyUuid id)
    {
        return (PanelSection)getSession().get(PanelSection.class, id);
    }

    /**
     * Lists the panel's non-system application properties that no section of the panel uses yet.
     */
    public List<Property> retrieveAvailablePropertiesForAdd(long panelId)
    {
        return findByNamedParam(HQL_PROPERTIES_NOT_IN_USE_IN_PANEL, PANEL_ID, panelId);
    }

    public List<Property> retrievePropertiesForTextMessageDesigner(long panelId)
    {
        List<Property> rawResult = findByNamedParam(HQL_PROPERTIES_IN_USE_IN_PANEL, PANEL_ID, panelId);
        // Copies into a new ArrayList, so the caller gets its own list rather than the one
        // findByNamedParam returned.
        return new ArrayList<Property>(rawResult);
    }

    public List<PanelSectionItem> retrievePanelSectionItemsForTextMessageDesigner(long panelId)
    {
        List<PanelSectionItem> rawResult = findByNamedParam(HQL_PANEL_SECTION_ITEMS_IN_PANEL, PANEL_ID, panelId);
        return new ArrayList<PanelSectionItem>(rawResult);
    }

    public MessagePanel retrieveMessagePanelByName(String name, Long applicationId)
    {
        // The lookup is case-insensitive and scoped to the given application, so the same name may
        // exist in other applications.
        return (MessagePanel)findFirstBy(HQL_GET_PANEL_BY_NAME_AND_APP_ID, "panelName", name, "appId",
            applicationId);
    }

    public boolean isMessagePanelNameUnique(MessagePanel panel)
    {
        boolean isUnique = true;
        // Looks up by name within the panel's own application; a hit on a different id means the
        // name is already taken.
        MessagePanel messagePanel = retrieveMessagePanelByName(panel.getName(), panel.getApplicationId());

        if (messagePanel != null)
        {
            // Compare ids too, so that the panel itself is not counted as a duplicate name
            if (messagePanel.getId() != panel.getId())
            {
                isUnique = false;
            }
        }

        return isUnique;
    }

    public Presentation getPresentationById(long presentationId)
    {
        // Loads a Presentation by its id through the inherited get helper.
        return (Presentation)get(Presentation.class, presentationId);
    }

    /**
     * Assigns 0, 1, 2 and so on in list order, through the setter HasOrder provides for this DAO.
     */
    private static void renumberList(List<? extends HasOrder> list)
    {
        short order = 0;
        for (HasOrder elementToUpdate : list)
        {
            elementToUpdate.setOrderForDAO(order);
            order++;
        }
    }

    /**
     * True when some voice script step of the presentation refers to the property; only existence
     * is checked.
     */
    public boolean isPropertyInUseByVoiceScriptSteps(long propertyId, long presentationId)
    {
        Object property = findFirstBy(MessagePanelDAO.HQL_IS_PROPERTY_IN_USE_BY_VOICE_SCRIPT, "propertyId", propertyId,
            "presentationId", presentationId);
        return property != null;
    }

    /**
     * The list position becomes orderNum: for ids [42, 17, 5], panel 42 gets 0, panel 17 gets 1
     * and panel 5 gets 2. Panels not in the list keep their current orderNum.
     */
    public void updateMessagePanelOrder(List<Long> messagePanelIds)
    {
        long order = 0L;
        for(Long panelId : messagePanelIds)
        {
            Query query = getSession().createQuery(HQL_UPDATE_PANEL_ORDER);
            query.setLong("id", panelId);
            query.setLong("orderNum", order);
            query.executeUpdate();
            order++;
        }
    }

    public void saveOrUpdate(MessagePanel messagePanel)
    {
        getSession().saveOrUpdate(messagePanel);
    }

    public boolean isPanelAndApplicationActive(long panelId) {
        Query query = getSession().createQuery(HQL_IS_PANEL_AND_APPLICATION_ACTIVE).setParameter("panelId",panelId).setFetchSize(1).setMaxResults(1);
        // false is passed as the fallback for when the query yields no row.
        return HibernateCastUtil.<Boolean> listFirst(query, false);
    }

    public String retrieveApplicationName(long panelId)
    {
        Query query = getSession().createQuery(HQL_GET_APPLICATION_NAME_BY_PANEL_ID);
        query.setLong("panelId", panelId);
        // uniqueResult returns null when the panel does not exist.
        return (String)query.uniqueResult();
    }

    public boolean isMessagePanelDeployable(long panelId)
    {
        Query q = getSession().createSQLQuery(SQL_CHECK_IF_MESSAGE_IS_DEPLOYABLE);

        q.setParameter("panelId", panelId);
        // Only existence matters here, so at most one row is fetched.
        q = q.setMaxResults(1).setFetchSize(1);

        return !HibernateCastUtil.list(q).isEmpty();
    }

    @SuppressWarnings({ "unchecked", "deprecation" })
    public List<SubscriptionDomain> getActiveSubscriptionDomainByMessagePanel(long messagePanelId)
    {
        SQLQuery q = getSession().createSQLQuery(SQL_GET_ACTIVE_SUBSCRIPTION_DOMAINS_BY_MESSAGE_PANEL_ID);

        q.setParameter("messagePanelId", messagePanelId);

        // addEntity maps the sd.* columns onto SubscriptionDomainImpl. addSynchronizedEntityClass
        // tells Hibernate that this native query reads that entity's table, so pending changes to
        // subscription domains are flushed before it runs.
        q.addEntity("sd", SubscriptionDomainImpl.class);
        q.addSynchronizedEntityClass(SubscriptionDomainImpl.class);

        return HibernateCastUtil.<SubscriptionDomain> list(q);
    }

    @SuppressWarnings({ "deprecation", "unchecked" })
    public List<SubscriptionDomain> getActiveSubscriptionDomainByMessagePanelAndProperties(long messagePanelId, List<Long> propertyIds)
    {
        SQLQuery q = getSession().createSQLQuery(SQL_GET_ACTIVE_SUBSCRIPTION_DOMAINS_BY_MESSAGE_PANEL_ID_AND_PROPERTY_ID);

        q.setParameter("messagePanelId", messagePanelId);
        // propertyIds is bound to the IN clause and should not be empty.
        q.setParameterList("propertyIds", propertyIds);

        q.addEntity("sd", SubscriptionDomainImpl.class);
        q.addSynchronizedEntityClass(SubscriptionDomainImpl.class);

        return HibernateCastUtil.<SubscriptionDomain>list(q);
    }

    public boolean isLastMessagePanelOfCommunicationPlan(long messagePanelId)
    {
        SQLQuery q = getSession().createSQLQuery(SQL_DOES_OTHER_MESSAGE_PANEL_EXIST);
        q.setParameter("messagePanelId", messagePanelId);
        q.addSynchronizedEntityClass(MessagePanel.class);

        // True when the application that owns the panel has no other panel.
        return ((Number) q.uniqueResult()).longValue() == 0;
    }

    @SuppressWarnings({ "deprecation", "unchecked" })
    public List<SubscriptionDomain> getActiveWideSubscriptionDomainByMessagePanel(long messagePanelId)
    {
        SQLQuery q = getSession().createSQLQuery(SQL_GET_ACTIVE_COMMUNICATION_PLAN_WIDE_SUBSCRIPTION_DOMAINS_BY_MESSAGE_PANEL_ID);

        q.setParameter("messagePanelId", messagePanelId);

        q.addEntity("sd", SubscriptionDomainImpl.class);
        q.addSynchronizedEntityClass(SubscriptionDomainImpl.class);

        return HibernateCastUtil.<SubscriptionDomain> list(q);
    }

    @SuppressWarnings({ "deprecation", "unchecked" })
    public List<SubscriptionDomain> getActiveWideSubscriptionDomainByMessagePanelAndProperties(long messagePanelId, List<Long> propertyIds)
    {
        SQLQuery q = getSession().createSQLQuery(SQL_GET_ACTIVE_COMMUNICATION_PLAN_WIDE_SUBSCRIPTION_DOMAINS_BY_MESSAGE_PANEL_ID_AND_PROPERTY_ID);

        q.setParameter("messagePanelId", messagePanelId);
        q.setParameterList("propertyIds", propertyIds);

        q.addEntity("sd", SubscriptionDomainImpl.class);
        q.addSynchronizedEntityClass(SubscriptionDomainImpl.class);

        return HibernateCastUtil.<SubscriptionDomain> list(q);
    }

    /**
     * Returns the ids of properties that, within the panel's application, appear only in this
     * panel and only once.
     */
    public List<Long> getUniquePropertyIdByMessagePanel(long messagePanelId)
    {
        Query q = getSession()
            .createSQLQuery(SQL_GET_UNIQUE_PROPERTIES_IN_MESSAGE_PANEL)
            .addSynchronizedEntityClass(SubscriptionDomainImpl.class)
            .setParameter("messagePanelId", messagePanelId);

        List<Number> queryResult = HibernateCastUtil.list(q);

        // The driver may return any Number subtype for the id column, so each value is converted
        // with longValue.
        return queryResult.stream().map(Number::longValue).collect(Collectors.toList());
    }

    /**
     * Unions the panels reached through scenario grants to the person and to the person's groups.
     * The group query needs a non-empty list, which getPermittedPanelsByApplication ensures before
     * calling this method.
     */
    private Set<Long> getActivePanelIdsWithAccessibleScenario(Person person)
    {
        Set<Long> panelIds = new LinkedHashSet<Long>();

        Query q = getSession().createQuery(HQL_GET_PERMITTED_SCENARIO_AND_PANEL_IDS_FOR_PERSON);
        q.setLong("pid", person.getId());
        panelIds.addAll(HibernateCastUtil.<Long>list(q));

        Query rolesQuery = getSession().createQuery(HQL_GET_PERMITTED_PANEL_AND_SCENARIO_IDS_FOR_ROLES);
        rolesQuery.setParameterList("roles", getRoleIds(person));
        panelIds.addAll(HibernateCastUtil.<Long>list(rolesQuery));
        return panelIds;
    }

    public SystemMessagePanel retrieveSystemMessagePanelByType(SystemMessageType systemMessageType)
    {
        Query query = getSession().createQuery(HQL_GET_SYSTEM_MESSAGE_BY_TYPE)
                .setParameter("systemMessageType", systemMessageType.toString());
        // Matches the stored type against the enum's toString() and returns the first panel found,
        // with null as the fallback.
        return HibernateCastUtil.iterateFirst(query, null);
    }

    public GlobalSystemMessagePanel retrieveGlobalSystemMessagePanelByType(GlobalSystemMessageType systemMessageType)
    {
        // Matches against the enum's name(). Fetch size and max results of 1 read at most one row.
        Query query = getSession().createQuery(HQL_GET_GLOBAL_SYSTEM_MESSAGE_BY_TYPE)
            .setParameter("stype", systemMessageType.name())
            .setFetchSize(1)
            .setMaxResults(1);
        return HibernateCastUtil.<GlobalSystemMessagePanel>listFirst(query, null);
    }


    @SuppressWarnings("unchecked")
    public List<GlobalSystemMessagePanel> retrieveGlobalSystemMessagePanels()
    {
        Query query = getSession().createQuery(HQL_GET_GLOBAL_SYSTEM_MESSAGE);
        return HibernateCastUtil.<GlobalSystemMessagePanel>list(query);
    }

    public void createOrUpdateConferenceSetting(MessagePanelConferenceSetting conferenceSetting)
    {
        // saveOrUpdate inserts a new setting or updates an existing one, depending on its state in
        // the session.
        getSession().saveOrUpdate(conferenceSetting);
    }

    public MessagePanelConferenceSetting retrieveConferenceSettingByMessagePanelId(long messagePanelId)
    {
        // At most one setting is read per panel, with null as the fallback when there is none.
        Query query = getSession().createQuery(GET_CONFERENCE_SETTING).setParameter("msgPanelId", messagePanelId)
                .setFetchSize(1).setMaxResults(1);
        return HibernateCastUtil.<MessagePanelConferenceSetting> listFirst(query, null);
    }

    public void deleteConferenceSettingByMessagePanelId(long messagePanelId)
    {
        // Reads the setting first, so a panel without one is left untouched.
        MessagePanelConferenceSetting conferenceSetting = retrieveConferenceSettingByMessagePanelId(messagePanelId);
        if (conferenceSetting != null)
        {
            getSession().delete(conferenceSetting);
        }
    }

    /**
     * Counts panels whose uuid is still null; pairs with addUuidToMessagePanels.
     */
    public int countMessagePanelsWithoutUuids() {
        Query query = getSession().createQuery(HQL_COUNT_PANELS_WITHOUT_UIDS);

        return ((Number) query.uniqueResult()).intValue();
    }

    /**
     * Gives up to batchSize panels that lack a UUID a freshly generated one and returns how many
     * were processed. Once those changes are persisted, the panels no longer match the
     * uuid-is-null query, so repeated calls move on to new panels.
     */
    public int addUuidToMessagePanels(int batchSize) {
        Query query = getSession().createQuery(HQL_GET_PANELS_WITHOUT_UIDS);

        if (batchSize > 0) {
            // A batchSize of zero or less sets no limit, so every panel without a UUID is loaded
            // in one call.
            query.setMaxResults(batchSize);
        }

        List<MessagePanel> panels = HibernateCastUtil.list(query);
        if(!panels.isEmpty()) {
            for (MessagePanel panel : panels) {
                panel.setUuid(UuidGeneratorHelper.uuid());
            }

            // The panels are saved together, and only when at least one was found.
            saveOrUpdateAll(panels);
        }

        return panels.size();
    }

    /**
     * Package-private. The panel must exist, because a missing row leaves uniqueResult null and
     * the cast and intValue would then throw.
     */
    int getGeneralFillCount(long messagePanelId)
    {
        int generalFillCount = 0;
        SQLQuery query = getSession().createSQLQuery(SQL_GET_GENERAL_FILLCOUNT_BY_MESSAGE_PANEL_ID);
        // Registering MESSAGE_PANEL as a query space lets Hibernate flush pending changes to that
        // table before this native read.
        query.addSynchronizedQuerySpace("MESSAGE_PANEL");
        query.setParameter("messagePanelId", messagePanelId);
        generalFillCount = ((Number)query.uniqueResult()).intValue();
        return generalFillCount;
    }

    public Organization getOrganizationByMessagePanelId(long messagePanelId)
    {
        Organization organization = null;
        Query q = getSession().createQuery(HQL_GET_ORG_BY_MESSAGE_PANEL_ID);
        q.setParameter("panelId", messagePanelId);
        // uniqueResult returns null when the panel has no matching application and organization.
        organization = (Organization) q.uniqueResult();
        return organization;
    }

    public List<String> getBuiltInResponseChoiceTexts(long messagePanelId) {
        Query query = getSession().createQuery(HQL_GET_BUILT_IN_RESPONSE_CHOICES)
            .setParameter("messagePanelId", messagePanelId)
            .setParameter("templateOrgId", Organization.TEMPLATE_ORG_ID);
        return HibernateCastUtil.<String>list(query);
    }
}
