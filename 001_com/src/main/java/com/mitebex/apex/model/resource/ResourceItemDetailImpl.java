/*
 * Holds the stored, screen-level details of one resource together with the set of ResourceItem
 * recordings that share them, one per resource set. The event domain is stored as null for the
 * global and common domains, and getEventDomainName rebuilds the shown name from that null and the
 * org id: org 0 reads as global, any other org as common. isGlobal and isCommon test that rebuilt
 * name. Recorded languages come from each item's resource set type, and valid languages are those
 * also in a given org list. Static helpers and nested comparators apply the same domain rules to
 * raw values and order details by one field each.
 */
package com.mitebex.apex.model.resource;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.DurableModelObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.utility.StringUtility;

import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.StringUtils;

/**
 * @see ResourceItemDetail
 */
public class ResourceItemDetailImpl extends AlarmPointModelObject implements ResourceItemDetail, DurableModelObject {
	/** the serial version id */
	private static final long serialVersionUID = -6020856835360322855L;
	
	private ResourceItemType resourceItemType;
	
	/**
	 * Org owning the detail; 0 reads as the global domain when no event domain is stored, and
	 * setting the domain to global forces it back to 0.
	 */
	private long orgId;
	
    /* the name of the event domain the resource is associated with */
    private String eventDomain;
    
    /* the phrase spoken on the phone immediately before the recording is played */
    private String recordingPhrase;
    
    /* the actual name for the resource. No 2 resources, regardless of type or org,
     * should ever have the same resource identifier.
     */
    private String resourceIdentifier;
    
    /** the description of the resource */
    private String description;
	
    /** if it is cached to the sql datastore */
    private boolean isCacheable;
    
    private boolean isTransient;

    /* the ResourceItem set of which this is a container */
    private Set<ResourceItem> items;
    
    /* id of the detail once marked deleted, -1 while not deleted */
    private long deletedId = -1;
    
    /**
     * Constructor to create a new ResourceItemDetailImpl object
     */
    public ResourceItemDetailImpl() {
        // An id of 0 is what isNew tests, so a fresh detail reports new until a non-zero id is
        // set.
        super();
        this.setId(0);
    }

    /**
	 * @see ResourceItemDetail#isNew()
	 */
	public boolean isNew() {
		return getId() == 0L;
	}
	
	/**
	 * The same id that isNew checks, boxed to Long; UniqueIdComparator orders details by it.
	 */
	public Long getUniqueIdentifier() {
		return this.getId();
	}
	
	/** @see ResourceItemDetail#getDescription() */
	public String getDescription() {
		return description;
	}

	/** @see ResourceItemDetail#setDescription(java.lang.String) */
	public void setDescription(String description) {
		// The description may be null and is limited to 200 characters; the check comes before the
		// assignment, so the old value stays if it throws.
		checkLength("Description", description, null, 200);
		this.description = description;
		return;
	}

	/** @see ResourceItemDetail#getEventDomain() */
	public String getEventDomain() {
		return eventDomain;
	}

	/** @see ResourceItemDetail#setEventDomain(java.lang.String) */
	public void setEventDomain(String eventDomain) {
	    internalSetEventDomain(eventDomain);
		return;
	}

	/** @see ResourceItemDetail#getRecordingPhrase() */
	public String getRecordingPhrase() {
		return recordingPhrase;
	}

	/** @see ResourceItemDetail#setRecordingPhrase(java.lang.String) */
	public void setRecordingPhrase(String recordingPhrase) {
		// Limited to 0 to 100 characters, and the pattern needs one or more characters with no
		// pipe in them, so an empty phrase does not match.
		checkLength("Recording Phrase", recordingPhrase, 0, 100);
        checkRegex("Recording Phrase", recordingPhrase, "[^|]+");
		this.recordingPhrase = recordingPhrase;
		return;
	}

	/** @see ResourceItemDetail#getResourceIdentifier() */
	public String getResourceIdentifier() {
		return resourceIdentifier;
	}

	/** @see ResourceItemDetail#setResourceIdentifier(String) */
	public void setResourceIdentifier(String resourceIdentifier) {
		// Unlike description and phrase, the identifier goes through no checks here.
		this.resourceIdentifier = resourceIdentifier;
		return;
	}

	/** @see ResourceItemDetail#isCacheable() */
	public boolean isCacheable() {
		return isCacheable;
	}
	/** @see ResourceItemDetail#setCacheable(boolean) */
	public void setCacheable(boolean isCacheable) {
		this.isCacheable = isCacheable;
		return;
	}

	public boolean isTransient() {
		return isTransient;
	}
	public void setTransient(boolean isTransient) {
		this.isTransient = isTransient;
		return;
	}

	/**
	 * @see ResourceItemDetail#getItems()
	 */
	public Set<ResourceItem> getItems() {
		// Created lazily, so getItems never returns null, even after setItems(null); a set passed
		// to setItems is kept and returned as is, so changes through it reach this detail.
		if (items == null) {
			items = new HashSet<ResourceItem>();
		}
		return items;
	}

	/** @see ResourceItemDetail#getSortedItems() */
	public SortedSet<ResourceItem> getSortedItems() {
	    // A new sorted copy on each call, ordered by the voice language of each item's resource
	    // set, ignoring case. Two items whose languages compare equal keep only one entry in the
	    // copy, and every item needs a resource set.
	    SortedSet<ResourceItem> sortedItems = new TreeSet<ResourceItem>(new ResourceItemImpl.DefaultResourceItemComparator());
	    sortedItems.addAll(getItems());
	    return sortedItems;
	}

	/**
	 * @see ResourceItemDetail#setItems(Set)
	 */
	public void setItems(Set<ResourceItem> items) {
		this.items = items;
		return;
	}

	/** @see ResourceItemDetail#getEventDomainName() */
    public String getEventDomainName() {
        // Example: stored domain "Sales" gives "Sales"; with no stored domain, org 5 gives
        // "common" and org 0 gives "global".
        if (getEventDomain() != null) {
            return getEventDomain();
        } else if (getOrgId() != 0) {
            return COMMON_DOMAIN;
        } else {
            return GLOBAL_DOMAIN;
        }
    }
    
    public void setEventDomainName(String domainName) {
        internalSetEventDomain(domainName);
        return;
    }
    
    private void internalSetEventDomain(String domainName) {
        // set the event domain to null if the domain is global or common
        if (domainName == null || domainName.equalsIgnoreCase(GLOBAL_DOMAIN) || domainName.equalsIgnoreCase(COMMON_DOMAIN)) {
            this.eventDomain = null;
        } else {
            this.eventDomain = domainName;
        }
        
        // Only global changes the org; passing "common" leaves it alone, so with org 0 the name
        // then reads back as "global".
        if (domainName != null && domainName.equalsIgnoreCase(GLOBAL_DOMAIN)) {
            setOrgId(0L);
        }
    }
    
	/**
	 * @see ResourceItemDetail#isCommon()
	 */
	public boolean isCommon() {
	    // The stored domain can never be "common", so this is true only when no domain is stored
	    // and the org is not 0.
	    return getEventDomainName().equals(COMMON_DOMAIN);
	}

    /**
     * @see ResourceItemDetail#isGlobal()
     */
	public boolean isGlobal() {
	    // True only when no domain is stored and the org is 0.
	    return getEventDomainName().equals(GLOBAL_DOMAIN);
	}

    /**
     * @see ResourceItemDetail#getRecordedLanguages()
     */
	public SortedSet<String> getRecordedLanguages() {
	    SortedSet<String> langs = new TreeSet<String>();
        for (ResourceItem item : getItems()) {
            // valueOf needs the exact enum name, so a type such as "english" throws here, while
            // ResourceSetImpl.getVoiceLanguage matches names ignoring case.
            ResourceSetType type = ResourceSetType.valueOf(item.getResourceSet().getType());
            // Types with no voice language, such as NAMES, are skipped; the TreeSet drops repeated
            // languages and sorts the rest.
            if (type.getVoiceLanguage() != null) {
                langs.add(type.getVoiceLanguage());
            }
        }        
        return langs;
	}

    /** @see ResourceItemDetail#getValidLanguages(Collection) */
    public SortedSet<String> getValidLanguages(Collection<String> orgSupportedLanguages) {
        // Example: recorded {English, French} with org languages {French, German} gives {French};
        // the match is case-sensitive and the result is sorted.
        TreeSet<String> t = new TreeSet<String>(CollectionUtils.intersection(getRecordedLanguages(), orgSupportedLanguages));
        return t;
    }

    public static Comparator<ResourceItemDetailImpl> getUniqueIdComparator() {
        return new UniqueIdComparator();
    }

    /**
     * @return whether the org id denotes the global domain
     */
    public static boolean isGlobal(Long orgId) {
        // Unboxes, so a null orgId throws NullPointerException.
        return orgId.longValue() == 0;
    }

    /**
     * @return whether the org id and domain denote the common domain
     */
    public static boolean isCommon(Long orgId, String domain) {
        // Only positive orgs can be common, and the domain must be empty or "common" in any case.
        return orgId > 0 && (StringUtils.isEmpty(domain) || domain.equalsIgnoreCase(COMMON_DOMAIN));
    }
    
    /**
     * @return the lower-cased domain name for the org id and domain
     */
    public static String getDomainName(Long orgId, String domain) {
        // Traced: (5, "Common") gives "common"; (0, null) gives "global"; (0, "Ops") gives "ops";
        // (7, "Ops") gives "ops"; (-1, null) gives "".
        domain = StringUtils.isNotEmpty(domain) ? domain.toLowerCase() : "";
        
        if (isCommon(orgId, domain)) {
            return COMMON_DOMAIN;
        } else if (isGlobal(orgId)) {
            return StringUtils.isNotEmpty(domain) ? domain : GLOBAL_DOMAIN;
        } else {
            return domain;
        }
    }
    
	public static class UniqueIdComparator implements Comparator<ResourceItemDetailImpl> {
        static LogProxy proxy = new LogProxy(UniqueIdComparator.class);
        
        public int compare(ResourceItemDetailImpl d1, ResourceItemDetailImpl d2) {
            // A null argument throws ClassCastException with a formatted log message; each
            // comparator below does the same.
            if (d1 == null || d2 == null) {
                throw new ClassCastException(proxy.format(LogMessages.INVALID_RESD_COMPARE));
            }
           return d1.getUniqueIdentifier().compareTo(d2.getUniqueIdentifier());
       }
	}

    public static Comparator<ResourceItemDetailImpl> getEventDomainComparator() {
        return new EventDomainComparator();
    }

    public static class EventDomainComparator implements Comparator<ResourceItemDetailImpl> {
        static LogProxy proxy = new LogProxy(EventDomainComparator.class);
        
        public int compare(ResourceItemDetailImpl d1, ResourceItemDetailImpl d2) {
            if (d1 == null || d2 == null) {
                throw new ClassCastException(proxy.format(LogMessages.INVALID_RESD_COMPARE));
            }
           // Details with no stored domain sort under their rebuilt names, "common" or "global".
           return d1.getEventDomainName().compareToIgnoreCase(d2.getEventDomainName());
       }
    }

    public static Comparator<ResourceItemDetailImpl> getPhraseComparator() {
        return new RecordingPhraseComparator();
    }

    public static class RecordingPhraseComparator implements Comparator<ResourceItemDetailImpl> {
        static LogProxy proxy = new LogProxy(RecordingPhraseComparator.class);
        
        public int compare(ResourceItemDetailImpl d1, ResourceItemDetailImpl d2) {
            if (d1 == null || d2 == null) {
                throw new ClassCastException(proxy.format(LogMessages.INVALID_RESD_COMPARE));
            }
           // Both recording phrases must be non-null.
           return d1.getRecordingPhrase().compareToIgnoreCase(d2.getRecordingPhrase());
       }
    }

    public static Comparator<ResourceItemDetailImpl> getFileNameComparator() {
        return new FileNameComparator();
    }

    public static class FileNameComparator implements Comparator<ResourceItemDetailImpl> {
        static LogProxy proxy = new LogProxy(FileNameComparator.class);
        
        public int compare(ResourceItemDetailImpl d1, ResourceItemDetailImpl d2) {
            if (d1 == null || d2 == null) {
                throw new ClassCastException(proxy.format(LogMessages.INVALID_RESD_COMPARE));
            }
           // Orders by resource identifier, ignoring case.
           return d1.getResourceIdentifier().compareToIgnoreCase(d2.getResourceIdentifier());
       }
    }

    public static Comparator<ResourceItemDetailImpl> getDescriptionComparator() {
        return new DescriptionComparator();
    }

    public static class DescriptionComparator implements Comparator<ResourceItemDetailImpl> {
        static LogProxy proxy = new LogProxy(DescriptionComparator.class);
        
        public int compare(ResourceItemDetailImpl d1, ResourceItemDetailImpl d2) {
            if (d1 == null || d2 == null) {
                throw new ClassCastException(proxy.format(LogMessages.INVALID_RESD_COMPARE));
            }
            
            // Whatever StringUtility.isEmptyString treats as empty sorts first, and two empty
            // descriptions compare equal; otherwise the order ignores case.
            if (StringUtility.isEmptyString(d1.getDescription()) && StringUtility.isEmptyString(d2.getDescription())) {
                return 0;
            } else if (StringUtility.isEmptyString(d1.getDescription())) {
                return -1;
            } else if (StringUtility.isEmptyString(d2.getDescription())) {
                return 1;
            } else {
                return d1.getDescription().compareToIgnoreCase(d2.getDescription());
            }
       }
    }

    /** @return the resource type of the detail itself */
    public ResourceItemType getResourceItemType() {
        return resourceItemType;
    }

    public void setResourceItemType(ResourceItemType resourceItemType) {
        this.resourceItemType = resourceItemType;
        return;
    }
    
    /** {@inheritDoc} */
    public boolean getIsDeleted() {
        // -1 is the not-deleted mark, so any other value, even 0, counts as deleted.
        return deletedId != -1;
    }

    /** @see DurableModelObject#setIsDeleted(boolean) */
    public void setIsDeleted(boolean isDeleted) {
        // Passing false does nothing, so a deleted mark cannot be cleared here; the id is copied
        // at the moment it is marked.
        if (isDeleted) {
            // to delete, we set the deleteId to the current id
            this.deletedId = this.getId();
        }
    }

    public long getOrgId() {
        return this.orgId;
    }

    public void setOrgId(long orgId) {
        // Changing the org does not touch the stored event domain.
        this.orgId = orgId;
    }

    /**
     * @see AlarmPointModelObject#getModelClass()
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return ResourceItemDetailImpl.class;
    }

}
