/*
 * Manages team templates: builds new ones for an owner, loads, saves and deletes them through
 * TeamTemplateDAO, and changes their members with recipients looked up or merged through
 * RecipientDAO. Member ids arrive as strings and are either parsed to longs or handed to a DAO
 * lookup as they are. PersonService is used only to reload a person whose owned templates cannot
 * be read from the given object. All three collaborators are set through setters and must be set
 * before any method that uses them is called.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.TeamTemplateDAO;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.RecipientCategory;
import com.mitebex.apex.model.TeamEscalation;
import com.mitebex.apex.model.TeamTemplate;
import com.mitebex.apex.model.TeamTemplateImpl;
import com.mitebex.apex.services.view.PersonService;
import com.mitebex.apex.services.view.TeamTemplateService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class TeamTemplateServiceImpl implements TeamTemplateService {
	
	private TeamTemplateDAO teamTemplateDAO;
	private PersonService personService;
	private RecipientDAO recipientDAO;

	@Override
	public TeamTemplate createTeamTemplate(Person user) {
		// The template is only built in memory here and is not handed to the DAO until one of the
		// saveOrUpdate methods is called.
		TeamTemplate t = new TeamTemplateImpl(user);
		return t;
	}

	@Override
	public void deleteTeamTemplate(long teamTemplateId) {
		// The template is loaded by id first, so the DAO gets the stored entity rather than a bare
		// id.
		getTeamTemplateDAO().deleteTeamTemplate(this.getTeamTemplateById(teamTemplateId));
	}

	@Override
	public TeamTemplate getTeamTemplateById(long id) {
		TeamTemplate t = getTeamTemplateDAO().getTeamTemplate(id);
		return t;
	}
	

	@Override
	public TeamTemplate addMember(TeamTemplate t, GroupableRecipient r) {
		t.addMember(r);
		return t;
	}

	@Override
	public TeamTemplate saveOrUpdateTeamTemplate(TeamTemplate t) {
		getTeamTemplateDAO().saveOrUpdateTeamTemplate(t);
		return t;
	}
	
	@Override
	public TeamTemplate saveOrUpdateTeamTemplate(TeamTemplate t, List<GroupableRecipient> memberList, RecipientCategory type) {
		
		List<GroupableRecipient> recipientList = new ArrayList<GroupableRecipient>(memberList.size());
		// Members are applied to the copy loaded by id, not to the object passed in.
		TeamTemplate temp = getTeamTemplateById(t.getId());
		for(GroupableRecipient r : memberList){
			// Each recipient is merged before it is added, so recipientList holds the merged
			// results in the order of memberList.
			recipientList.add(getRecipientDAO().mergeGroupableRecipient(r));
		}
		
		// Only members of the given category are replaced. Members of other categories stay on the
		// template.
		temp.replaceAllMembersOfOneType(recipientList, type);
		// A template with no escalations gets exactly one, built with TeamEscalation(0).
		if (temp.getEscalationList() == null || temp.getEscalationList().isEmpty()) {
			List<TeamEscalation> templist = new ArrayList<TeamEscalation>();
			templist.add(new TeamEscalation(0));
			temp.setEscalationList(templist);
		}
		return t;
	}
	
	@Override
	public TeamTemplate saveOrUpdateTeamTemplate(TeamTemplate t, List<GroupableRecipient> memberList) {
		TeamTemplate temp = t;
		if(memberList != null && memberList.size() > 0){
			// The first member's category decides the category for the whole list: for [A in
			// category X, B], only members in X are replaced. A null or empty list falls through
			// to a plain save.
			RecipientCategory type = memberList.get(0).getCategory();
			temp = this.saveOrUpdateTeamTemplate(t,  memberList, type);
		} else {
			temp = this.saveOrUpdateTeamTemplate(t);
		}
		return temp;
	}

	@Override
	public Set<TeamTemplate> getTeamTemplatesForUser(Person user) {
		Set<TeamTemplate> templates = null;
		// First try to just get the collection on the person that was passed in
		// this could fail if the object is no longer managed by the hibernate session
		try{
			templates= user.getOwnedTeamTemplates();
		} catch(Exception e){
			// In case they are unmanaged, reattach it by getting it from the Person DAO
			templates= this.getPersonService().getPerson(user.getId()).getOwnedTeamTemplates();
		}
		return templates;
	}
	
	@Override
	public void addMembers(TeamTemplate t, Collection<String> ids) {
		for(String idString : ids){			
			// A non-numeric id throws NumberFormatException, and any members added before it stay
			// on the template.
			long id = Long.parseLong(idString);
			GroupableRecipient r = (GroupableRecipient)getRecipientDAO().getRecipient(id);
			t.addMember(r);
		}
	}
	
	@Override
	public void removeMembers(TeamTemplate t, Collection<String> ids) {
		for(String idString : ids){			
			// Unlike addMembers, the string id goes to the DAO unparsed, and ids with no matching
			// recipient are skipped.
			GroupableRecipient r = getRecipientDAO().getGroupableRecipient(idString);
			if(r != null){
				t.removeMember(r);
			}
		}
	}

	public TeamTemplateDAO getTeamTemplateDAO() {
		return teamTemplateDAO;
	}

	public void setTeamTemplateDAO(TeamTemplateDAO teamTemplateDAO) {
		this.teamTemplateDAO = teamTemplateDAO;
	}

	public PersonService getPersonService() {
		return personService;
	}

	public void setPersonService(PersonService personService) {
		this.personService = personService;
	}

	public RecipientDAO getRecipientDAO() {
		return recipientDAO;
	}

	public void setRecipientDAO(RecipientDAO recipientDAO) {
		this.recipientDAO = recipientDAO;
	}
	
	@Override
	public GroupableRecipient getMemberById(long id) {
		GroupableRecipient temp = (GroupableRecipient) this.getRecipientDAO().getRecipient(id);
		return temp;
	}

	@Override
	public void setOrderForTeamMembers(TeamTemplate pg, String[] ids){
		TeamTemplate pp;
		// The merged copy, not pg, receives the new member list and is saved.
		pp = getTeamTemplateDAO().mergeTeamTemplate(pg);
		
		List<GroupableRecipient> memberList = new LinkedList<GroupableRecipient>();
		// The order of ids becomes the member order, so ids {"7","3"} put recipient 7 before 3.
		for(String sid: ids){
			Long lid = Long.valueOf(sid);
			memberList.add(getMemberById(lid));
		}

		pp.setMembers(memberList);
		getTeamTemplateDAO().saveOrUpdateTeamTemplate(pp);
	}
	
	@Override
	public boolean checkIfTeamTemplateNameInUse(long userId, String name, long id){
		return getTeamTemplateDAO().checkIfTeamTemplateNameInUse(userId, name, id);
	}
}
