/*
 * Manages named constants that belong to an organization through a CompanyConstantDAO, and falls
 * back to a GlobalConstantsDAO when a value is read by name. Most methods pass straight through to
 * the company DAO. getConstantValue is the one place that uses both DAOs: it checks the
 * organization's constant first and the global one only when none exists. Both DAOs are set
 * through setters and must be set before use.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.CompanyConstantDAO;
import com.mitebex.apex.dao.GlobalConstantsDAO;
import com.mitebex.apex.model.CompanyConstant;
import com.mitebex.apex.model.CompanyConstantImpl;
import com.mitebex.apex.model.location.GlobalConstants;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;

import java.util.List;

public class CompanyConstantServiceImpl extends AlarmPointObject implements CompanyConstantService {

    private CompanyConstantDAO companyConstantDAO;
    /**
     * Consulted only by getConstantValue, after the company lookup finds nothing.
     */
    private GlobalConstantsDAO globalConstantDAO;

    /**
     * @see com.mitebex.apex.services.view.CompanyConstantService#createCompanyConstant()
     */
    public CompanyConstant createCompanyConstant() {
        // The new constant is not persisted; callers fill it in and pass it to
        // saveOrUpdateCompanyConstant.
        CompanyConstant companyConstant = new CompanyConstantImpl();
        return companyConstant;
    }

    /**
     * @see com.mitebex.apex.services.view.CompanyConstantService#getCompanyConstantById(long)
     */
    public CompanyConstant getCompanyConstantById(long companyConstantId){
        CompanyConstant companyConstant = getCompanyConstantDAO().getCompanyConstantById(companyConstantId);
        return companyConstant;
    }

    /**
     * @see com.mitebex.apex.services.view.CompanyConstantService#getCompanyConstant(String, long)
     */
    public CompanyConstant getCompanyConstant(String constantName, long orgId) {
        // The lookup is keyed by both the name and the organization id; getConstantValue treats a
        // null result as not found.
        CompanyConstant companyConstant = getCompanyConstantDAO().getCompanyConstantByName(constantName, orgId);
        return companyConstant;
    }

    /**
     * @see com.mitebex.apex.services.view.CompanyConstantService#getCompanyConstantsByOrg(Organization)
     */
    public List<CompanyConstant> getCompanyConstantsByOrg(Organization organization) {
        return getCompanyConstantDAO().getCompanyConstantsByOrg(organization);
    }

    /**
     * @see CompanyConstantService#saveOrUpdateCompanyConstant(CompanyConstant)
     */
    public void saveOrUpdateCompanyConstant(CompanyConstant companyConstant) {
        getCompanyConstantDAO().saveOrUpdate(companyConstant);
    }

    /**
     * @see CompanyConstantService#removeCompanyConstant(CompanyConstant)
     */
    public void removeCompanyConstant(CompanyConstant companyConstant) {
        getCompanyConstantDAO().delete(companyConstant);
    }

    /*
     * (non-Javadoc)
     * @see
     * com.mitebex.apex.services.view.CompanyConstantService#getConstantValue(com.mitebex.apex.model.location.Organization,
     * java.lang.String)
     */
    public String getConstantValue(Organization organization, String constantName){
        // organization must not be null, because its id is read before any lookup.
        CompanyConstant companyConstant = getCompanyConstantDAO().getCompanyConstantByName(constantName, organization.getId());
        // A company constant takes precedence over a global one with the same name: an
        // organization value of 5 and a global value of 10 yields 5. A matching company constant
        // whose value is null also returns null and never reaches the global lookup.
        if( companyConstant != null ){
            return companyConstant.getValue();
        }
        GlobalConstants globalconstant = getGlobalConstantDAO().getGlobalConstantByName(constantName);
        // Returns null when neither the organization nor the global constants have this name.
        return globalconstant == null ? null : globalconstant.getValue();
    }
    
    private CompanyConstantDAO getCompanyConstantDAO() {
        return companyConstantDAO;
    }

    public void setCompanyConstantDAO(CompanyConstantDAO companyConstantDAO) {
        this.companyConstantDAO = companyConstantDAO;
    }

    /**
     * @return the globalConstantDAO
     */
    private GlobalConstantsDAO getGlobalConstantDAO() {
        return globalConstantDAO;
    }

    /**
     * @param globalConstantDAO
     *            the globalConstantDAO to set
     */
    public void setGlobalConstantDAO(GlobalConstantsDAO globalConstantDAO) {
        this.globalConstantDAO = globalConstantDAO;
    }

}
