package com.mitebex.apex.datasynchronizer.processor.field;

import com.mitebex.apex.datasynchronizer.services.DataSyncGroupServiceImpl;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.time.CoverageTimeframe;
import com.mitebex.apex.model.time.Group;

import java.util.Collection;

/**
 *   Synchronizes the 24x7 coverage setting of a team sub-target.
 */
public class Enterprise24x7CoverageFieldSynchronizerImpl
				extends EnterpriseFieldSynchronizerImpl {
	
	private final static String YES_STRING = "Y";
	private final static String NO_STRING = "N";
	
	private DataSyncGroupServiceImpl groupService;

	/**
	 * "Y" means the team has no schedules at all, which is read as 24x7 coverage; any schedule
	 * yields "N".
	 */
	@Override
	public String getModelPropertyValue()
	{
		Team team = (Team)getModelObject();		
		Collection<CoverageTimeframe> schedulesByTeam = groupService.getSchedulesByTeam( team );
		
		if ( schedulesByTeam.isEmpty() )
		{
			return Enterprise24x7CoverageFieldSynchronizerImpl.YES_STRING;
		}
		
		return Enterprise24x7CoverageFieldSynchronizerImpl.NO_STRING;
	}
	
	@Override
	public void setModelPropertyValue(String value_p) {
		// The mapper must return a non-null Boolean, or unboxing throws a NullPointerException.
		final Boolean is247 = (Boolean) getModelTypeMapper().toModelObject( value_p );
		if ( is247 )
		{
			// Now see if they need one, if they do already, nothing to do.
			Team team = (Team)getModelObject();
			Group group = team.getOwner();
			// Uses the owning group's schedules here, unlike the getter, which asks the group
			// service.
			Collection<CoverageTimeframe> schedulesByTeam = group.getSchedulesByTeam( team );
			
			// If no scheds, then create the standard 24x7 for this team.
			if ( schedulesByTeam.isEmpty() )
			{
				final CoverageTimeframe schedule = groupService.setTwentyFourSevenSchedule( group );
				schedule.setWorkerTeam( team );
				
				try {
					// Make a good 'formatted' name like other synchs have.
					final String desiredName = team.getSubTargetName() + '-' + schedule.getName();
					schedule.setName( desiredName );
					// But then just in case it isn't unique, update it.
					groupService.updateExistingCoverageNames( team.getOwner().getId(), desiredName );
				}	catch (AlarmPointInvalidArgumentException aiax) {
					throw new AlarmPointInvalidArgumentException( aiax.getRawMessage( ) + ", Coverage Name: " 
						+ team.getSubTargetName() + '-' + schedule.getName() );
				}	
			}
		}
		// Else they already have the 24x7 turned off, nothing to do.
	}
	
	public void setGroupService( DataSyncGroupServiceImpl groupService_p ) {
		this.groupService = groupService_p;
	}
}
