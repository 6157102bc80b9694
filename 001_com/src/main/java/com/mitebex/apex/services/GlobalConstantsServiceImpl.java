/*
 * Reads global constants, which are the company constants of the organization with id 1, by
 * delegating to CompanyConstantService. A single lookup goes either by name through the loaded
 * organization or by ConstantKey through the id. The full set of constants is copied into a
 * Properties object.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.OrganizationDAO;
import com.mitebex.apex.model.CompanyConstant;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.GlobalConstantsService;

import java.util.List;
import java.util.Properties;

/**
 * Implementation class for <code>GlobalConstantsService</code>.
 * Global constants are the constants of the organization with id 1.
 */
public class GlobalConstantsServiceImpl implements GlobalConstantsService {
  private OrganizationDAO organizationDAO;
  private CompanyConstantService companyConstantService;


  /**
   * Sets the organization DAO.
   *
   * @param organizationDAO <code>OrganizationDAO</code>
   */
  public void setOrganizationDAO(OrganizationDAO organizationDAO) {
    this.organizationDAO = organizationDAO;
  }

  public void setCompanyConstantService(CompanyConstantService companyConstantService) {
    this.companyConstantService = companyConstantService;
  }

  private Organization getOrgById(long orgId) {
    return organizationDAO.getOrganizationById(orgId);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getGlobalConstantValue(String name) {
    // Loads organization 1 on every call and asks the company constant service for the named
    // value.
    return companyConstantService.getConstantValue(getOrgById(1L), name);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String getConstantValue(ConstantKey key) {
    // Uses the id directly, so no organization is loaded here.
    return companyConstantService.getConstantValue(1L, key);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public Properties getGlobalConstantsAsProperties() {
    Properties properties = new Properties();

    List<CompanyConstant> constants =
        companyConstantService.getCompanyConstantsByOrg(getOrgById(1L));

    // Properties.put rejects a null name or value with a NullPointerException, and a repeated name
    // keeps the last value seen.
    for (CompanyConstant constant : constants) {
      properties.put(constant.getName(), constant.getValue());
    }

    return properties;
  }
}
