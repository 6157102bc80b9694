/*
 * Dashboard service that mostly forwards calls to a DashboardDAO, adding validation before writes
 * and preparation of a template dashboard. save and updateDashboardNameAndDescription wrap this
 * service in a DashboardServerSideValidator, whose uniqueness check calls back into
 * isDashboardNameUnique and so into the same DAO. A failing result is thrown as
 * ValidationException before any DAO write. getTemplateDashboard finds the template owner through
 * the organization and person services and picks that owner's dashboard with the template name. It
 * then remaps or clears widget references so they fit the target organization. The DAO and the
 * organization, panel and application services must be set through their setters before use; the
 * person service starts with a default.
 */
package com.quabelor.reb.services.dashboard;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.PersonServiceImpl;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.quabelor.reb.client.application.Application;
import com.quabelor.reb.client.dashboard.DashboardWidgetType;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.server.dashboard.Dashboard;
import com.quabelor.reb.server.dashboard.DashboardPermission;
import com.quabelor.reb.server.dashboard.DashboardUsage;
import com.quabelor.reb.server.dashboard.DashboardWidget;
import com.quabelor.reb.server.dashboard.EventsWidget;
import com.quabelor.reb.server.dashboard.FormLinkWidget;
import com.quabelor.reb.services.application.ApplicationService;
import com.quabelor.reb.services.panel.MessagePanelService;

import java.util.List;
import java.util.Set;

public class DashboardServiceImpl implements DashboardService
{

    /**
     * Target name looked up in the company template organization to find the person owning the
     * template dashboard.
     */
    private static final String TEMPLATE_USER = "admin";

    /**
     * Exact, case-sensitive name an owner's dashboard must have to be picked as the template.
     */
    private static final String TEMPLATE_DASHBOARD_NAME = "template";

    private DashboardDAO dashboardDAO;

    private OrganizationService organizationService;

    private MessagePanelService messagePanelService;

    private ApplicationService applicationService;

    /**
     * Created here as a default so person lookups work without injection; setPersonService
     * replaces it.
     */
    private PersonService personService = new PersonServiceImpl();

    @Override
    public List<Dashboard> getAllDashboardsByOwnerId(long id)
    {

        return dashboardDAO.getAllDashboardsByOwnerId(id);
    }

    @Override
    public List<Dashboard> getFavoriteDashboards(Person person)
    {
        return dashboardDAO.getFavoriteDashboards(person);
    }

    @Override
    public void save(Dashboard dashboard, long userId) throws ValidationException
    {
        // A fresh validator per call wraps this service, so its uniqueness check reaches the same
        // DAO through isDashboardNameUnique.
        DashboardServerSideValidator validator = new DashboardServerSideValidator(this);
        ValidationResults results = validator.validateDashboard(dashboard);

        // Any error (name format, uniqueness or description) stops the save before the DAO is
        // reached, and the caller gets the full results on the exception.
        if (results.hasErrors())
        {
            ValidationException ex = new ValidationException();
            ex.setValidationResults(results);
            throw ex;
        }

        dashboardDAO.save(dashboard, userId);
    }

    @Override
    public BufferedResults<DashboardUsage> findDashboards(long userId, String searchTerm, String column, int startIndex,
            int bufferSize, boolean isAscending)
    {
        // The DAO takes column before searchTerm, the reverse of this method's parameters, so the
        // two are swapped on the way through.
        return dashboardDAO.findDashboards(userId, column, searchTerm, startIndex, bufferSize, isAscending);
    }

    @Override
    public BufferedResults<DashboardUsage> findSharedDashboards(Person user, String searchTerm, String column, int startIndex,
            int bufferSize, boolean isAscending)
    {
        // Same searchTerm and column swap as in findDashboards.
        return dashboardDAO.findSharedDashboards(user, column, searchTerm, startIndex, bufferSize, isAscending);
    }

    @Override
    public boolean isDashboardShared(GwtFriendlyUuid dashboardUuid)
    {
        return dashboardDAO.isDashboardShared(dashboardUuid);
    }

    @Override
    public void delete(GwtFriendlyUuid dashboardUuid)
    {
        dashboardDAO.delete(dashboardUuid);
    }

    @Override
    public boolean isDashboardNameUnique(Dashboard dashboard)
    {
        return dashboardDAO.isDashboardNameUnique(dashboard);
    }

    @Override
    public Dashboard getDashboardByUuidAndPerson(GwtFriendlyUuid dashboardUuid, Person person)
    {
        return dashboardDAO.getDashboardByUuidAndPerson(dashboardUuid, person);
    }

    @Override
    public Dashboard getFirstDashboardByOwnerId(long ownerId)
    {
        return dashboardDAO.getFirstDashboardByOwnerId(ownerId);
    }

    @Override
    public List<DashboardPermission> findPermissionByDashboardId(final GwtFriendlyUuid dashboardId)
    {
        return dashboardDAO.findPermissionByDashboardId(dashboardId);
    }

    @Override
    public void saveDashboardPermissions(GwtFriendlyUuid dashboardId, Set<DashboardPermission> dashboardPermissions)
    {
        dashboardDAO.saveDashboardPermission(dashboardId, dashboardPermissions);
    }

    @Override
    public void updateLastAccessDate(GwtFriendlyUuid dashboardId, long userId)
    {
        dashboardDAO.updateLastAccessDate(dashboardId, userId);
    }

    @Override
    public void changeOwnerForDashboards(final List<Dashboard> dashboards, final Long personId, final String previousOwnerName)
    {
        dashboardDAO.changeOwnerForDashboards(dashboards, personId, previousOwnerName);
    }

    @Override
    public void updateFavoriteFlag(GwtFriendlyUuid dashboardId, long userId, boolean favorite)
    {
        dashboardDAO.setFavorite(dashboardId, userId, favorite);
    }

    @Override
    public void updateDashboardNameAndDescription(String newName,
                                                  String newDescription, GwtFriendlyUuid dashboardUuid, long ownerId) throws ValidationException
    {
        DashboardServerSideValidator validator = new DashboardServerSideValidator(this);

        // A throwaway Dashboard carries only the new values plus owner and uuid, just enough for
        // the name, description and uniqueness checks; it is never saved itself.
        Dashboard dashboard = new Dashboard();
        dashboard.setName(newName);
        dashboard.setDescription(newDescription);
        dashboard.setOwnerId(ownerId);
        dashboard.setUuid(dashboardUuid);


        ValidationResults results = validator.validateDashboard(dashboard);

        if (results.hasErrors())
        {
            ValidationException ex = new ValidationException();
            ex.setValidationResults(results);
            throw ex;
        }

        // The DAO update is keyed by uuid alone; ownerId served only the validation above.
        dashboardDAO.updateDashboardNameAndDescription(newName, newDescription, dashboardUuid);
    }

    public DashboardDAO getDashboardDAO()
    {
        return dashboardDAO;
    }

    public void setDashboardDAO(DashboardDAO dashboardDAO)
    {
        this.dashboardDAO = dashboardDAO;
    }

    /**
     * Returns null when there is no company template, no template owner or no dashboard with the
     * template name. Otherwise the chosen dashboard's widgets are changed in place before it is
     * returned. For example, an owner with dashboards "Sales" and "template" yields "template".
     */
    @Override
    public Dashboard getTemplateDashboard(long orgId)
    {

        Dashboard dashboard = null;
        Long ownerId = getTemplateOwnerId();
        if (ownerId != null)
        {
            List<Dashboard> dashboards = getAllDashboardsByOwnerId(ownerId);
            // The loop stops at the first exact name match, so if several dashboards share the
            // template name, the DAO's list order decides which one is used.
            for (Dashboard d : dashboards)
            {
                if (d.getName().equals(TEMPLATE_DASHBOARD_NAME))
                {
                    dashboard = d;
                    break;
                }
            }
            if (dashboard != null)
            {
                // The widget type is compared before each cast: only FORM_LINK widgets are cast to
                // FormLinkWidget, only EVENTS widgets to EventsWidget and have their saved search
                // cleared, and other types pass unchanged.
                for (DashboardWidget widget : (dashboard.getDashboardWidgets()))
                {
                    if (widget.getWidgetType().equals(DashboardWidgetType.FORM_LINK))
                    {
                        updateFormId((FormLinkWidget) widget, orgId);
                    }
                    else if (widget.getWidgetType().equals(DashboardWidgetType.EVENTS))
                    {
                        ((EventsWidget) widget).setSavedSearchId(null);
                    }
                }
            }
            return dashboard;
        }
        return dashboard;
    }

    /**
     * Returns null when there is no company template organization or no person with the template
     * target name in it, which makes getTemplateDashboard return null.
     */
    private Long getTemplateOwnerId()
    {

        Organization companyTemplate = organizationService.getCompanyTemplate();
        Person templateOwner = null;
        if (companyTemplate != null)
        {
            templateOwner = personService.getPersonByTargetName(companyTemplate, TEMPLATE_USER);
        }
        if (templateOwner != null)
        {
            return templateOwner.getId();
        }
        return null;
    }

    /**
     * Moves a form link from the template's organization to orgId by name. It reads the linked
     * panel's name and its application's name, finds an application of that name in orgId and then
     * a panel of that name in it, and stores that panel's id.
     */
    private void updateFormId(FormLinkWidget widget, long orgId)
    {

        // A widget without a form id is left as it is.
        if (widget.getFormId() != null)
        {
            String messagePanelName = messagePanelService.getMessagePanelNameById(widget.getFormId());
            String applicationName = messagePanelService.retrieveApplicationName(widget.getFormId());
            // With an empty application name the widget keeps its original form id; only a missing
            // application or panel in orgId clears it.
            if (!applicationName.isEmpty())
            {
                Application application = applicationService.retrieveApplicationByName(applicationName, orgId);
                if (application != null)
                {
                    MessagePanel messagePanel = messagePanelService.retrieveMessagePanelByName(messagePanelName, application.getId());
                    if (messagePanel != null)
                    {
                        widget.setFormId(messagePanel.getId());
                    }
                    else
                    {
                        // The application exists in orgId but has no panel with this name, so the
                        // link is cleared rather than left pointing at the template's form.
                        widget.setFormId(null);
                    }
                }
                else
                {
                    // No application with this name exists in orgId, so the link is cleared.
                    widget.setFormId(null);
                }
            }
        }
    }

    public OrganizationService getOrganizationService()
    {
        return organizationService;
    }

    public void setOrganizationService(OrganizationService organizationService)
    {
        this.organizationService = organizationService;
    }

    public MessagePanelService getMessagePanelService()
    {
        return messagePanelService;
    }

    public void setMessagePanelService(MessagePanelService messagePanelService)
    {
        this.messagePanelService = messagePanelService;
    }

    public ApplicationService getApplicationService()
    {
        return applicationService;
    }

    public void setApplicationService(ApplicationService applicationService)
    {
        this.applicationService = applicationService;
    }

    public PersonService getPersonService()
    {
        return personService;
    }

    public void setPersonService(PersonService personService)
    {
        this.personService = personService;
    }

}
