/*
 * Resolves device names for one organization fixed at construction, delegating each lookup to
 * OrganizationDAO.
 */
package com.mitebex.apex.services.userimport;

import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.model.devices.OrgDeviceName;
import com.mitebex.apex.model.location.Organization;

class ImportDeviceDAOImpl implements ImportDeviceDAO {
    private OrganizationDAO dao;
    private Organization org;

    ImportDeviceDAOImpl(Organization org, OrganizationDAO dao) {
        this.dao = dao;
        this.org = org;
    }

    @Override
    public OrgDeviceName getOrgDeviceNameByName(String deviceName) {
        // Every lookup uses the organization bound in the constructor.
        return dao.getOrgDeviceNameByName(org, deviceName);
    }
}
