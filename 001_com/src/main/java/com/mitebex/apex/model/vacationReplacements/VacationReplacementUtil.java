/*
 * Classifies vacation replacements: one with no replacement person is a vacancy, any other is not.
 */
package com.mitebex.apex.model.vacationReplacements;

public class VacationReplacementUtil {
	public static boolean isVacancy(VacationReplacement vacationReplacement) {
		return vacationReplacement.getReplacement() == null;
	}

	public static boolean isNotVacancy(VacationReplacement vacationReplacement) {
		return !isVacancy(vacationReplacement);
	}
}
