/*
 * Vacation replacement whose type is fixed to GLOBAL, with all of its data and ordering inherited
 * from VacationReplacementImpl. setType accepts only GLOBAL, as a no-op, and throws for any other
 * value, null included.
 */
package com.mitebex.apex.model.vacationReplacements;

import com.mitebex.apex.exceptions.AlarmPointBadStateArgumentException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.VacationReplacementCategory;

public class GlobalVacationReplacementImpl extends VacationReplacementImpl implements GlobalVacationReplacement
{

	private static final long serialVersionUID = 1L;

	@Override
	public VacationReplacementCategory getType(){
		return VacationReplacementCategory.GLOBAL;
	}

	@Override
	public void setType(VacationReplacementCategory category){
		if (category != VacationReplacementCategory.GLOBAL){
			throw new AlarmPointBadStateArgumentException(logString(LogMessages.INVALID_NGLO_VACR));
		}
	}

}
