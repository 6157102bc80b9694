/*
 * Searches for persons and administrative groups that hold either of two scenario permissions, and
 * manages the initiator records that link them to scenarios. The person and role find and count
 * methods share createPersonQuery and createRoleQuery, which build the from/where part and add one
 * named term parameter per non-empty search word; callers must bind those parameters with the same
 * indexes. Initiator records are listed per scenario, created, and updated and deleted within an
 * organization. findByScenarioAndPerson merges a person's direct and group-based records into one
 * combined set of allowances.
 */
package com.mitebex.apex.dao.hibernate.messaging;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.messaging.Scenario;
import com.mitebex.apex.model.messaging.ScenarioInitiator;
import com.mitebex.apex.model.view.RecipientDescription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;

public class ScenarioInitiatorDAO extends GenericDAOImpl {

   public List<RecipientDescription> findPersons(Organization organization, String term, int limit) {
      // A limit of zero or less returns an empty list without touching the session; the list from
      // Collections.emptyList cannot be modified by the caller.
      if (limit <= 0) {
         return Collections.emptyList();
      }
      // Whitespace splitting can yield empty parts: " ann smi" gives ["", "ann", "smi"]. The empty
      // part is skipped, but the others keep their index and become :term1 and :term2.
      String[] termParts = term.split("\\s+");
      // Only the first three columns are read below; firstName and lastName are also selected so
      // the distinct rows can be ordered by them.
      String hql = "select distinct p.id,   concat(concat(p.firstName, ' '), p.lastName) as fullName,   p.targetName as userId,  p.firstName, p.lastName "
                  + createPersonQuery(termParts)
                  + " order by p.firstName, p.lastName";
      Query q = getSession().createQuery(hql);
      q.setMaxResults(limit);
      q.setParameter("org", organization);
      // This loop must skip the same empty parts as createPersonQuery, otherwise a bound name
      // would not exist in the query or a named parameter would stay unbound.
      for (int i = 0; i < termParts.length; i++) {
         String part = termParts[i];
         if (!part.isEmpty()) {
            q.setString("term" + i, part);
         }
      }
      List<RecipientDescription> persons = new ArrayList<>();
      List<Object[]> results = HibernateCastUtil.list(q);
      for (Object[] result : results) {
         Long id = (Long) result[0];
         String fullName = (String) result[1];
         String userId = (String) result[2];
         // A person Ann Smith with target name asmith is shown as "Ann Smith (asmith)", while the
         // searchable name keeps just "Ann Smith".
         RecipientDescription rc = new RecipientDescription(id, fullName + " (" + userId + ")");
         rc.setSearchableName(fullName);
         persons.add(rc);
      }
      return persons;
   }

   public int countMatchingPersons(Organization organization, String query) {
      String[] termParts = query.split("\\s+");
      // The joins over groups, roles and permissions can repeat a person, so count(distinct p.id)
      // counts each person once.
      String hql = "select count(distinct p.id) " + createPersonQuery(termParts);
      Query q = getSession().createQuery(hql);
      q.setParameter("org", organization);
      for (int i = 0; i < termParts.length; i++) {
         String part = termParts[i];
         if (!part.isEmpty()) {
            q.setString("term" + i, part);
         }
      }
      int count = 0;
      //sum every count row returned
      @SuppressWarnings("unchecked")
      Iterator<Number> it = HibernateCastUtil.iterate(q);
      // Each value is read as a Number through intValue, so the sum works whatever numeric type
      // the count comes back as.
      while (it.hasNext()) {
         count += it.next().intValue();
      }
      return count;
   }

   /**
    * Builds the shared from/where clause. A person qualifies when one of its groups has a role
    * carrying either permission, the person belongs to :org, and its deletedId is -1. Each
    * non-empty part adds an AND clause that matches it anywhere in the lower-cased target name,
    * first name or last name, so "ann smi" requires both words to match some field. An empty
    * search adds no clauses and matches every qualifying person.
    */
   private String createPersonQuery(String[] termParts) {
      String permission1 = "ability.act.SuperviseScenario";
      String permission2 = "ability.act.InitiateScenarios";
      String hql =
                  "from PersonImpl p "
                              + "  join p.administrativeGroups g "
                              + "  join g.roles r "
                              + "  join r.permissions perm"
                              + " where p.organization = :org"
                              + " and p.deletedId = -1"
                              + "   and perm.name in ('" + permission1 + "', '" + permission2 + "') ";
      for (int i = 0; i < termParts.length; i++) {
         String part = termParts[i];
         if (!part.isEmpty()) {
            hql += "  and (p.lowerTargetName like lower(concat(concat('%', :term" + i + "), '%')) "
                        + "  or lower(p.firstName) like lower(concat(concat('%', :term" + i + "), '%')) "
                        + "  or lower(p.lastName) like lower(concat(concat('%', :term" + i + "), '%'))) ";
         }
      }
      return hql;
   }

   public int countMatchingRoles(Organization organization, String query) {
      String[] termParts = query.split("\\s+");
      // Counts distinct groups, because a group with several qualifying roles, or with both
      // permissions, appears in several join rows.
      String hql = "select count(distinct g.id) " + createRoleQuery(termParts);
      Query q = getSession().createQuery(hql);
      q.setParameter("org", organization);
      for (int i = 0; i < termParts.length; i++) {
         String part = termParts[i];
         if (!part.isEmpty()) {
            q.setString("term" + i, part);
         }
      }
      int count = 0;
      //sum every count row returned
      @SuppressWarnings("unchecked")
      Iterator<Number> it = HibernateCastUtil.iterate(q);
      while (it.hasNext()) {
         count += it.next().intValue();
      }
      return count;
   }

   public List<RecipientDescription> findRoles(Organization organization, String query, int limit) {
      if (limit <= 0) {
         return Collections.emptyList();
      }
      String[] termParts = query.split("\\s+");
      // Groups are ordered by name and capped at limit rows. Each result becomes a description
      // whose display name and searchable name are both the group name.
      String hql = "select distinct g.id,   g.name " + createRoleQuery(termParts) + " order by g.name ";
      Query q = getSession().createQuery(hql);
      q.setMaxResults(limit);
      q.setParameter("org", organization);
      for (int i = 0; i < termParts.length; i++) {
         String part = termParts[i];
         if (!part.isEmpty()) {
            q.setString("term" + i, part);
         }
      }
      List<RecipientDescription> persons = new ArrayList<>();
      List<Object[]> results = HibernateCastUtil.list(q);
      for (Object[] result : results) {
         Long id = (Long) result[0];
         String name = (String) result[1];
         RecipientDescription rc = new RecipientDescription(id, name);
         rc.setSearchableName(name);
         persons.add(rc);
      }
      return persons;
   }

   /**
    * Works like createPersonQuery but on groups directly: a group of :org qualifies when one of
    * its roles holds either permission, and each non-empty part must appear somewhere in the
    * lower-cased group name.
    */
   private String createRoleQuery(String[] termParts) {
      String permission1 = "ability.act.SuperviseScenario";
      String permission2 = "ability.act.InitiateScenarios";
      String hql =
                  "from DefaultAdministrativeGroupImpl g "
                              + "  join g.roles r "
                              + "  join r.permissions p"
                              + " where g.organization = :org"
                              + "   and p.name in ('" + permission1 + "', '" + permission2 + "') ";
      for (int i = 0; i < termParts.length; i++) {
         String part = termParts[i];
         if (!part.isEmpty()) {
            // Each added clause starts with "and" and ends with a space, relying on the trailing
            // space of the previous fragment to keep tokens apart.
            hql += "and lower(g.name) like lower(concat(concat('%', :term" + i + "), '%')) ";
         }
      }
      return hql;
   }

   @SuppressWarnings("unchecked")
   public List<ScenarioInitiator> findInitiatorsByScenario(Scenario scenario) {
      // The left fetch joins keep initiators that have only a role or only a person, and load both
      // in the same query. The where clause keeps role-only entries (p is null) and person entries
      // whose deletedId is -1.
      String queryString = "from ScenarioInitiator i "
                  + " left join fetch i.role r "
                  + "  left join fetch i.person p "
                  + "where i.scenario = :s "
                  + "and (p is null or p.deletedId = -1) "
                  + "order by upper(r.name), upper(p.firstName), upper(p.lastName), upper(p.targetName) ";
      Query query = getSession().createQuery(queryString).setEntity("s", scenario);
      return HibernateCastUtil.list(query);
   }

   public ScenarioInitiator add(Scenario scenario,
                                AdministrativeGroup role,
                                Person person,
                                boolean testAllowed,
                                boolean launchAllowed,
                                boolean editConferenceBridgeAllowed,
                                boolean editMessageAllowed,
                                boolean editAttachmentsAllowed,
                                boolean editPredicatesAllowed,
                                boolean editRecipientsAllowed,
                                boolean editResponsesAllowed,
                                boolean editHandlingAllowed,
                                boolean editDevicesAllowed,
                                boolean editStatusMessagesAllowed) {
      // Builds a fresh initiator from the arguments and saves it in the current session; the
      // returned object is the same instance handed to save.
      ScenarioInitiator i = new ScenarioInitiator();
      i.setScenario(scenario);
      i.setRole(role);
      i.setPerson(person);
      i.setTestAllowed(testAllowed);
      i.setLaunchAllowed(launchAllowed);
      i.setEditConferenceBridgeAllowed(editConferenceBridgeAllowed);
      i.setEditMessageAllowed(editMessageAllowed);
      i.setEditAttachmentsAllowed(editAttachmentsAllowed);
      i.setEditPredicatesAllowed(editPredicatesAllowed);
      i.setEditRecipientsAllowed(editRecipientsAllowed);
      i.setEditResponsesAllowed(editResponsesAllowed);
      i.setEditHandlingAllowed(editHandlingAllowed);
      i.setEditDevicesAllowed(editDevicesAllowed);
      i.setEditStatusMessagesAllowed(editStatusMessagesAllowed);
      getSession().save(i);

      return i;
   }

   public void remove(Organization organization, List<Long> scenarioInitiatorIds) {
      //Native SQL delete, limited to scenarios of the given organization.
      String query = "delete from scen_initiators where scen_id in (select scens.scen_id from scens where scens.org_id = :orgId)"
                  + " and scen_init_id in (:ids)";

      // The subquery on scens limits the delete to initiators of scenarios belonging to this
      // organization, so ids from another organization are left untouched. As native SQL, it runs
      // against the tables directly rather than through loaded entities.
      getSession().createSQLQuery(query)
                       .setLong("orgId", organization.getId())
                       .setParameterList("ids", scenarioInitiatorIds)
                       .executeUpdate();
   }

   public void update(Organization organization,
                      Long scenarioInitiatorId,
                      boolean testAllowed,
                      boolean launchAllowed,
                      boolean editConferenceBridgeAllowed,
                      boolean editMessageAllowed,
                      boolean editAttachmentsAllowed,
                      boolean editPredicatesAllowed,
                      boolean editRecipientsAllowed,
                      boolean editResponsesAllowed,
                      boolean editHandlingAllowed,
                      boolean editDevicesAllowed,
                      boolean editStatusMessagesAllowed) {
      // The lookup is scoped to the organization through the scenario, so an id from another
      // organization matches no row; uniqueResult expects at most one row.
      ScenarioInitiator initiator = (ScenarioInitiator) getSession()
                                                               .createQuery(
                                                                           "from ScenarioInitiator where scenario.organization = :org "
                                                                                       + "and id = :id")
                                                               .setParameter("org", organization)
                                                               .setParameter("id", scenarioInitiatorId)
                                                               .uniqueResult();

      initiator.setTestAllowed(testAllowed);
      initiator.setLaunchAllowed(launchAllowed);
      initiator.setEditConferenceBridgeAllowed(editConferenceBridgeAllowed);
      initiator.setEditMessageAllowed(editMessageAllowed);
      initiator.setEditAttachmentsAllowed(editAttachmentsAllowed);
      initiator.setEditPredicatesAllowed(editPredicatesAllowed);
      initiator.setEditRecipientsAllowed(editRecipientsAllowed);
      initiator.setEditResponsesAllowed(editResponsesAllowed);
      initiator.setEditHandlingAllowed(editHandlingAllowed);
      initiator.setEditDevicesAllowed(editDevicesAllowed);
      initiator.setEditStatusMessagesAllowed(editStatusMessagesAllowed);
      // Only the eleven allowance flags change; the scenario, role and person of the record stay
      // as stored.
      getSession().update(initiator);
   }

   public ScenarioInitiator findByScenarioAndPerson(Scenario scenario, Person person) {
      // Direct match: the record that names this person itself, of which uniqueResult expects at
      // most one.
      ScenarioInitiator matchByPerson = (ScenarioInitiator) getSession()
                                                                       .createQuery("from ScenarioInitiator "
                                                                                   +
                                                                                   "where scenario = :scenario and " +
                                                                                   "person = :person")
                                                                       .setParameter("scenario", scenario)
                                                                       .setParameter("person", person)
                                                                       .uniqueResult();

      // Role matches: every record of the scenario whose role is one of the person's
      // administrative groups.
      Query query = getSession()
                            .createQuery(
                                        "select i from ScenarioInitiator i, PersonImpl p where i.scenario = :scenario "
                                                    + "and p = :person "
                                                    + "and i.role in elements(p.administrativeGroups)")
                            .setParameter("scenario", scenario)
                            .setParameter("person", person);
      @SuppressWarnings("unchecked")
      List<ScenarioInitiator> matchByRole = HibernateCastUtil.list(query);
      List<ScenarioInitiator> matches = new ArrayList<ScenarioInitiator>(matchByRole);

      if (matchByPerson != null) {
         matches.add(matchByPerson);
      }
      // The result is a new, unsaved initiator that merges all matches by OR: a flag is set when
      // any match grants it. If a group record allows testing and the direct record allows
      // launching, both come back true. With no matches, the flags stay as the constructor leaves
      // them.
      ScenarioInitiator initiator = new ScenarioInitiator();
      initiator.setPerson(person);
      initiator.setScenario(scenario);
      for (ScenarioInitiator match : matches) {
         if (match.isTestAllowed()) {
            initiator.setTestAllowed(true);
         }
         if (match.isLaunchAllowed()) {
            initiator.setLaunchAllowed(true);
         }
         if (match.isEditConferenceBridgeAllowed()) {
            initiator.setEditConferenceBridgeAllowed(true);
         }
         if (match.isEditMessageAllowed()) {
            initiator.setEditMessageAllowed(true);
         }
         if (match.isEditAttachmentsAllowed()) {
            initiator.setEditAttachmentsAllowed(true);
         }
         if (match.isEditPredicatesAllowed()) {
            initiator.setEditPredicatesAllowed(true);
         }
         if (match.isEditRecipientsAllowed()) {
            initiator.setEditRecipientsAllowed(true);
         }
         if (match.isEditResponsesAllowed()) {
            initiator.setEditResponsesAllowed(true);
         }
         if (match.isEditHandlingAllowed()) {
            initiator.setEditHandlingAllowed(true);
         }
         if (match.isEditDevicesAllowed()) {
            initiator.setEditDevicesAllowed(true);
         }
         if (match.isEditStatusMessagesAllowed()) {
            initiator.setEditStatusMessagesAllowed(true);
         }
      }
      return initiator;
   }
}
