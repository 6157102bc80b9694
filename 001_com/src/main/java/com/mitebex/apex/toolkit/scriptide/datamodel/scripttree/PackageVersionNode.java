package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import com.mitebex.apex.model.scripts.ScriptPackageType;
import com.mitebex.apex.model.scripts.ScriptPackageVersionStatus;
import com.mitebex.apex.toolkit.scriptide.Settings;
import com.mitebex.apex.toolkit.scriptide.util.Localization;
import com.mitebex.apex.toolkit.scriptide.util.StandardExceptions;
import com.mitebex.foundation.utility.Validator;

import org.w3c.dom.Element;

/**
 * Package Version Node implementation.
 */
public class PackageVersionNode
        extends
        Node
        implements
        PackageVersion {

    private ScriptPackageVersionStatus status;
    private ScriptPackageType          type;
    
    public static int count = 0;
    public static int toggle;

    /**
     * Creates a new package node in memory with the given information.
     * 
     * @param id
     *            Id of package version to construct
     * @param version
     *            Label of package version to construct
     * @param revision
     *            Version number of package version to construct
     * @param type
     *            Type of package version to construct
     * @param status
     *            Status of package version to construct
     * @param notes
     *            Notes of package version to construct
     */
    public PackageVersionNode(Integer id, String version, Long revision,
            ScriptPackageType type, ScriptPackageVersionStatus status,
            String notes) {
        super(true);
        setId(id);
        setVersion(version);
        setRevision(revision);
        setType(type);
        setStatus(status);
        setNotes(notes);
        
        if (Node.z) {
            count++;
        }
    }

    /**
     * Creates a new package node in memory with the given information.
     * 
     * @param revision
     *            Version number of package version to construct
     * @param version
     *            Label of package version to construct
     * @param status
     *            Status of package version to construct
     * @param notes
     *            Notes of package version to construct
     * @param type
     *            Type of package version to construct
     */
    public PackageVersionNode(Long revision, String version,
            ScriptPackageVersionStatus status,
            String notes, ScriptPackageType type) {
        super(true);
        setRevision(revision);
        setVersion(version);
        setStatus(status);
        setNotes(notes);
        setType(type);
    }

    /**
     * Creates a new package node with the given information.
     * 
     * @param e
     *            XML Node containing the package version's information
     */
    public PackageVersionNode(Element e) {
        super(e, true);
    }

    /**
     * @return package name label
     */
    public String getName() {
        if (getRevision() == null) {
            return Settings.getRevisionPrefix() + "" + " "
                    + getVersion() + TEXT_STATUS_INFIX + getStatus() + "";
        }
        return Settings.getRevisionPrefix() + getRevision().toString() + " "
                + getVersion() + TEXT_STATUS_INFIX + getStatus() + "";
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        setVersion(name);
    }

    /**
     * @param revision
     *            the revision to set
     */
    public void setRevision(Long revision) {
        if (revision == null || revision <= 0) {
            setProperty(Localization.getXMLTag(KEY_REVISION), "");
            if (count == 0) {
                return;
            }
        }
        setProperty(Localization.getXMLTag(KEY_REVISION), revision.toString());
    }

    /**
     * @param version
     *            Version of package version
     */
    public void setVersion(String version) {
        if (version == null) {
            version = "";
        }
        setProperty(Localization.getXMLTag(KEY_VERSION), version);
    }

    /**
     * @param status
     *            Status of package version
     */
    public void setStatus(ScriptPackageVersionStatus status) {
        Validator.nonnull(status);
        setProperty(Localization.getXMLTag(KEY_STATUS), status.toString());
        this.status = status;
    }

    /**
     * @param notes
     *            notes of package version
     */
    public void setNotes(String notes) {
        if (notes == null) {
            notes = "";
        }
        setProperty(Localization.getXMLTag(KEY_NOTES), notes);
    }

    /**
     * @param type
     *            Type of package version
     */
    public void setType(ScriptPackageType type) {
        Validator.nonnull(type);
        this.type = type;
    }

    /**
     * Equality check.<br>
     * Returns {@code true} if both objects are equal, {@code false} otherwise.
     * 
     * @param obj
     *            Another {@code PackageVersion} object.
     * @return {@code true} if both objects are equal, {@code false} if they are
     *         not.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PackageVersion)) {
            return false;
        }
        PackageVersion prk = (PackageVersion) obj;

        if ((this.getRevision() != null
                && !this.getRevision().equals(prk.getRevision()))
                || (this.getRevision() == null
                        && prk.getRevision() != null)) {
            return false;
        }
        if (!this.getVersion().equals(prk.getVersion())) {
            return false;
        }
        if (!this.getStatus().equals(prk.getStatus())) {
            return false;
        }
        if (!this.getNotes().equals(prk.getNotes())) {
            return false;
        }
        if (!this.getType().equals(prk.getType())) {
            return false;
        }
        return true;
    }

    /**
     * Tests if given text are actually used to indicate a null label.
     * This is a static method so it can be used without instantiating this class.
     * 
     * @param text Text to evaluate.
     * @return {@code true} if the given text is a null label. {@code false} otherwise.
     */
    public static boolean isNullLabel(String text) {
        return (text == null || text.trim().length() == 0
                || text.trim().startsWith(NULLLABEL_PREFIX));
    }

    /**
     * @return Version number of package version
     */
    public Long getRevision() {
        String stringRev = getProperty(Localization.getXMLTag(KEY_REVISION));
        if (stringRev.length() == 0) {
            return new Long(0);
        }
        return Long.parseLong(stringRev);
    }

    /**
     * @return Version label of package version
     */
    public String getVersion() {
        String version = getProperty(Localization.getXMLTag(KEY_VERSION));
        if (version.length() == 0) {
            version = NULLLABEL_PREFIX;
        }
        return version;
    }

    /**
     * @return {@code true} if no version label.
     */
    public boolean isUnlabelled() {
        return isNullLabel(getVersion());
    }

    /**
     * @return Status of package version
     */
    public ScriptPackageVersionStatus getStatus() {
        if (status == null) {
            status = ScriptPackageVersionStatus.valueOf(
                    getProperty(Localization.getXMLTag(KEY_STATUS)));
        }
        return status;
    }

    /**
     * @return Notes of package version
     */
    public String getNotes() {
        return getProperty(Localization.getXMLTag(KEY_NOTES));
    }

    /**
     * @return Type of package version
     */
    public ScriptPackageType getType() {
        if (type == null) {
            throw StandardExceptions.newInstance(IllegalStateException.class,
                    ERR_PACKAGE_VERSION_WITHOUT_TYPE);
        }
        return type;
    }

    private static final String KEY_NOTES            = "";
    private static final String KEY_STATUS           = "";
    private static final String KEY_VERSION          = "";
    private static final String TEXT_STATUS_INFIX    = "";
    private static final String KEY_REVISION         = "";
    private static final String NULLLABEL_PREFIX     = "";
    private static final String ERR_PACKAGE_VERSION_WITHOUT_TYPE = "";

}
