package com.quabelor.revisions.service;

import com.google.common.annotations.VisibleForTesting;
import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.dao.hibernate.interceptors.ApplicationAuditInterceptor;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;
import com.quabelor.messaging.schema.XAvroTopicSchema;
import com.quabelor.reb.services.PresentationService;
import com.quabelor.reb.services.panel.MessagePanelService;
import com.quabelor.revisions.AuditServiceRevision;
import com.quabelor.revisions.AuditServiceRevisionableObject;
import com.quabelor.revisions.GroupSupervisorAuditServiceRevisionableObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.collection.internal.PersistentSet;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.CollectionType;
import org.hibernate.type.Type;
import org.springframework.kafka.core.DefaultKafkaProducerFactory;
import org.springframework.kafka.core.KafkaTemplate;
import org.springframework.util.Assert;

/**
 * Service responsible for audit logging of changes to data managed by Hibernate. This audit data will be emitted to a Kafka Topic.
 *
 * Revisionable objects will need to implement the {@link AuditServiceRevisionableObject} interface.
 *
 * On each audited operation (create, update, delete) a new {@link AuditServiceRevision} instance should be enqueued with the service.
 *
 * When service {@link #emitRevisions()} is triggered, all new events will be emitted and emission log queue will be cleared.
 * Failed revision records writes to the topic does not cause the service emission queue to be repopulated.
 */
public class RevisionAuditingService
{
    private static final String REVISIONS_TOPIC_NAME = "revisions";
    protected final Log logger = LogFactory.getLog(getClass());
    /**
     * Keyed by the revisionable object, so only the first revision per object is kept until the
     * next emit; LinkedHashMap preserves enqueue order for emission. All access holds the map's
     * lock.
     */
    private final Map<AuditServiceRevisionableObject, AuditServiceRevision> updates;

    private boolean serviceEnabled;

    private KafkaTemplate<UUID, byte[]> kafkaTemplate;

    private SessionFactory sessionFactory;
    private OrganizationService organizationService;
    private MessagePanelService messagePanelService;
    private PersonService personService;
    private PresentationService presentationService;
    private RecipientDAO recipientDAO;
    private EventDAO eventDAO;
    private CompanyConstantService companyConstantService;
    private DefaultKafkaProducerFactory<UUID, byte[]> kafkaProducerFactory;
    private GroupRevisionConverter groupRevisionConverter;
    private GroupAuditExaminer groupAuditExaminer;

    public RevisionAuditingService(ApplicationAuditInterceptor applicationAuditInterceptor,
                                   DefaultKafkaProducerFactory<UUID, byte[]> kafkaProducerFactory,
                                   boolean serviceEnabled)
    {
        groupAuditExaminer = new GroupAuditExaminer();
        updates = new LinkedHashMap<>();
        this.serviceEnabled = serviceEnabled;
        this.kafkaProducerFactory = kafkaProducerFactory;

        // When disabled, the interceptor is never wired to this service and may be null.
        if (serviceEnabled)
        {
            Assert.notNull(applicationAuditInterceptor, "applicationAuditInterceptor cannot be null");
            applicationAuditInterceptor.setRevisionAuditingService(this);
        }
    }

    public boolean isEnabledForCustomer(Long orgId)
    {
        if (orgId == null)
        {
            throw new IllegalArgumentException("Unable to determine if revisions are enabled. Organization id is not set.");
        }

        // With no constant service configured, every customer counts as disabled rather than
        // failing.
        return companyConstantService != null &&
               companyConstantService.getConstantBooleanValue(orgId, ConstantKey.AUDITSTORE_PRODUCER_SERVICE);
    }

    public void saveRevisionableObject(AuditServiceRevisionableObject revisionableObject)
    {
        if (revisionableObject != null)
        {
            getSession().saveOrUpdate(revisionableObject);
        }
    }

    /**
     * Adds a new revision record of a {@link AuditServiceRevisionableObject} to the queue if an instance has not been declared already
     *
     * @param revision A revision to be enqueued
     */
    public void enqueueRevision(AuditServiceRevision revision)
    {
        try
        {
            AuditServiceRevisionableObject revisionableObject = revision.getRevisionableObject();
            // Guards the map against concurrent enqueue and emit calls.
            synchronized (updates)
            {
                // Later revisions of an already queued object are dropped, keeping the first
                // operation and enqueue time.
                if (!updates.containsKey(revisionableObject))
                {
                    revision.setEnqueueTime(System.currentTimeMillis());

                    // Objects with Hibernate class metadata have their collections initialized; the
                    // metamodel answers null for a class with no mapping
                    ClassMetadata classMetadata = (ClassMetadata) ((SessionFactoryImplementor) sessionFactory).getMetamodel().entityPersisters().get(revisionableObject.getClass().getName());
                    if (classMetadata != null)
                    {
                        String[] propertyNames = classMetadata.getPropertyNames();
                        for (String name : propertyNames)
                        {
                            Object propertyValue = classMetadata.getPropertyValue(revisionableObject, name);
                            Type propertyType = classMetadata.getPropertyType(name);
                            // If this revisionable object has a field that is a collection, we want to traverse it to init it
                            if (null != propertyValue && propertyType instanceof CollectionType)
                            {
                                CollectionType collectionType = (CollectionType) propertyType;
                                // Walking the collection forces lazy Hibernate collections to load
                                // now, while the session is open, so conversion at emit time can
                                // read them.
                                collectionType.getElementsIterator(propertyValue, null);
                            }
                        }
                    }
                    updates.put(revisionableObject, revision);
                }
            }
        }
        catch (RuntimeException e)
        {
            // If anything goes wrong in the building of the revision, we log and swallow it.
            logger.warn("There was an error during revision enqueue", e);
        }
    }

    /**
     * Drains the queue and sends each revision. A failure on one revision is logged and skipped;
     * nothing is requeued.
     */
    public void emitRevisions()
    {
        AuditServiceRevision[] valuesToEmmit = null;
        //Keeps the locked code to the minimum.
        synchronized (updates)
        {
            Collection<AuditServiceRevision> values = updates.values();
            if (!values.isEmpty())
            {
                // Copies and clears under the lock so conversion and Kafka sends run without
                // holding it; revisions enqueued meanwhile wait for the next call.
                valuesToEmmit = values.toArray(new AuditServiceRevision[values.size()]);
                updates.clear();
            }
        }

        if (valuesToEmmit != null)
        {
            for (AuditServiceRevision rev : valuesToEmmit)
            {
                RevisionWithOrgId revision;
                
                try
                {
                    revision = createRevisionRecord(rev.getEnqueueTime(), rev);
                }
                catch (RuntimeException e)
                {
                    // If the transformation of a revision to Avro format failed for any reason, we log and swallow the message
                    logger.error("Error attempting to create a revision entry", e);
                    // A failed conversion skips only this revision; the rest of the batch still
                    // goes out.
                    continue;
                }

                try
                {
                    postToKafka(revision);
                }
                catch (RuntimeException e)
                {

                    logger.error(String.format("Error attempting to save a revision entry of type %s", revision.getRecord().getClass().toString()), e);
                }
            }
        }
    }

    /**
     * Takes a revision enqueued for a change in a revisionable object and specifically transforms it into the proper schema class for writing to Kafka
     * @param ms The timestamp of the time of entry milliseconds since epoch for enqueuing time
     * @param revision The revision that was enqueued
     * @return the Avro object for consumption via Kafka
     */
    private RevisionWithOrgId createRevisionRecord(Long ms, AuditServiceRevision revision)
    {
        // Only group supervisor revisions are supported; any other type throws and is logged and
        // skipped by the caller. The ms argument is not used here.
        if (revision.getRevisionableObject() instanceof GroupSupervisorAuditServiceRevisionableObject) {
            return getGroupRevisionConverter().revisionOfGroupSupervisor(revision);
        } else {
            throw new NotImplementedException("No converter has been implemented for revisions of type " + revision.getRevisionableObject().getClass().getSimpleName() );
        }
    }

    private void postToKafka(RevisionWithOrgId record)
    {
        KafkaTemplate<UUID, byte[]> kafkaTemplate = getKafkaTemplate();
        if (kafkaTemplate != null)
        {
            // Sent with the org UUID as key and the Avro binary as value. The send result is not
            // awaited, so only errors thrown synchronously reach the caller's catch.
            getKafkaTemplate().send(REVISIONS_TOPIC_NAME, record.getOrgId(), record.getRecord().toAvroBinary(XAvroTopicSchema.REVISIONS));
        }
    }

    private KafkaTemplate<UUID, byte[]> getKafkaTemplate()
    {
        // Optimize and if service is disabled, just return a null kafkaTemplate, this will cause the topic not to be written to
        if (!serviceEnabled)
        {
            return null;
        }
        if (kafkaTemplate == null)
        {
            // Created lazily on first use from the producer factory given at construction.
            kafkaTemplate = new KafkaTemplate<>(kafkaProducerFactory);
        }
        return kafkaTemplate;
    }

    @VisibleForTesting
    public void setKafkaTemplate(KafkaTemplate<UUID, byte[]> kafkaTemplate)
    {
        this.kafkaTemplate = kafkaTemplate;
    }

    private GroupRevisionConverter getGroupRevisionConverter()
    {
        if(groupRevisionConverter == null)
        {
            // Created once, with whatever person service is set at first use; later
            // setPersonService calls do not reach it.
            groupRevisionConverter = new GroupRevisionConverter(getPersonService());
        }
        return groupRevisionConverter;
    }

    private Session getSession()
    {
        return sessionFactory.getCurrentSession();
    }

    public MessagePanelService getMessagePanelService()
    {
        return messagePanelService;
    }

    public void setMessagePanelService(MessagePanelService messagePanelService)
    {
        this.messagePanelService = messagePanelService;
    }

    public PersonService getPersonService()
    {
        return personService;
    }

    public void setPersonService(PersonService personService)
    {
        this.personService = personService;
    }

    public OrganizationService getOrganizationService()
    {
        return organizationService;
    }

    public void setOrganizationService(OrganizationService organizationService)
    {
        this.organizationService = organizationService;
    }

    public RecipientDAO getRecipientDAO()
    {
        return recipientDAO;
    }

    public void setRecipientDAO(RecipientDAO recipientDAO)
    {
        this.recipientDAO = recipientDAO;
    }

    public EventDAO getEventDAO()
    {
        return eventDAO;
    }

    public void setEventDAO(EventDAO eventDAO)
    {
        this.eventDAO = eventDAO;
    }

    public PresentationService getPresentationService()
    {
        return presentationService;
    }

    public void setPresentationService(PresentationService presentationService)
    {
        this.presentationService = presentationService;
    }

    public CompanyConstantService getCompanyConstantService()
    {
        return companyConstantService;
    }

    public void setCompanyConstantService(CompanyConstantService companyConstantService)
    {
        this.companyConstantService = companyConstantService;
    }

    public void setSessionFactory(SessionFactory sessionFactory)
    {
        this.sessionFactory = sessionFactory;
    }

    public boolean isAuditableInsert(AuditServiceRevisionableObject entity)
    {
        return isAuditable(entity);
    }

    public boolean isAuditable(AuditServiceRevisionableObject entity)
    {
        // Throws IllegalArgumentException when the entity has no org id.
        if(isEnabledForCustomer(entity.getOrgId()))
        {
            if(entity instanceof GroupSupervisorAuditServiceRevisionableObject)
            {
                // Group supervisor objects also need the org's group-revision flag; person objects
                // are never audited, and other types are audited whenever the customer is enabled.
                return organizationService.isWritingGroupRevisionsToKafka(((GroupSupervisorAuditServiceRevisionableObject)entity).getGroup().getOrganization());
            }
            else if (entity instanceof Person)
            {
                // NB. We are not currently supporting auditing of person changes.
                return false;
            }
            else
            {
                return true;
            }
        }
        else
        {
            return false;
        }
    }

    public boolean isAuditableUpdate(AuditServiceRevisionableObject entity, Object[] currentState, Object[] previousState, String[] propertyNames)
    {
        if(isAuditable(entity))
        {
            if(entity instanceof GroupSupervisorAuditServiceRevisionableObject)
            {
                // Repeats the group revision check already made in isAuditable; the state arrays
                // are not consulted.
                return organizationService.isWritingGroupRevisionsToKafka(((GroupSupervisorAuditServiceRevisionableObject)entity).getGroup().getOrganization());
            }
            return true;
        }
        return false;
    }


    public boolean isAuditableDelete(AuditServiceRevisionableObject entity)
    {
        return isAuditable(entity);
    }

    public boolean isGroupSupervisors(PersistentSet set)
    {
        return groupAuditExaminer.isGroupSupervisors(set);
    }
}
