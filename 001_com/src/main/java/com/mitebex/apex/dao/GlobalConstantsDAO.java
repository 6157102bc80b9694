/*
 * Declares storage access for GlobalConstants records: lookup by numeric id or by name, listing
 * all of them, and saving or deleting one.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.location.GlobalConstants;

import java.util.List;

public interface GlobalConstantsDAO {    
    public GlobalConstants getGlobalConstantById(long id);
    public GlobalConstants getGlobalConstantByName(String name);
    public List<GlobalConstants> getGlobalConstants();
    public void saveOrUpdate(GlobalConstants globalConstant);
    public void delete(GlobalConstants globalConstant);
}
