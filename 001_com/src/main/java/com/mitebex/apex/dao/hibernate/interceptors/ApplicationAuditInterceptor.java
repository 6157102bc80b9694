/*
 * Hooks into Hibernate's save, flush, delete, collection and statement-preparation callbacks to
 * stamp audit data and queue audit revisions. Entity callbacks write the acting user id, updater
 * UUID and organization UUID onto the entity and into Hibernate's state array, returning true when
 * they did so that Hibernate writes the changed state. They also ask the revision auditing service
 * whether to enqueue an INSERT, UPDATE or DELETE revision, and collection callbacks turn changes
 * to a group's supervisor set into per-person revisions. Queued revisions are emitted only after a
 * transaction commits. Separately, onPrepareStatement rewrites insert and update SQL for auditable
 * tables so that it also carries WEB_UPDATED and WEB_CREATED values.
 */
package com.mitebex.apex.dao.hibernate.interceptors;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.Sets;
import com.mitebex.apex.model.AbstractAuditServiceRevisionable;
import com.mitebex.apex.model.AuditableModelObject;
import com.mitebex.apex.model.AuditableTableRegistry;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.WebCredential;
import com.mitebex.apex.model.registry.CustomerRegistry;
import com.mitebex.apex.model.registry.LoggedInUserRegistry;
import com.mitebex.apex.model.time.Group;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.revisions.AuditServiceRevision;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureChildObject;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObjectBase;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObjectGWTSafe;
import com.quabelor.revisions.AuditServiceRevisionableChildObject;
import com.quabelor.revisions.AuditServiceRevisionableObject;
import com.quabelor.revisions.GroupSupervisorAuditServiceRevisionableObject;
import com.quabelor.revisions.service.RevisionAuditingService;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.EmptyInterceptor;
import org.hibernate.Transaction;
import org.hibernate.collection.internal.PersistentList;
import org.hibernate.collection.internal.PersistentSet;
import org.hibernate.resource.transaction.spi.TransactionStatus;
import org.hibernate.type.Type;

/**
 * This interceptor is the primary mechanism for ensuring the model has the
 * following properties set:
 *
 * <ul>
 * <li>{@link AuditableModelObject#getWebUpdated}
 * <li>{@link com.mitebex.apex.model.AbstractAuditServiceRevisionable#getUpdatedByUuid}
 * <li>{@link com.mitebex.apex.model.AbstractAuditServiceRevisionable#getOrgUuid}
 * </ul>
 */
public class ApplicationAuditInterceptor extends EmptyInterceptor {
    private static final long serialVersionUID = -696148275429520368L;
    /**
     * Property name of a Person's web credential, matched case-insensitively by
     * indexOfWebCredentialProperty.
     */
    private static final String WEB_CREDENTIAL = "webCredential";
    /**
     * Source of the logged-in user id, UUID and org UUID. Every stamping path dereferences it
     * without a null check, so it must be set before any entity is saved or flushed.
     */
    private LoggedInUserRegistry loggedInUserRegistry;
    /**
     * Supplies the auditable table names and web-created table names used when rewriting SQL. It
     * may be null, which disables all SQL rewriting.
     */
    private AuditableTableRegistry auditableTableRegistry;
    /**
     * Shared mutable field, reassigned on every non-select statement in onPrepareStatement rather
     * than cached between statements.
     */
    private Collection<String> auditableTables;
    /**
     * When non-null, this id is used as the acting user id instead of the logged-in user's id.
     */
    private Long internalUserId;
    /**
     * Optional; when set, its value is tried before the logged-in org when filling orgUuid.
     */
    private CustomerRegistry customerRegistry;

    /**
     * Created per runtime class, so a subclass logs under its own name.
     */
    protected final Log logger = LogFactory.getLog(getClass());

    /**
     * Transient and optional. Every revision path checks it for null, so without it the
     * interceptor still stamps audit fields but queues no revisions.
     */
    private transient RevisionAuditingService revisionAuditingService;

    public void setRevisionAuditingService(RevisionAuditingService revisionAuditingService) {
        this.revisionAuditingService = revisionAuditingService;
    }

    /**
     * The webUpdated change is written into the state array, but its boolean result is discarded
     * because this callback returns nothing. A DELETE revision is queued only when the service
     * says deletes of this entity are auditable.
     */
    public void onDelete(Object entity,
                            Serializable id,
                            Object[] state,
                            String[] propertyNames,
                            Type[] types) {

        if (entity instanceof AuditableModelObject) {
            updateWebUpdated(entity, state, propertyNames);
        }

        // The null check comes before isAuditableDelete so that the short-circuit avoids calling a
        // missing service.
        if (entity instanceof AuditServiceRevisionableObject
            && revisionAuditingService != null
            && revisionAuditingService.isAuditableDelete((AuditServiceRevisionableObject) entity)) {

            final AuditServiceRevision revision =
                new AuditServiceRevision(AuditServiceRevision.Operation.DELETE,
                                                (AuditServiceRevisionableObject) entity);
            revisionAuditingService.enqueueRevision(revision);
        }
    }

    /**
     * Revisions queued by the other callbacks during the transaction are emitted only when the
     * status is COMMITTED. Any other status triggers no emit from here.
     */
    public void afterTransactionCompletion(Transaction tx) {
        if (tx.getStatus() == TransactionStatus.COMMITTED && revisionAuditingService != null) {
            revisionAuditingService.emitRevisions();
        }
    }

    /**
     * Returns true when any of webUpdated, updatedByUuid or orgUuid was written into state, which
     * tells Hibernate that the state array was modified.
     */
    public boolean onSave(Object entity,
                             Serializable id,
                             Object[] state,
                             String[] propertyNames,
                             Type[] types) {
        boolean stateUpdated = false;

        // ACTO-394
        if (entity instanceof Person) {
            // The invalid-credential case only logs a warning, with a synthetic exception attached
            // for its stack trace; the save still proceeds.
            if (!isWebCredsIsValid((Person) entity)) {
                logger.warn("ACTO-394 issue detected - recipient has org id but recipient's web credential doesn't contain any for person: " + entity.toString(), new RuntimeException("This exception was generated to get the stacktrace and is expected"));
            }
        }

        if (entity instanceof AuditableModelObject) {
            stateUpdated = updateWebUpdated(entity, state, propertyNames);
        }

        if (entity instanceof AuditServiceRevisionableObject
            && revisionAuditingService != null
            && revisionAuditingService.isAuditableInsert((AuditServiceRevisionableObject) entity)) {
            final AuditServiceRevision revision =
                new AuditServiceRevision(AuditServiceRevision.Operation.INSERT, (AuditServiceRevisionableObject) entity);
            revisionAuditingService.enqueueRevision(revision);
        }

        // For a child object, the owning revisionable object is passed to saveRevisionableObject,
        // so the parent is handled by the service as well.
        if (entity instanceof AuditServiceRevisionableChildObject && revisionAuditingService != null) {
            revisionAuditingService.saveRevisionableObject(((AuditServiceRevisionableChildObject) entity).getRevisionableObject());
        }

        // updatedByUuid is always overwritten, while orgUuid is only filled when null. Both
        // results are combined with |= so the return stays true if any earlier step changed state.
        if (entity instanceof AuditServiceRevisionableChangeCaptureObjectBase
            || entity instanceof AuditServiceRevisionableChangeCaptureChildObject
            || entity instanceof AuditServiceRevisionableChangeCaptureObjectGWTSafe) {
            stateUpdated |= updateUpdatedByUuid((AuditServiceRevisionableChangeCaptureObjectBase) entity, state, propertyNames);
            stateUpdated |= updateOrganizationUuid((AuditServiceRevisionableChangeCaptureObjectBase) entity, state, propertyNames);
        }

        return stateUpdated;
    }

    /**
     * Same flow as onSave, but the credential check compares the previous and current snapshots,
     * and the revision operation can be UPDATE or DELETE depending on deletedId. The
     * change-capture test here names the ChangeCaptureObject type where onSave names the Base
     * type.
     */
    public boolean onFlushDirty(Object entity,
                                   Serializable id,
                                   Object[] currentState,
                                   Object[] previousState,
                                   String[] propertyNames,
                                   Type[] types) {

        boolean stateUpdated = false;

        // ACTO-394
        if (entity instanceof Person) {
            if (!isWebCredsIsValid(currentState, previousState, propertyNames)) {
                logger.warn("ACTO-394 issue detected - recipient has org id but recipient's web credential doesn't contain any for person: " + entity.toString(), new RuntimeException("This exception was generated to get the stacktrace and is expected"));
            }
        }

        if (entity instanceof AuditableModelObject) {
            stateUpdated = updateWebUpdated(entity, currentState, propertyNames);
        }

        if (entity instanceof AuditServiceRevisionableObject && revisionAuditingService != null) {
            // Chosen before the auditable check: a deletedId other than -1 in the new state
            // records the flush as a DELETE revision instead of an UPDATE.
            final AuditServiceRevision.Operation operation = getOperation(currentState, propertyNames);

            if (revisionAuditingService.isAuditableUpdate((AuditServiceRevisionableObject) entity, currentState, previousState, propertyNames)) {
                final AuditServiceRevision revision = new AuditServiceRevision(operation, (AuditServiceRevisionableObject) entity);
                revisionAuditingService.enqueueRevision(revision);
            }
        }

        if (entity instanceof AuditServiceRevisionableChildObject && revisionAuditingService != null) {
            revisionAuditingService.saveRevisionableObject(((AuditServiceRevisionableChildObject) entity).getRevisionableObject());
        }

        if (entity instanceof AuditServiceRevisionableChangeCaptureObject
            || entity instanceof AuditServiceRevisionableChangeCaptureChildObject
            || entity instanceof AuditServiceRevisionableChangeCaptureObjectGWTSafe) {
            stateUpdated |= updateUpdatedByUuid((AuditServiceRevisionableChangeCaptureObjectBase) entity, currentState, propertyNames);
            stateUpdated |= updateOrganizationUuid((AuditServiceRevisionableChangeCaptureObjectBase) entity, currentState, propertyNames);
        }

        return stateUpdated;
    }

    /**
     * After stamping list elements, if the set is a group's supervisor set, every person in the
     * stored snapshot (the map's values) is reported as removed from the group that owns the set.
     */
    @SuppressWarnings({"unchecked"})
    public void onCollectionRemove(Object collection, Serializable key) {
        updatePersistentList(collection);
        if(collection instanceof PersistentSet && revisionAuditingService != null && revisionAuditingService.isGroupSupervisors((PersistentSet) collection)) {
            final PersistentSet persistentSet = (PersistentSet) collection;
            if(persistentSet.getStoredSnapshot() != null) {
                emitGroupSupervisorsRemoved((Group) persistentSet.getOwner(), Sets.newHashSet(((Map<Object, Person>) persistentSet.getStoredSnapshot()).values()));
            }
        }
    }

    /**
     * The stored snapshot holds the previously persisted people and the set itself holds the
     * current ones. For example, with a snapshot of {A, B} and a current set of {B, C}, C is
     * emitted as added and A as removed.
     */
    @SuppressWarnings({"unchecked"})
    public void onCollectionUpdate(Object collection, Serializable key) {
        updatePersistentList(collection);
        if(collection instanceof PersistentSet && revisionAuditingService != null && revisionAuditingService.isGroupSupervisors((PersistentSet) collection)) {
            final PersistentSet persistentSet = (PersistentSet) collection;
            final Group group = (Group) persistentSet.getOwner();
            if(persistentSet.getStoredSnapshot() != null) {
                final Set<Person> oldSet = Sets.newHashSet(((Map<Object, Person>) persistentSet.getStoredSnapshot()).values());
                final Set<Person> newSet = persistentSet;
                // Sets.difference returns a live view, which is consumed straight away by the emit
                // call.
                final Set<Person> addedPeople = Sets.difference(newSet, oldSet);
                emitGroupSupervisorsAdded(group, addedPeople);

                final Set<Person> removedPeople = Sets.difference(oldSet, newSet);
                emitGroupSupervisorsRemoved(group, removedPeople);
            }
        }
    }

    /**
     * A recreated set has no usable prior state here, so every current member is emitted as an
     * added supervisor.
     */
    @SuppressWarnings({"unchecked"})
    public void onCollectionRecreate(Object collection, Serializable key) {
        updatePersistentList(collection);
        if(collection instanceof PersistentSet && revisionAuditingService != null && revisionAuditingService.isGroupSupervisors((PersistentSet) collection)) {
            final PersistentSet persistentSet = (PersistentSet) collection;
            emitGroupSupervisorsAdded((Group)persistentSet.getOwner(), persistentSet);
        }
    }

    /**
     * Stamps updater UUID and org UUID on every AbstractAuditServiceRevisionable element of a
     * PersistentList. Unlike updateOrganizationUuid, it overwrites the org even when one is
     * already set. It changes the objects only, not any Hibernate state array.
     */
    private void updatePersistentList(Object collection) {
        if(collection instanceof PersistentList) {
            final PersistentList persistentList = (PersistentList)collection;
            final Iterator<Object> iterator = persistentList.iterator();
            while(iterator.hasNext()) {
                final Object object = iterator.next();
                if(object instanceof AbstractAuditServiceRevisionable) {
                    final AbstractAuditServiceRevisionable auditServiceRevisionable = (AbstractAuditServiceRevisionable) object;
                    auditServiceRevisionable.setUpdatedByUuid(getUpdatedByUuid());
                    auditServiceRevisionable.setOrgUuid(getOrganizationUuid());
                }
            }
        }
    }

    /**
     * Each person becomes a GroupSupervisor revisionable object built from the group, the person's
     * UUID and the acting user id, and it is enqueued as an INSERT only if the service deems it
     * auditable.
     */
    private void emitGroupSupervisorsAdded(@Nonnull Group group, @Nonnull Set<Person> addedPeople) {
        if(revisionAuditingService == null) { return; }
        for(Person addedPerson : addedPeople) {
            final GroupSupervisorAuditServiceRevisionableObject object = new GroupSupervisorAuditServiceRevisionableObject(group, addedPerson.getUUID(), getUserId());
            if(revisionAuditingService.isAuditable(object)) {
                final AuditServiceRevision revision = new AuditServiceRevision(AuditServiceRevision.Operation.INSERT, object);
                revisionAuditingService.enqueueRevision(revision);
            }
        }
    }

    /**
     * DELETE counterpart of emitGroupSupervisorsAdded, with the same per-person auditable check.
     */
    private void emitGroupSupervisorsRemoved(@Nonnull Group group, @Nonnull Set<Person> removedPeople) {
        if(revisionAuditingService == null) { return; }
        for(Person removedPerson : removedPeople) {
            final GroupSupervisorAuditServiceRevisionableObject object = new GroupSupervisorAuditServiceRevisionableObject(group, removedPerson.getUUID(), getUserId());
            if(revisionAuditingService.isAuditable(object)) {
                final AuditServiceRevision revision = new AuditServiceRevision(AuditServiceRevision.Operation.DELETE, object);
                revisionAuditingService.enqueueRevision(revision);
            }
        }
    }

    /**
     * Updates the {@link AuditableModelObject#getWebUpdated} property of {@code entity} with the
     * current user id if such a property exists in {@code entity}.
     */
    private boolean updateWebUpdated(Object entity, Object[] state,
                                     String[] propertyNames) {
        // propertyNames and state are aligned by index. The first case-insensitive match is set on
        // the entity and then read back into state so both agree, and the method returns
        // immediately after that match.
        for (int i = 0; i < state.length; i++) {
            if (propertyNames[i].equalsIgnoreCase("webUpdated")) {
                ((AuditableModelObject) entity).setWebUpdated(getUserId());
                state[i] = ((AuditableModelObject) entity).getWebUpdated();
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the {@link AuditServiceRevisionableChangeCaptureObject#getUpdatedByUuid} property of {@code entity} with the
     * {@link LoggedInUserRegistry#getLoggedInUserUuid()} if such a property exists in {@code entity}.
     */
    private boolean updateUpdatedByUuid(AuditServiceRevisionableChangeCaptureObjectBase entity, Object[] state,
            String[] propertyNames) {

        boolean propertyUpdated = false;
        // Unlike updateWebUpdated, there is no early return, so every property matching the name
        // is written.
        for (int i = 0; i < state.length; i++) {
            if (propertyNames[i].equalsIgnoreCase("updatedByUuid")) {
                // GWT-safe entities take a GwtFriendlyUuid built from the UUID's string form, and
                // a null updater stays null.
                if(entity instanceof AuditServiceRevisionableChangeCaptureObjectGWTSafe) {
                    final UUID updatedBy = getUpdatedByUuid();
                    ((AuditServiceRevisionableChangeCaptureObjectGWTSafe) entity).setUpdatedByUuid((updatedBy == null ? null : new GwtFriendlyUuid(updatedBy.toString())));
                    state[i] = ((AuditServiceRevisionableChangeCaptureObjectGWTSafe) entity).getUpdatedByUuid();
                } else {
                    ((AuditServiceRevisionableChangeCaptureObject) entity).setUpdatedByUuid(getUpdatedByUuid());
                    state[i] = ((AuditServiceRevisionableChangeCaptureObject) entity).getUpdatedByUuid();
                }
                propertyUpdated = true;
            }
        }

        return propertyUpdated;
    }

    /**
     * Updates the {@link AuditServiceRevisionableChangeCaptureObject#getOrgUuid()} property of {@code entity} with the
     * {@link CustomerRegistry#get()} or {@link LoggedInUserRegistry#getLoggedInOrgUuid()} if such a property exists in {@code entity} and isn't already set.
     */
    private boolean updateOrganizationUuid(AuditServiceRevisionableChangeCaptureObjectBase entity, Object[] state,
            String[] propertyNames) {

        boolean propertyUpdated = false;
        for (int i = 0; i < state.length; i++) {
            // The null check on state[i] keeps an organization already present in the entity's
            // state and only fills an empty one.
            if (propertyNames[i].equalsIgnoreCase("orgUuid")) {

                // Only set properties which weren't already set.
                if (state[i] == null) {
                    if(entity instanceof AuditServiceRevisionableChangeCaptureObjectGWTSafe) {
                        final UUID orgUuid = getOrganizationUuid();
                        ((AuditServiceRevisionableChangeCaptureObjectGWTSafe) entity).setOrgUuid((orgUuid == null ? null : new GwtFriendlyUuid(orgUuid.toString())));
                        state[i] = ((AuditServiceRevisionableChangeCaptureObjectGWTSafe) entity).getOrgUuid();
                    } else {
                        ((AuditServiceRevisionableChangeCaptureObject) entity).setOrgUuid(getOrganizationUuid());
                        state[i] = ((AuditServiceRevisionableChangeCaptureObject) entity).getOrgUuid();
                    }
                    propertyUpdated = true;
                }
            }
        }
        return propertyUpdated;
    }

    /**
     * Soft-delete detection. For example, a deletedId of 42 yields DELETE, while -1 yields UPDATE.
     * With no deletedId property it is always UPDATE.
     */
    private AuditServiceRevision.Operation getOperation(Object[] state, String[] propertyNames) {
        for (int i = 0; i < state.length; i++) {
            if (propertyNames[i].equalsIgnoreCase("deletedId") && ((Long)state[i]) != -1L) {
                return AuditServiceRevision.Operation.DELETE;
            }
        }

        return AuditServiceRevision.Operation.UPDATE;
    }

    /**
     * Keyword matching is case-sensitive on lowercase "select", "update" and "insert", so a
     * statement starting any other way, including uppercase, is returned unchanged.
     */
    public String onPrepareStatement(String sql) {
        if (logger.isDebugEnabled())
            logger.debug("ApplicationAuditInterceptor: Entering Method onPrepareStatement using SQL '" + sql + "'.");

        if (sql.startsWith("select"))
            return sql;

        // Reloaded from the registry for each statement. With no registry the set is empty, so no
        // table matches and nothing is rewritten.
        auditableTables = auditableTableRegistry == null
            ? new HashSet<String>()
            : auditableTableRegistry.getDisplayNameTableNameMap().values();

        if (sql.startsWith("update")) {
            // For an update, the table is the second space-separated token, for example "person"
            // in "update person set name=? where id=?".
            final String tableName = getTableName(sql, StatementType.UPDATE);
            if (auditableTables.contains(tableName)) {
                if (logger.isDebugEnabled())
                    logger.debug("ApplicationAuditInterceptor: Updating table '"
                        + tableName + "' with UserId = '" + getUserId() + "'");
                return injectWebUpdated(sql, tableName, StatementType.UPDATE);
            }
            return sql;
        } else if (sql.startsWith("insert")) {
            // For an insert, the table is the third token, for example "person" in "insert into
            // person (a, b) values (?, ?)".
            final String tableName = getTableName(sql, StatementType.INSERT);
            if (auditableTables.contains(tableName)) {
                if (logger.isDebugEnabled())
                    logger.debug("ApplicationAuditInterceptor: Inserting into table '"
                        + tableName + "' with UserId = '" + getUserId() + "'");
                return injectWebUpdated(sql, tableName, StatementType.INSERT);
            }
            return sql;
        }
        return sql;
    }

    /**
     * This method adds WEB_UPDATED column in insert/update statement
     *
     * @param sql       - input sql
     * @param tableName - name of the table the statement targets
     * @param type      - type of statement
     * @return sql with WEB_UPDATED column
     */
    private String injectWebUpdated(String sql, String tableName, StatementType type) {
        final StringBuilder sb = new StringBuilder(500);

        // Case-sensitive check for the uppercase column name; a lowercase web_updated in the SQL
        // is not detected.
        final boolean containsWebUpdated = sql.contains("WEB_UPDATED");
        if (type == StatementType.UPDATE) {
            // for update just check to see if web_updated column is in the
            // statement
            if (containsWebUpdated) {
                return sql;
            }

            // simple: string tokenizer, look for WHERE clause and inject into
            // statement
            final String[] tokens = sql.split(" ");
            for (int i = 0; i < tokens.length; i++) {
                if (!tokens[i].equalsIgnoreCase("WHERE")) {
                    sb.append(tokens[i]).append(" ");
                } else {
                    sb.append(", WEB_UPDATED = ").append(getUserId()).append(" ").append(tokens[i]).append(" ");
                }
            }
        } else if (type == StatementType.INSERT) {
            // WEB_CREATED is added only for tables listed as web-created and only when the
            // statement lacks it. This branch dereferences the registry, which onPrepareStatement
            // guarantees is non-null because an empty table set never reaches here.
            final Set<String> webCreatedTableNames = auditableTableRegistry.getWebCreatedTableNames();
            final boolean hasWebUpdatedColumn = (webCreatedTableNames != null && webCreatedTableNames.contains(tableName));
            final boolean addWebCreated = !sql.contains("WEB_CREATED") && hasWebUpdatedColumn;

            if (containsWebUpdated && !addWebCreated) {
                return sql;
            } else {
                // ok, this is a little more involved
                // have to find the first ')' and add WEB_UPDATED to the column list
                // also have to find second ')' and add WEB_UPDATED value to the value list
                // don't need to check where clause in insert statements
                final int firstCloseBraceIdx = sql.indexOf(")");
                final int secondCloseBraceIdx = sql.indexOf(")", firstCloseBraceIdx + 1);
                sb.append(sql.substring(0, firstCloseBraceIdx));
                if (!containsWebUpdated) {
                    sb.append(",WEB_UPDATED");
                }
                if(addWebCreated) {
                    sb.append(",WEB_CREATED");
                }

                sb.append(sql.substring(firstCloseBraceIdx, secondCloseBraceIdx));
                if (!containsWebUpdated) {
                    sb.append(",").append(getUserId());
                }
                if(addWebCreated) {
                    sb.append(",").append(getUserId());
                }
                sb.append(sql.substring(secondCloseBraceIdx));
            }

        }

        // Only the UPDATE and INSERT branches fill the builder; any other type yields an empty
        // string.
        return sb.toString();
    }

    /**
     * This method adds WEB_CREATED column in insert statement
     *
     * @param sql       - input sql
     * @param tableName - name of the table the statement targets
     * @param type      - type of statement
     * @return sql with WEB_CREATED column
     */
    private String injectWebCreated(String sql, String tableName, StatementType type) {
        final StringBuilder sb = new StringBuilder(500);
        if (sql.contains("WEB_CREATED")) {
            return sql;
        }
        // ok, this is a little more involved
        // have to find the first ')' and add WEB_CREATED to the column list
        // also have to find second ')' and add WEB_CREATED value to the value list
        // don't need to check where clause in insert statements
        if (type == StatementType.INSERT) {
            final int firstCloseBraceIdx = sql.indexOf(")");
            final int secondCloseBraceIdx = sql.indexOf(")", firstCloseBraceIdx + 1);
            sb.append(sql.substring(0, firstCloseBraceIdx));
            sb.append(",WEB_CREATED");
            sb.append(sql.substring(firstCloseBraceIdx, secondCloseBraceIdx));
            sb.append(",");
            sb.append(getUserId());
            sb.append(sql.substring(secondCloseBraceIdx));
        }

        return sb.toString();
    }


    /**
     * @param sql  - input sql
     * @param type - statement type
     * @return the table name at the statement type's position, or an empty string
     */
    private String getTableName(String sql, StatementType type) {
        // Tokens come from splitting on single spaces, so repeated spaces shift the positions. An
        // index of -1 or one past the last token gives "", which matches no auditable table.
        final String[] tokens = sql.split(" ");
        final int tableNameIdx = type.getTableNameIdx();
        return (tableNameIdx < tokens.length && tableNameIdx != -1) ? tokens[type.getTableNameIdx()] : "";
    }

    public LoggedInUserRegistry getLoggedInUserRegistry() {
        return loggedInUserRegistry;
    }

    public void setLoggedInUserRegistry(LoggedInUserRegistry loggedInUserRegistry) {
        this.loggedInUserRegistry = loggedInUserRegistry;
    }

    public CustomerRegistry getCustomerRegistry() {
        return customerRegistry;
    }

    public void setCustomerRegistry(CustomerRegistry customerRegistry) {
        this.customerRegistry = customerRegistry;
    }

    /**
     * Enumeration of Statement Type and Table name position in the sql string.
     */
    private enum StatementType {
        /**
         * Token position of the table name in "insert into <table> ...".
         */
        INSERT {
            public int getTableNameIdx() {
                return 2;
            }
        },
        /**
         * Token position of the table name in "update <table> ...".
         */
        UPDATE {
            public int getTableNameIdx() {
                return 1;
            }
        },
        /**
         * Token position of the table name in "delete from <table> ...".
         */
        DELETE {
            public int getTableNameIdx() {
                return 2;
            }
        };

        /**
         * Default of -1 means no known position, which getTableName turns into an empty table
         * name.
         */
        public int getTableNameIdx() {
            return -1;
        }
    }

    /**
     * Precondition: when internalUserId is null, the logged-in user registry must be set, because
     * it is used without a null check.
     */
    private Long getUserId() {
        return getInternalUserId() != null ? getInternalUserId() : getLoggedInUserRegistry().getLoggedInUserId();
    }

    private UUID getUpdatedByUuid() {
        return getLoggedInUserRegistry().getLoggedInUserUuid();
    }

    /**
     * The customer registry's value wins when present and non-null. Otherwise, or when it returns
     * null, the logged-in user's org is used, which may itself be null.
     */
    private UUID getOrganizationUuid() {
        UUID orgUuid = null;
        if(getCustomerRegistry() != null) {
            orgUuid = getCustomerRegistry().get();
        }
        if(orgUuid == null) {
            orgUuid = getLoggedInUserRegistry().getLoggedInOrgUuid();
        }

        return orgUuid;
    }

    public AuditableTableRegistry getAuditableTableRegistry() {
        return auditableTableRegistry;
    }

    public void setAuditableTableRegistry(AuditableTableRegistry auditableTableRegistry) {
        this.auditableTableRegistry = auditableTableRegistry;
    }

    public Long getInternalUserId() {
        return internalUserId;
    }

    public void setInternalUserId(Long internalUserId) {
        this.internalUserId = internalUserId;
    }

    /**
     * ACTO-394
     * Checks that a web credential which had an org doesn't lose it.
     */
    @VisibleForTesting
    boolean isWebCredsIsValid(Object[] currentState, Object[] previousState, String[] propertyNames) {

        // A null or empty propertyNames array is treated as valid.
        if(ArrayUtils.isEmpty(propertyNames)) return true;

        final int webCredentialIdx = indexOfWebCredentialProperty(propertyNames);
        // With no webCredential property or a missing snapshot, there is nothing to compare, so
        // the result is valid.
        if (webCredentialIdx == -1 || previousState == null || currentState == null) return true;

        WebCredential previous = (WebCredential) previousState[webCredentialIdx];
        WebCredential current = (WebCredential) currentState[webCredentialIdx];
        // Invalid only when the previous credential had an organization and the current one exists
        // without one. Dropping the credential entirely (current null) counts as valid.
        return !(previous != null && previous.getOrganization() != null
            && current != null && current.getOrganization() == null);
    }

    /**
     * If someone has an org and a web cred, make sure the web cred has an org too.
     */
    @VisibleForTesting
    boolean isWebCredsIsValid(Person p){
        // Valid unless the person has an organization and a web credential whose organization is
        // null.
        return p.getOrganization() == null
            || p.getWebCredential() == null
            || p.getWebCredential().getOrganization() != null;
    }

    /**
     * Returns the index of the first case-insensitive match, or -1 when there is none.
     */
    private int indexOfWebCredentialProperty(String[] propertyNames) {
        for (int x=0; x < propertyNames.length; x++){
            if (propertyNames[x].equalsIgnoreCase(WEB_CREDENTIAL)){
                return x;
            }
        }
        return -1;
    }
}
