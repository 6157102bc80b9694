/*
 * Declares storage for vacation replacements: saving, updating and deleting them, listing the
 * global and coverage kinds separately, finding one by target name, organization-scoped external
 * key, numeric id or UUID, and checking whether a vacationer is in a group.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;

import java.util.Collection;
import java.util.UUID;

public interface ReplacementDAO {

    void saveOrUpdateVacationReplacement(VacationReplacement rep);

    void deleteVacationReplacement(VacationReplacement rep);

    Collection<GlobalVacationReplacement> getAllGlobalVacationReplacements();

    Collection<CoverageVacationReplacement> getAllCoverageVacationReplacements();

    /**
     * Returns only the replacement ids for one organization, not the replacement entities.
     */
    Collection<Long> getAllReplacementIDsInOrg(long organizationID);

    /**
     * Deletion also works from a target name or UUID, so the caller does not need to pass the
     * entity.
     */
    void deleteVacationReplacement(String targetName);

    void deleteVacationReplacementByUuid(UUID uuid);

    VacationReplacement getVacationReplacementByName(String targetName);

    VacationReplacement getVacationReplacementByExternalKey(long orgId, String externalKey);

    VacationReplacement getVacationReplacementsById(long id);

    VacationReplacement getVacationReplacementsByUuid(UUID id);

    /**
     *
     * @param personId vacationer-id
     * @return true if person is vacationing in the group
     */
    boolean isVacationerInGroup(long personId, long groupId);
}
