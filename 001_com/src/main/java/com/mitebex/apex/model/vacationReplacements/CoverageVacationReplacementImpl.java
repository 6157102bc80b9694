/*
 * Vacation replacement whose type is fixed to COVERAGE and which adds a coverage Group on top of
 * the shared fields in VacationReplacementImpl. It can be built empty or seeded from a global
 * replacement. getType is constant, so setType only validates its argument and never changes
 * anything.
 */
package com.mitebex.apex.model.vacationReplacements;

import com.mitebex.apex.exceptions.AlarmPointBadStateArgumentException;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.apex.model.VacationReplacementCategory;
import com.mitebex.apex.model.time.Group;

public class CoverageVacationReplacementImpl extends VacationReplacementImpl implements CoverageVacationReplacement
{

    private static final long serialVersionUID = 1L;

    /**
     * Private, coverage-object for this vacation replacement
     */
    private Group coverage;

    /**
     * Default constructor
     */
    public CoverageVacationReplacementImpl(){
        super();
    }

    /**
     * Constructs a CoverageVacationReplacementImpl from a GlobalVacationReplacement, copying its
     * name, replacement and replacement period.
     * 
     * @param globalVacationReplacement
     */
    public CoverageVacationReplacementImpl(GlobalVacationReplacement globalVacationReplacement){
        // Copies only name, replacement and period; vacationer and coverage stay unset.
        // setReplacementPeriod stores the given DateRange object itself, so both replacements
        // share one period instance and a change made through either is seen by both. setName
        // ignores a null name.
        super();
        setName(globalVacationReplacement.getName());
        setReplacement(globalVacationReplacement.getReplacement());
        setReplacementPeriod(globalVacationReplacement.getReplacementPeriod());
    }

    @Override
    public Group getCoverage(){
        return coverage;
    }

    @Override
    public void setCoverage(Group coverage){
        this.coverage = coverage;
    }

    @Override
    public VacationReplacementCategory getType(){
        return VacationReplacementCategory.COVERAGE;
    }

    @Override
    public void setType(VacationReplacementCategory category){
        // Passing COVERAGE does nothing; any other value, null included, throws.
        if (category != VacationReplacementCategory.COVERAGE){
            throw new AlarmPointBadStateArgumentException(logString(LogMessages.INVALID_NCOV_VACR));
        }
    }

    @Override
    public String toString(){

        StringBuilder sb = new StringBuilder();
        // coverage must be set before toString is called, because it is dereferenced here.
        sb.append(coverage.toString()).append("\n");
        sb.append(super.toString());
        return sb.toString();

    }

}
