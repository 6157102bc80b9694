package com.mitebex.apex.toolkit.scriptide.datamodel.scripttree;

import com.mitebex.apex.toolkit.scriptide.util.Localization;

import org.w3c.dom.Element;

/**
 * Organization Node implementation.
 */
public class OrganizationNode
        extends
        Node
        implements
        Organization {

    private static final long  serialVersionUID = -4726544077989469885L;
    private static final String KEY_NAME        = "";

    /**
     * Creates a new organization node in memory with the given information.
     * 
     * @param id
     *            Id of organization to construct
     * @param name
     *            Name of organization to construct
     */
    public OrganizationNode(int id, String name) {
        super(true);
        setId(id);
        setName(name);
    }

    /**
     * Creates an organization node with the given information.
     * 
     * @param e
     *            XML Node containing the organization's information
     */
    public OrganizationNode(Element e) {
        super(e, true);
    }

    /**
     * @return organization name label
     */
    public String getName() {
        return getProperty(Localization.getXMLTag(KEY_NAME));
    }

    /**
     * @param name
     *            the name to set
     */
    public void setName(String name) {
        setProperty(Localization.getXMLTag(KEY_NAME), name);
    }

    /**
     * Equality check.<br>
     * Returns {@code true} if both objects are equal, {@code false} otherwise.
     * 
     * @param obj
     *            Another {@code Organization} object.
     * @return {@code true} if both objects are equal, {@code false} if they are
     *         not.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Organization)) {
            return false;
        }
        Organization org = (Organization) obj;

        if (this.getId() == org.getId()
                || (this.getId() != null && this.getId().equals(org.getId()))) {
            return true;
        } else {
            return false;
        }
    }
}
