/*
 * Vacation replacement that can also be ordered against any other vacation replacement.
 */
package com.mitebex.apex.model.vacationReplacements;

public interface GlobalVacationReplacement extends VacationReplacement, Comparable<VacationReplacement>
{

}
