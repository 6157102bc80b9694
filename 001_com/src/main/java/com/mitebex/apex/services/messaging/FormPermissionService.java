package com.mitebex.apex.services.messaging;

import com.mitebex.apex.model.Person;
import com.quabelor.reb.client.panel.FormPermission;

import java.util.List;

/**
 * Lets callers read and save the form permissions of a panel, and check whether a person may view,
 * administer or use it.
 */
public interface FormPermissionService {

    /**
     * Returns the permissions stored for the panel.
     */
    List<FormPermission> findFormPermissionsByPanelId(long panelId);

    /**
     * Saves the given permissions for the panel.
     */
    void saveFormPermissions(long panelId, List<FormPermission> formPermissions);

    /**
     * Return true if matching existing view panels permissions.
     *
     * @param person the person we need to verify
     * @param panelId the panelId of view panel we need to verify that this person has view access.
     * @return true if this person has permissions, false if not.
     */
    boolean hasViewMessagePanelPermissions(Person person, long panelId);

    /**
     * Returns true if a scenario admin permission exists for the person on the panel
     *
     * @param person the person for which to check permission
     * @param panelId the ID of the panel
     * @return true if the permission exists
     */
    boolean hasScenarioAdminPermission(Person person, long panelId);

    /**
     * check if the panel is able to get accessed by a person.
     * @param sender the person we need to verify
     * @param panelId the panelId of view panel we need to verify that this person has view access.
     * @return whether the panel can be accessed.
     */
    boolean isPanelAccessibleByPerson(Person sender, long panelId);
}
