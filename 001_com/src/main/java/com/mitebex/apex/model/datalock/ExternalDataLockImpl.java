package com.mitebex.apex.model.datalock;

import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.location.Organization;

/**
 * Persistent lock record that ties a named lock to an Organization together with its limitation
 * text and override permission. The four-argument constructor is the only place that sets these
 * fields, so they are fixed once created; the no-argument constructor leaves them null and 0. The
 * getters return the stored values, and toString gives a one-line summary.
 */
public class ExternalDataLockImpl extends AlarmPointAuditableModelObject implements ExternalDataLock {
	
	private static final long serialVersionUID = -556533055858342325L;

	private Organization organization;
	private String name;
	private String limitation;
	private long overridePermission;
	
	/**
	 * Leaves organization, name and limitation null and overridePermission 0.
	 */
	public ExternalDataLockImpl( ){ }
	
	public ExternalDataLockImpl(Organization organization, String name,
            String limitation, long overridePermission) {
        super();
        this.organization = organization;
        this.name = name;
        this.limitation = limitation;
        this.overridePermission = overridePermission;
    }

    @Override
	public String toString() {
		// Builds "(org) name-limitation-permission"; for example, organization "North", name
		// "phone", limitation "ro" and permission 1 give "(North) phone-ro-1". organization must
		// be non-null, because its getName is called directly.
		StringBuilder sb = new StringBuilder();
		sb.append("(");
		sb.append(this.organization.getName());
		sb.append(") ");
		sb.append(this.getName());
		sb.append("-");
		sb.append(this.getLimitation());
		sb.append("-");
		sb.append(this.getOverridePermission());
		
		return sb.toString();
	}

    /**
     * {@inheritDoc}
     */
	public Organization getOrganization() {
        return organization;
    }

    /**
     * {@inheritDoc}
     */
	public String getName() {
        return this.name;
    }

    /**
     * {@inheritDoc}
     */
	public String getLimitation() {
        return this.limitation;
    }

    /**
     * {@inheritDoc}
     */
	public long getOverridePermission() {
        return this.overridePermission;
    }

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		// Reports this concrete class to the AlarmPointModelObject base.
		return ExternalDataLockImpl.class;
	}
}
