/*
 * Answers recipient lookups by passing each request straight to an injected RecipientDAO, with no
 * caching, and isCacheService reports this by returning false. The DAO must be set through
 * setRecipientDAO before any lookup, since every method reads it through getRecipientDAO.
 */
package com.mitebex.apex.services.node;

import com.mitebex.apex.dao.RecipientDAO;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.location.Organization;

import java.util.List;
import java.util.UUID;

/**
 * Database based implementation of the recipient service
 */
public class RecipientServiceDatabase implements RecipientService {

	//
	//************************************************************************
	//
	// Properties
	//
	//************************************************************************
	//
	private RecipientDAO recipientDAO;
	public RecipientDAO getRecipientDAO() {
		return recipientDAO;
	}
	public void setRecipientDAO(RecipientDAO recipientDAO) {
		this.recipientDAO = recipientDAO;
	}

	//
	//************************************************************************
	//
	// RecipientService interfaces
	//
	//************************************************************************
	//
	@Override
	public Recipient getRecipientById(long recipientId) {
		return getRecipientDAO().getRecipient(recipientId);
	}
	@Override
	public Recipient getRecipientById(UUID recipientUuid) {
		// A null UUID returns null without touching the DAO; otherwise the UUID's string form is
		// the lookup key.
		return recipientUuid == null ? null : getRecipientDAO().getRecipient(recipientUuid.toString());
	}
	@Override
	public Recipient getRecipientByTargetName(Organization org, String targetName) {
		return getRecipientDAO().findRecipientInOrg(org, targetName);
	}
	@Override
	public boolean isCacheService() {
		// Always false, because every result comes from the DAO on each call.
		return false;
	}
	@Override
	public boolean isRecipientNameValid(long orgId, String recipientName) {
		return getRecipientDAO().isRecipientNameValid(orgId, recipientName);
	}
	@Override
	public List<String> getTargetNamesOfPersonRecipientInOrg(Organization org, String targetName) {
		return getRecipientDAO().findTargetNamesInOrg(org, targetName);
	}

}
