package com.mitebex.apex.access;

import com.mitebex.apex.model.AlarmPointAuditableModelObject;
import com.mitebex.apex.model.AlarmPointModelObject;

/**
 * A permission that an administrative group can be granted over another administrative group
 * (see {@link AdministrativeGroupPermissionGrant}); permissions are known by their name.
 */
public class AdministrativeGroupPermission extends AlarmPointAuditableModelObject {

	private static final long serialVersionUID = -2043871556021918336L;

	private String name;

	private String description;

	public AdministrativeGroupPermission() {
	}

	public AdministrativeGroupPermission(String name) {
		setName(name);
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	protected Class<? extends AlarmPointModelObject> getModelClass() {
		return AdministrativeGroupPermission.class;
	}
}
