package com.mitebex.apex.model.location;

import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.LogMessages;
import com.mitebex.foundation.log.LogProxy;
import com.mitebex.foundation.type.Cacheable;
import com.quabelor.revisions.AuditServiceRevisionableChangeCaptureObject;

import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * The OrgLanguage associates a Language with an Organization.
 */
public class OrgLanguage extends AlarmPointModelObject
    implements Comparable<OrgLanguage>, Cacheable, AuditServiceRevisionableChangeCaptureObject {

    /**
     * Serialization ID
     */
    private static final long serialVersionUID = -8672823639369135627L;

    public static final String DEFAULT_LOCALE = "en";
    public static final String DEFAULT_LANGUAGE_CODE = "en";

    /**
     * The Organization that this language is associated with
     */
    private Organization organization;

    /**
     * The language
     */
    private Language language;

    private UUID orgUuid;

    private UUID updatedByUuid;

    /**
     * The empty constructor
     */
    public OrgLanguage() {
        super();
    }

    /**
     * Return the language name, or null if no language is set
     */
    public String getName() {
        // Returns null when no language is set, unlike getCode, which validates first.
        return getLanguage() != null ? getLanguage().getName() : null;
    }

    /**
     * Return the code
     */
    public String getCode() {
        // Validation runs before the language is read, so the returned code is the language's
        // description.
        ensureValid();
        Language language = getLanguage();
        return language.getDescription();
    }

    /**
     * @return the Organization
     */
    public Organization getOrganization() {
        return organization;
    }

    /**
     * @param organization The organization to set
     */
    public void setOrganization(final Organization organization) {
        this.organization = organization;
    }

    /**
     * @return the Language
     */
    public Language getLanguage() {
        return language;
    }

    /**
     * @param language The language to set
     */
    public void setLanguage(final Language language) {
        this.language = language;
    }

    /**
     * Abstract method to get the Model Class for the Revisionable Object
     */
    @Override
    protected Class<? extends AlarmPointModelObject> getModelClass() {
        return OrgLanguage.class;
    }

    /**
     * Returns the required list
     */
    @Override
    public List<Object> registerRequired() {
        // The organization and the language are the required fields for this object.
        return createRequiredList(getOrganization(), getLanguage());
    }

    /**
     * Compares this object with the specified object for order.
     *
     * @param o the Object to be compared.
     * @return a negative integer, zero, or a positive integer as this object than the specified object.
     * @throws NullPointerException if the specified object is <tt>null</tt>.
     * @throws ClassCastException if the specified object's type prevents it from being compared to this Object.
     */
    public int compareTo(OrgLanguage o) {
        // Natural order follows the language; either side having no language throws.
        return getLanguage().compareTo(o.getLanguage());
    }

    /**
     * Return the org uuid
     */
    public UUID getOrgUuid() {
        return this.orgUuid;
    }

    /**
     * Set the org uuid
     */
    public void setOrgUuid(UUID orgUuid) {
        this.orgUuid = orgUuid;
    }

    /**
     * return updated by UUID
     */
    public UUID getUpdatedByUuid() {
        return this.updatedByUuid;
    }

    /**
     * Set the updated by UUID
     */
    public void setUpdatedByUuid(UUID updatedByUuid) {
        this.updatedByUuid = updatedByUuid;
    }

    /**
     * @return the default comparator
     */
    public static Comparator<OrgLanguage> getDefaultComparator() {
        return new DefaultOrgLanguageComparator();
    }

    /**
     * Returns a Comparator that sorts Languagees by name
     */
    public static class DefaultOrgLanguageComparator implements Comparator<OrgLanguage> {
        /**
         * The log proxy is keyed to a country comparator class; only the message lookup uses it.
         */
        static LogProxy proxy = new LogProxy(Country.DefaultCountryComparator.class);

        /**
         * Compare to instances by name
         *
         * @param obj1 first object
         * @param obj2 second object
         */
        public int compare(final OrgLanguage obj1, final OrgLanguage obj2) {
            // A null argument is reported as a ClassCastException; a null language or name on a
            // non-null object fails inside the comparison.
            if (obj1 != null && obj2 != null) {
                return obj1.getLanguage().getName().compareToIgnoreCase(obj2.getLanguage().getName());
            } else {
                throw new ClassCastException(proxy
                        .format(LogMessages.INVALID_COMPARE));
            }
        }
    }

    /**
     * Returns the names of the given languages, or only the default language when there are none.
     *
     * @param defaultLanguage the default language
     * @param languages list of languages
     */
    public static List<String> toNameList(String defaultLanguage, Collection<OrgLanguage> languages) {
        LinkedList<String> result = new LinkedList<>();
        // A null or empty collection yields a one-element list holding the default; otherwise the
        // default is not added. Entries with no language add null.
        if (languages != null && !languages.isEmpty()) {
            for (OrgLanguage language : languages) {
                result.add(language.getName());
            }
        } else {
            result.add(defaultLanguage);
        }
        return result;
    }
}
