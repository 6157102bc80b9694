/*
 * Starts the node context, then in one transaction saves an organization, a group in it, and a
 * schedule owned by the group, and gives the schedule its name through SQL. A second transaction
 * looks the group up by UUID and by id, finds the schedule by name within the organization, and
 * deletes it through the service. A third transaction reads the schedule back by id and expects
 * its deleted flag to be set, so deletion marks the row instead of removing it.
 */
package com.mitebex.apex.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.mitebex.apex.NodeTestContext;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.time.CoverageTimeframeImpl;
import com.mitebex.apex.model.time.GroupImpl;
import com.mitebex.apex.services.view.GroupService;

import java.util.Arrays;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * The group service (bean groupService) on the node's context and PostgreSQL: the expired data job's deletion of a
 * schedule (DatabaseManagementServiceImpl hands the schedule itself over), and lookups that hand on to the group and
 * schedule DAOs. The schedule's name is written by SQL (CoverageTimeframeImpl.setName rejects every name: blanked).
 */
public class GroupServiceImplTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void aScheduleIsDeletedThroughTheServiceAndFoundThroughItsDaos() throws Exception {
		try (ClassPathXmlApplicationContext context = NodeTestContext.start(folder.getRoot())) {
			TransactionTemplate transaction = context.getBean("transactionTemplate", TransactionTemplate.class);
			SessionFactory sessionFactory = context.getBean("sessionFactory", SessionFactory.class);
			GroupService groups = context.getBean("groupService", GroupService.class);
			// The group is returned out of the transaction so that its id, UUID and organization,
			// all assigned on save, can be used later.
			GroupImpl group = transaction.execute(status -> {
				Session session = sessionFactory.getCurrentSession();
				Organization organization = new Organization();
				organization.setName("Acme");
				session.save(organization);
				GroupImpl operations = new GroupImpl();
				operations.setOrganization(organization);
				operations.setDescription("Operations");
				session.save(operations);
				CoverageTimeframeImpl nights = new CoverageTimeframeImpl();
				nights.setOwner(operations);
				// The schedule's rules and date range are saved before the schedule that refers to
				// them.
				session.save(nights.getRules());
				session.save(nights.getDateRange());
				session.save(nights);
				// flush sends the inserts to the database, so the SQL update below finds the
				// GRP_TF row by its generated id.
				session.flush();
				// The name is written straight into the GRP_TF table without going through the
				// entity's setter; the lookup by name in the next transaction reads it from there.
				session.createSQLQuery("update GRP_TF set NAME = 'Nights' where GRP_TF_ID = :id").setParameter("id", nights.getId()).executeUpdate();
				return operations;
			});
			// The organization was saved in the committed transaction above, so its id is already
			// assigned.
			long orgId = group.getOrganization().getId();

			long scheduleId = transaction.execute(status -> {
				assertEquals("Operations", groups.getCoverageByUuid(group.getUuid()).getDescription());
				// getGroups with a single id is expected to return that group as its first
				// element.
				assertEquals(group.getId(), groups.getGroups(Arrays.asList(group.getId())).get(0).getId());
				CoverageTimeframeImpl nights = (CoverageTimeframeImpl) groups.getScheduleInOrgByName("Nights", orgId);
				assertFalse(nights.getIsDeleted());
				// The delete runs in the same transaction that found the schedule, on the same
				// loaded instance.
				groups.deleteSchedule(nights);
				return nights.getId();
			});
			// A new transaction rereads the schedule, so the flag it checks is the one that was
			// committed.
			assertTrue(transaction.execute(status -> groups.getSchedule(scheduleId).getIsDeleted()));
		}
	}
}
