package com.mitebex.apex.services;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.Team;
import com.mitebex.apex.model.TeamImpl;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.GroupImpl;

import org.junit.Test;

/**
 * Whether a person taken off a team still belongs to another team of its group: the group's
 * vacation replacements for the person are dropped only when not.
 */
public class TeamServiceImplTest {

	@Test
	public void onlyAnotherTeamOfTheGroupCounts() {
		GroupImpl group = new GroupImpl();
		group.setOrganization(new Organization());
		group.setTargetName("Operations");
		Team dayTeam = team(group, "Day");
		Team nightTeam = team(group, "Night");
		PersonImpl person = new PersonImpl();
		person.setOrganization(group.getOrganization());
		nightTeam.addMember(person);

		TeamServiceImpl teamService = new TeamServiceImpl();
		assertFalse(teamService.isNotMemberOfOtherTeamInTheGroup(dayTeam, person));
		assertTrue(teamService.isNotMemberOfOtherTeamInTheGroup(nightTeam, person));
	}

	private static Team team(GroupImpl group, String name) {
		Team team = new TeamImpl();
		team.setOrganization(group.getOrganization());
		team.setTargetName(group.getTargetName());
		team.setSubTargetName(name);
		group.addOwnedTeam(team);
		return team;
	}
}
