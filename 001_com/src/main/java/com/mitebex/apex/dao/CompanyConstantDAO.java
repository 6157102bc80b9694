/*
 * Declares lookup, save and delete operations for CompanyConstant records, found by id, by name
 * within an organization id, or by organization.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.CompanyConstant;
import com.mitebex.apex.model.location.Organization;

import java.util.List;

public interface CompanyConstantDAO {

	CompanyConstant getCompanyConstantById(long companyConstantId);

	/**
	 * The name lookup takes an organization id as well as the name.
	 */
	CompanyConstant getCompanyConstantByName(String name, long organizationId);
	
	List<CompanyConstant> getCompanyConstantsByOrg(Organization organization);

	void saveOrUpdate(CompanyConstant companyConstant);

	void delete(CompanyConstant companyConstant);
}
