/*
 * Stores and looks up external data locks for an organization through HQL on ExternalDataLockImpl.
 * It also checks whether a person holds a lock's override permission, following the person's
 * administrative groups, their roles and those roles' permissions. Saving and removing hand the
 * lock straight to the current session.
 */
package com.mitebex.apex.dao.hibernate;

import com.mitebex.apex.dao.ExternalDataLockDAO;
import com.mitebex.apex.database.HibernateCastUtil;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.datalock.ExternalDataLock;
import com.mitebex.apex.model.location.Organization;

import java.util.List;

import org.hibernate.Query;

/**
 * Implementation of {@linkplain ExternalDataLockDAO} that uses hibernate hql
 * queries and {@linkplain GenericDAOImpl} as base
 */
public class ExternalDataLockDAOImpl extends GenericDAOImpl implements ExternalDataLockDAO{

  private static final String QUERY_ALL_EXTERNAL_LOCKS_IN_ORG =
      "SELECT lock FROM com.mitebex.apex.model.datalock.ExternalDataLockImpl lock WHERE lock.organization = :organization";

  private static final String QUERY_EXTERNAL_LOCKS_IN_ORG_WITH_NAME =
      "SELECT lock FROM com.mitebex.apex.model.datalock.ExternalDataLockImpl lock WHERE lock.name = :name AND  "
          + "lock.organization = :organization";

  /**
   * The implicit joins walk person, administrative group, role and permission. A person is matched
   * by target name and organization id, not by entity identity. The count can exceed 1 when
   * several group or role paths lead to the same permission.
   */
  private static final String COUNT_PERSON_OVERRIDES =
      "select count(1) from com.mitebex.apex.model.PersonImpl as person, "
          + "     com.mitebex.apex.access.DefaultAdministrativeGroupImpl ag, "
          + "     com.mitebex.apex.access.OrgRoleImpl as role, "
          + "     com.mitebex.apex.access.PermissionImpl as perm where "
          + " person.targetName = :targetName and person.organization.id = :orgId and "
          + " ag in elements(person.administrativeGroups) and "
          + " role in elements(ag.roles) and "
          + " perm in elements(role.permissions) and "
          + " perm.id = :permId ";

  @SuppressWarnings("unchecked")
  @Override
  public List<ExternalDataLock> getAllPersistedLocksForOrg(Organization organization) {
    final Query q = this.getSession().createQuery(QUERY_ALL_EXTERNAL_LOCKS_IN_ORG)
        .setParameter("organization",  organization);
    return HibernateCastUtil.list(q);
  }

  @Override
  public ExternalDataLock getPersistedLockByName(Organization organization, String name) {
    final Query q = this.getSession().createQuery(QUERY_EXTERNAL_LOCKS_IN_ORG_WITH_NAME);
    q.setParameter("name", name);
    q.setParameter("organization", organization);
    return (ExternalDataLock) q.uniqueResult();
  }

  @Override
  public boolean isPersonHasOverride(final ExternalDataLock lock, final Person person) {
    final Query q = this.getSession().createQuery(COUNT_PERSON_OVERRIDES)
        .setParameter("targetName", person.getTargetName())
        .setParameter("orgId", person.getOrganization().getId())
        .setParameter("permId", lock.getOverridePermission());

    final Number count = (Number) q.uniqueResult();
    return count.intValue() > 0;
  }

  @Override
  public void removeLock(ExternalDataLock lock) {
    this.getSession().delete(lock);
  }

  @Override
  public void saveOrUpdateLock(ExternalDataLock lock) {
    this.getSession().saveOrUpdate(lock);
  }
}
