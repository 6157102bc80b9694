/*
 * Declares data access for scenarios and the records tied to them: responses, predicates,
 * fast-access entries, schedules, recipients and file attachments. Scenarios are found by id, by
 * organization and name, by message domain or by recipient. Lists built for a requesting person
 * come back as ScenarioListItem views rather than full Scenario entities. Several related types
 * come as attach/persist pairs, where the attach method returns an object of the same type and the
 * persist method returns nothing.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Predicate;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.FastAccessScenario;
import com.mitebex.apex.model.messaging.FileAttachment;
import com.mitebex.apex.model.messaging.MessageDomain;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.ScenarioPredicate;
import com.mitebex.apex.model.messaging.ScenarioRecipient;
import com.mitebex.apex.model.messaging.ScenarioResponse;
import com.mitebex.apex.model.messaging.ScheduledScenario;
import com.mitebex.apex.model.search.SearchCriteria;
import com.mitebex.apex.model.view.ScenarioListItem;

import java.util.Collection;
import java.util.List;

public interface ScenarioDAO {
	
	Scenario attachScenario(Scenario scenario);

	void persistScenario(Scenario scenario);

	Scenario getScenarioById(long scenarioId);

	Scenario getScenarioByName(Organization org, String scenarioName);
	
	/**
	 * Takes only the organization, with no requesting person, unlike the person-based
	 * ScenarioListItem queries below.
	 */
	List<Scenario> getIgnoreVisibilityScenariosByOrganization(Organization org);

	List<Scenario> getScenariosByMessageDomain(MessageDomain domain);

	List<FastAccessScenario> getFastAccessScenarios(Person p);

	List<ScenarioListItem> getFavouriteScenarios(Person p);

	List<ScenarioListItem> findScenarios(Person requester, SearchCriteria searchCriteria);

	List<ScenarioListItem> getScenariosViewableBy(Person requester);

	void deleteScenario(Scenario scen);

	void deleteScheduledScenario(ScheduledScenario scheduledScenario);

	ScenarioResponse attachScenarioResponse(ScenarioResponse response);

	ScenarioPredicate attachScenarioPredicate(ScenarioPredicate predicate);

	FastAccessScenario attachFastAccessScenario(FastAccessScenario fav);

	void persistFastAccessScenario(FastAccessScenario fav);

	ScheduledScenario attachScheduledScenario(ScheduledScenario sched);

	void persistScheduledScenario(ScheduledScenario sched);

	List<Scenario> getScenariosByRecipient(GroupableRecipient to);

	/**
	 * Takes only the recipient and no scenario, so nothing in the signature limits the removal to
	 * one scenario.
	 */
	void removeRecipientFromScenario(GroupableRecipient rec);
	
	public FileAttachment attachFile(FileAttachment file);

	public List<FileAttachment>getAttachments(long scenarioId);
	
	public void removeAttachment(long attachemntId);

	public FileAttachment getAttachment(long attachemntId);

	List<ScenarioRecipient> getRecipients(long scenarioId);

	Integer getAdditionalFillCount(long scenarioID);
	
	public void removePermissions(Person p);
	
	/**
	 * Takes plain Predicate objects together with the scenario, separate from the
	 * ScenarioPredicate entities passed to attachScenarioPredicate.
	 */
	public void updatePredicates(Scenario scenario, Collection<Predicate> predicates);
}
