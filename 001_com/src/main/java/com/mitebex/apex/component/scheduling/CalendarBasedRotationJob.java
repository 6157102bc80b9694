/*
 * A Quartz job that asks the team service which teams are due to rotate before the current moment,
 * rotates each of them by id, and logs the ids it rotated. The two Quartz annotations stop runs of
 * one job detail from overlapping and save its data map after each run.
 */
package com.mitebex.apex.component.scheduling;

import com.google.common.collect.Lists;
import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.TeamService;
import com.mitebex.foundation.log.FormattedLogging;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.quartz.DisallowConcurrentExecution;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.PersistJobDataAfterExecution;

@PersistJobDataAfterExecution
@DisallowConcurrentExecution
public class CalendarBasedRotationJob extends AlarmPointObject implements Job {

	private static final FormattedLogging LOGGER = FormattedLogging.getLogger(CalendarBasedRotationJob.class);


	private TeamService teamService;
	private CompanyConstantService companyConstantService;
	@Override
	public void execute(JobExecutionContext context) {
		// The rotation runs while the log argument is built, so it happens whatever log level is
		// set.
		LOGGER.info("Rotated teams {0}", rotateTeams());
	}

	public void setTeamService(TeamService teamService) {
	    this.teamService = teamService;
	}

	public void setCompanyConstantService(CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    /**
     * The cutoff is the current time. Teams are handled in list order, so for teams 4 and 9 it
     * rotates 4 and then 9 and returns [4, 9], or an empty list when no team is due.
     */
    private List<Long> rotateTeams() {
	    Calendar rotateBeforeCal = Calendar.getInstance();
	    Date rotateBeforeDate = rotateBeforeCal.getTime();

        List<Long> result = Lists.newArrayList();

        for (Team team : teamService.getRotationTeams(rotateBeforeDate)) {
            teamService.rotateTeam(team.getId());
            result.add(team.getId());
        }
        return result;
    }

}
