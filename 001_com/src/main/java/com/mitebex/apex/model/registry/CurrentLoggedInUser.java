package com.mitebex.apex.model.registry;

import java.io.Serializable;
import java.util.UUID;

/**
 * The user a thread works for (see {@link LoggedInUserRegistry}): the person's id and uuid and their
 * organization's uuid.
 */
public class CurrentLoggedInUser implements Serializable {

	private static final long serialVersionUID = 7104359834920211652L;

	private final Long userId;
	private final UUID userUuid;
	private final UUID orgUuid;

	public CurrentLoggedInUser(Long userId, UUID userUuid, UUID orgUuid) {
		this.userId = userId;
		this.userUuid = userUuid;
		this.orgUuid = orgUuid;
	}

	public Long getUserId() {
		return userId;
	}

	public UUID getUserUuid() {
		return userUuid;
	}

	public UUID getOrgUuid() {
		return orgUuid;
	}
}
