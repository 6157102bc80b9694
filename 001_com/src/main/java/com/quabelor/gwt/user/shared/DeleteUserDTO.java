/*
 * Serializable result of a user deletion, holding how many users were deleted, a reason for each
 * user that could not be deleted, and the users that still have active notifications. The
 * constructor and setters store the given map and set references as they are, and the getters
 * return those same references.
 */
package com.quabelor.gwt.user.shared;

import com.quabelor.reb.client.user.SimplePersonDTO;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class DeleteUserDTO implements Serializable
{

	private static final long					serialVersionUID			= 1L;

	private Integer								deletedCount;
	private Map<SimplePersonDTO, String>		undeletableReason;
	private Set<SimplePersonDTO>				usersWithActiveNotifications;
	
    /**
     * Leaves all three fields null until the setters are called.
     */
    public DeleteUserDTO() {
    }
    
    public DeleteUserDTO( Integer deletedCount, Map<SimplePersonDTO, String> undeletableReason, Set<SimplePersonDTO> usersWithActiveNotifications )
	{
		this.deletedCount = deletedCount;
		this.undeletableReason = undeletableReason;
		this.usersWithActiveNotifications = usersWithActiveNotifications;
	}
    
    public Integer getDeletedCount()
	{
		return deletedCount;
	}

	public void setDeletedCount( Integer deletedCount )
	{
		this.deletedCount = deletedCount;
	}

	public Map<SimplePersonDTO, String> getUndeletableReason()
	{
		return undeletableReason;
	}

	public void setUndeletableReason( Map<SimplePersonDTO, String> undeletableReason )
	{
		this.undeletableReason = undeletableReason;
	}

	public Set<SimplePersonDTO> getUsersWithActiveNotifications()
	{
		return usersWithActiveNotifications;
	}

	public void setUsersWithActiveNotifications( Set<SimplePersonDTO> usersWithActiveNotifications )
	{
		this.usersWithActiveNotifications = usersWithActiveNotifications;
	}


}
