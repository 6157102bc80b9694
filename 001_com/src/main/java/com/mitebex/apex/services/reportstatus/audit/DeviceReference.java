package com.mitebex.apex.services.reportstatus.audit;

/**
 * A reference to a device: its name and the person who owns it, shown to scripts as
 * "recipient.name" and "recipient.owner".
 */
public class DeviceReference extends RecipientReference {

    private String name;

    private PersonReference owner;

    public DeviceReference() {
        super(RecipientType.DEVICE);
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return the owner
     */
    public PersonReference getOwner() {
        return owner;
    }

    /**
     * @param owner the owner to set
     */
    public void setOwner(PersonReference owner) {
        this.owner = owner;
    }

}
