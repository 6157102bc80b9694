/*
 * Declares the dashboard operations callers use. These cover owner and favorite lookups, searches
 * over own and shared dashboards, validated save and rename, deletion, permissions, access dates,
 * favorite flags, ownership transfer and fetching a template dashboard for an organization.
 */
package com.quabelor.reb.services.dashboard;

import com.mitebex.apex.model.Person;
import com.quabelor.reb.client.reporting.BufferedResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.server.dashboard.Dashboard;
import com.quabelor.reb.server.dashboard.DashboardPermission;
import com.quabelor.reb.server.dashboard.DashboardUsage;

import java.util.List;
import java.util.Set;

public interface DashboardService
{

    public List<Dashboard> getAllDashboardsByOwnerId(long id);

    public List<Dashboard> getFavoriteDashboards(Person person);

    /**
     * The implementation passes these on to the DAO with searchTerm and column swapped into the
     * DAO's parameter order.
     */
    public BufferedResults<DashboardUsage> findDashboards(long userId, String searchTerm, String column, int startIndex, int bufferSize,
                                                          boolean isAscending);

    public BufferedResults<DashboardUsage> findSharedDashboards(Person user, String searchTerm, String column, int startIndex,
                                                                int bufferSize, boolean isAscending);

    boolean isDashboardShared(GwtFriendlyUuid dashboardUuid);

    /**
     * In the implementation, name, description and name uniqueness are checked first. Any error
     * throws a ValidationException carrying all results, and nothing is saved.
     */
    public void save(Dashboard dashboard, long userId) throws ValidationException;

    public void delete(GwtFriendlyUuid dashboardUuid);

    /**
     * Called by DashboardServerSideValidator once the basic name check passes; false makes
     * validation report the name as already in use.
     */
    public boolean isDashboardNameUnique(Dashboard dashboard);

    public Dashboard getDashboardByUuidAndPerson(GwtFriendlyUuid dashboardUuid, Person person);

    public Dashboard getFirstDashboardByOwnerId(long ownerId);

    List<DashboardPermission> findPermissionByDashboardId(final GwtFriendlyUuid dashboardId);

    public void saveDashboardPermissions(GwtFriendlyUuid dashboardUuid, Set<DashboardPermission> permissions);

    public void updateLastAccessDate(GwtFriendlyUuid dashboardId, long userId);

    void changeOwnerForDashboards(List<Dashboard> dashboards, Long personId, String previousOwnerName);

    void updateFavoriteFlag(GwtFriendlyUuid dashboardUuid, long userId, boolean favorite);

    /**
     * The new values are validated as a dashboard with this owner and uuid before anything is
     * updated; any error throws ValidationException.
     */
    void updateDashboardNameAndDescription(String newName, String newDescription, GwtFriendlyUuid dashboardUuid,
                                           long ownerId) throws ValidationException;

    /**
     * Returns null when no template is found; otherwise its form-link and events widgets have been
     * adjusted for orgId.
     */
    Dashboard getTemplateDashboard(long orgId);
}
