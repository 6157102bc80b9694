/*
 * Decides whether a person may view or administer a panel by reading the panel's form permissions
 * from FormPermissionDAO, and lists or saves those permissions through the same DAO. Each
 * permission is either a role entry, matched against the ids of the person's administrative
 * groups, or a person entry, matched against the person's own id. hasViewMessagePanelPermissions
 * grants access to the COMPANY and SUPER roles without any lookup. hasScenarioAdminPermission also
 * requires the matching entry to carry the scenario-admin flag. isPanelAccessibleByPerson combines
 * both checks and then asks RebScenarioService about initiator permission.
 */
package com.mitebex.apex.services.messaging;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.hibernate.messaging.FormPermissionDAO;
import com.mitebex.apex.model.Person;
import com.quabelor.reb.client.panel.FormPermission;
import com.quabelor.reb.services.scenario.RebScenarioService;

import java.util.List;

public class FormPermissionServiceImpl implements FormPermissionService {

    private RebScenarioService rebScenarioService;
    private FormPermissionDAO formPermissionDAO;

    @Override
    public List<FormPermission> findFormPermissionsByPanelId(long panelId) {
        return formPermissionDAO.findFormPermissionsByPanelId(panelId);
    }

    @Override
    public void saveFormPermissions(long panelId, List<FormPermission> formPermissions) {
        formPermissionDAO.saveFormPermissions(panelId, formPermissions);
    }

    public void setRebScenarioService(RebScenarioService rebScenarioService) {
        this.rebScenarioService = rebScenarioService;
    }

    public void setFormPermissionDAO(FormPermissionDAO formPermissionDAO) {
        this.formPermissionDAO = formPermissionDAO;
    }

    @Override
    public boolean hasViewMessagePanelPermissions(Person person, long panelId) {
        // A null person is refused before any permission lookup happens.
        if (person == null) {
            return false;
        }
        // These two roles short-circuit, so the DAO is never queried for them.
        if (person.hasRole("COMPANY") || person.hasRole("SUPER")) {
            return true;
        } else {
            List<FormPermission> formPermissions = findFormPermissionsByPanelId(panelId);
            for (FormPermission formPermission : formPermissions) {
                // The first role entry whose role id equals any of the person's group ids returns
                // true. For example, a person in groups 3 and 7 passes a role entry with id 7 on
                // the second group.
                if (formPermission.isRole()) {
                    for (AdministrativeGroup adminGroup : person.getAdministrativeGroups()) {
                        if (formPermission.getRoleId().equals(adminGroup.getId())) {
                            return true;
                        }
                    }
                } else {
                    if (formPermission.getPersonId().equals(person.getId())) {
                        return true;
                    }
                }
            }
        }
        // Reached when the panel has no permissions or none of them matches the person.
        return false;
    }

    @Override
    public boolean hasScenarioAdminPermission(Person person, long panelId) {

        if (person == null) {
            return false;
        }

        List<FormPermission> formPermissions = findFormPermissionsByPanelId(panelId);
        for (FormPermission formPermission : formPermissions) {
            if (formPermission.isRole()) {
                for (AdministrativeGroup adminGroup : person.getAdministrativeGroups()) {
                    // Both the id match and the scenario-admin flag must hold on the same entry.
                    if (formPermission.getRoleId().equals(adminGroup.getId()) && formPermission.isScenarioAdmin()) {
                        return true;
                    }
                }
            } else {
                if (formPermission.getPersonId().equals(person.getId()) && formPermission.isScenarioAdmin()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isPanelAccessibleByPerson(Person person, long messagePanelId) {
        // Short-circuit order means the scenario service is consulted only after both local checks
        // return false.
        return hasViewMessagePanelPermissions(person, messagePanelId)
                || hasScenarioAdminPermission(person, messagePanelId)
                || rebScenarioService.hasScenarioInitiatorPermission(messagePanelId, person);
    }
}
