/*
 * Declares operations on vacation replacements. It saves and deletes them, lists the global and
 * coverage kinds separately, and finds single replacements by id, uuid, or organization plus
 * external key.
 */
package com.mitebex.apex.services.view;

import com.mitebex.apex.model.vacationReplacements.CoverageVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.GlobalVacationReplacement;
import com.mitebex.apex.model.vacationReplacements.VacationReplacement;

import java.util.Collection;

public interface ReplacementService {

	public void saveOrUpdateVacationReplacement(VacationReplacement newReplacement);

	/**
	 * Deletion comes in three forms: by the VacationReplacement object, by a target name String,
	 * or by a uuid String through its own method name.
	 */
	public void deleteVacationReplacement(VacationReplacement oldReplacement);

	public Collection<GlobalVacationReplacement> getAllGlobalVacationReplacements();

	public Collection<CoverageVacationReplacement> getAllCoverageVacationReplacements();

	public Collection<Long> getAllReplacementIDsInOrg(long orgId);

	public void deleteVacationReplacement(final String targetName);

	public void deleteVacationReplacementByUuid(final String uuid);

	/**
	 * The next name is built from an organization abbreviation, a prefix and a suffix, all passed
	 * as Strings.
	 */
	public String getNextVacationReplacementName(String orgAbbr, String prefix,
			String suffix);

	public VacationReplacement getVacationReplacmentsById(long replacementId);

	public VacationReplacement getVacationReplacementsByUuid(String uuid);

	public VacationReplacement getVacationReplacementByExternalKey(long orgId,
			String externalKey);

	/**
	 * Takes primitive long ids for both the person and the group, so neither can be null.
	 */
	public boolean isVacationerInGroup(long personID, long groupID);

}
