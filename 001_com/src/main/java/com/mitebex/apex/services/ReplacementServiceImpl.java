/*
 * Forwards saves, deletes and lookups of vacation replacements to a ReplacementDAO, converting
 * UUID strings with UUID.fromString on the way. Its one piece of its own logic builds replacement
 * names from a date range and a coverage name, capped at 100 characters and ending in an
 * underscore plus a fresh key from the JDBC DAO's newPrimaryKey. Both DAOs are injected through
 * setters and must be set before use.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.ReplacementDAO;
import com.mitebex.apex.dao.jdbc.SpringJDBCDAOImpl;
import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;
import com.mitebex.apex.services.view.ReplacementService;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.UUID;

public class ReplacementServiceImpl implements ReplacementService
{

    
    /**
     * Limit on the total length of a generated name, unique suffix included.
     */
    private static final int MAX_VACATION_RPL_NAME          = 100;

    
    
    private ReplacementDAO replacementDao;
    
    private SpringJDBCDAOImpl springJDBCDAO;

    public void saveOrUpdateVacationReplacement(VacationReplacement vacationRepl)
    {
        getReplacementDao().saveOrUpdateVacationReplacement(vacationRepl);
    }

    public void deleteVacationReplacement(VacationReplacement vacationRepl)
    {
      getReplacementDao().deleteVacationReplacement(vacationRepl);
    }

    public Collection<GlobalVacationReplacement> getAllGlobalVacationReplacements()
    {

        return getReplacementDao().getAllGlobalVacationReplacements();
    }

    public Collection<CoverageVacationReplacement> getAllCoverageVacationReplacements()
    {
       return getReplacementDao().getAllCoverageVacationReplacements();
    }

    public void deleteVacationReplacement(String input_id)
    {
         getReplacementDao().deleteVacationReplacement(input_id);       
    }
    
    public void deleteVacationReplacementByUuid(String uuid)
    {
        // UUID.fromString throws IllegalArgumentException for a string that is not a valid UUID,
        // before the DAO is reached.
        getReplacementDao().deleteVacationReplacementByUuid(UUID.fromString(uuid));
    }
    
    public VacationReplacement getVacationReplacementByExternalKey(long orgId, String externalKey)
    {
        return replacementDao.getVacationReplacementByExternalKey(orgId, externalKey);
    }
    
    public ReplacementDAO getReplacementDao()
    {
        return replacementDao;
    }

    public void setReplacementDao(ReplacementDAO replacementDao)
    {
        this.replacementDao = replacementDao;
    }

    public SpringJDBCDAOImpl getSpringJDBCDAO()
    {
        return springJDBCDAO;
    }

    public void setSpringJDBCDAO(SpringJDBCDAOImpl springJDBCDAO)
    {
        this.springJDBCDAO = springJDBCDAO;
    }

    public Collection<Long> getAllReplacementIDsInOrg(long orgId)
    {
        return replacementDao.getAllReplacementIDsInOrg(orgId);
    }

    
    public String getNextVacationReplacementName(String startDate, String endDate, String coverageName)
    {
        return getUniqueVacationReplacementName(startDate, endDate, coverageName);
    }

    /**
     * Joins startDate, then ':' and endDate, then a space and coverageName, skipping either of the
     * last two when StringUtility counts it empty; a null startDate throws from the StringBuffer
     * constructor.
     */
    private String getUniqueVacationReplacementName(String startDate, String endDate, String coverageName)
    {
        StringBuffer buffer = new StringBuffer(startDate);
        if (!StringUtility.isEmptyString(endDate))
        {
            buffer.append(":"); //$NON-NLS-1$
            buffer.append(endDate);
        }
        if (!StringUtility.isEmptyString(coverageName))
        {
            buffer.append(" "); //$NON-NLS-1$
            buffer.append(coverageName);
        }
        String uniqueId = getUniqueId();
        // If prefix plus suffix is too long, the prefix is cut so the total is exactly 100: a
        // 112-character prefix and a 6-character suffix give 118, offset 94, and delete(94, 118)
        // clips to the buffer end, leaving 94 characters plus 6. A long's suffix is at most 21
        // characters, so offset is never below 79.
        int length = buffer.length() + uniqueId.length();
        if (length > MAX_VACATION_RPL_NAME)
        {
            int offset = MAX_VACATION_RPL_NAME - uniqueId.length();
            buffer.delete(offset, length);

        }
        buffer.append(uniqueId);
        return (buffer.toString());
    }

    public String getUniqueId()
    {
        // Each call makes a fresh newPrimaryKey call on the JDBC DAO, which must be set first.
        return "_" + Long.toString(getSpringJDBCDAO().newPrimaryKey());
    }

    public VacationReplacement getVacationReplacmentsById(long replacmentId)
    {
        return getReplacementDao().getVacationReplacementsById(replacmentId);
    }
    
    public VacationReplacement getVacationReplacementsByUuid(String replacementUuid)
    {
        return getReplacementDao().getVacationReplacementsByUuid(UUID.fromString(replacementUuid));
    }

    public boolean isVacationerInGroup(long vacationerId, long groupId)
    {
         return replacementDao.isVacationerInGroup(vacationerId, groupId);
    }

}
