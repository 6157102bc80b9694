package com.quabelor.reb.services.panel;

import com.mitebex.apex.dao.hibernate.GenericDAOImpl;
import com.mitebex.apex.database.HibernateCastUtil;
import com.quabelor.reb.client.panel.MessagePanelEmailInitiation;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.hibernate.GwtFriendlyUuidServerSideHelper;

import java.math.BigInteger;
import java.util.List;

import org.hibernate.Query;

/**
 * This class provides data access for the MessagePanelEmailInitiation class
 *
 */
public class MessagePanelEmailInitiationDAO extends GenericDAOImpl {
	/**
	 * The code match is case-insensitive because both sides are lowered. The query returns only
	 * the id column, which is loaded as an entity afterwards.
	 */
	private final static String SQL_GET_FROM_INITIATION_ID_BY_CODE_AND_ORG =
			"SELECT m.form_email_initiation_id FROM FORM_EMAIL_INITIATION m "
			+ "INNER JOIN MESSAGE_PANEL MP ON M.MESSAGE_PANEL_ID = MP.MESSAGE_PANEL_ID "
			+ "INNER JOIN APPLICATION APP ON APP.APPLICATION_ID = MP.APPLICATION_ID "
			+ "WHERE  lower(MESSAGE_PANEL_CODE) = lower(:formCode) AND ORG_ID = :orgId ";

	/**
	 * Saves or updates the provided email initiation
	 * @param messagePanelEmailInitiation Message Panel Email Initiation
	 */
	public void saveMessagePanelEmailInitiation(final MessagePanelEmailInitiation messagePanelEmailInitiation) {
		// Employs a condition on save / merge, rather than blowing up when entity already exists
		final Object emailIntiationFromSession = getSession().get(MessagePanelEmailInitiation.class, messagePanelEmailInitiation.getUuid());
		// Plain save would fail if an initiation with this uuid already exists, so an existing row
		// is merged instead.
		if (emailIntiationFromSession == null) {
			getSession().save(messagePanelEmailInitiation);
		} else {
			// Merge copies state onto the session's instance, and the argument itself stays
			// detached.
			getSession().merge(messagePanelEmailInitiation);
		}
	}

	/**
	 * Returns the email initiation for the passed in message panel
	 * @param messagePanelId message panel id
	 * @return Message Panel Email Initiation
	 */
	@SuppressWarnings("unchecked")
	public MessagePanelEmailInitiation getEmailInitiationByPanelId(final long messagePanelId) {
		// Only the first match is returned, and null if the panel has no initiation.
		final Query q = getSession().createQuery("from MessagePanelEmailInitiation where messagePanel.id = :messageId")
				.setParameter("messageId", messagePanelId)
				.setFetchSize(1)
				.setMaxResults(1);

		return HibernateCastUtil.listFirst(q, null);
	}

	/**
	 * Returns the email initiation for the passed in message panel
	 * @param messagePanelCode message panel code
	 * @param orgId organization id
	 * @return Message Panel Email Initiation
	 */
	@SuppressWarnings("unchecked")
	public MessagePanelEmailInitiation getEmailInitiationByPanelCode(final String messagePanelCode, final long orgId) {
		final Query query = getSession().createSQLQuery(SQL_GET_FROM_INITIATION_ID_BY_CODE_AND_ORG);
		query.setString("formCode", messagePanelCode);
		query.setLong("orgId", orgId);
		// Native queries may return the id as any Number subtype, so it goes through its string
		// form into a BigInteger before the uuid conversion.
		final List<Number> formInitiationIds = HibernateCastUtil.list(query);

		if (formInitiationIds != null && ! formInitiationIds.isEmpty()) {
			// If several panels in the organisation match the code case-insensitively, the first
			// row wins, and no ordering is applied.
			final BigInteger value = new BigInteger(String.valueOf(formInitiationIds.get(0)));
			final GwtFriendlyUuid uuid = GwtFriendlyUuidServerSideHelper.convertToGwtFriendlyUuid(value);
			return (MessagePanelEmailInitiation) getSession().get(MessagePanelEmailInitiation.class, uuid);

		}
		// Null when no initiation matches the code and organisation.
		return null;
	}

	/**
	 * Returns the email initiation with the provided uuid
	 * @param uuidString uuid of the email initiation
	 * @return Message Panel Email Initiation
	 */
	public MessagePanelEmailInitiation getEmailInitiationById(String uuidString) {
		// The string is parsed into the uuid key type before lookup. A row that does not exist
		// gives null from get.
		final GwtFriendlyUuid uuid = new GwtFriendlyUuid(uuidString);
		return (MessagePanelEmailInitiation) getSession().get(MessagePanelEmailInitiation.class, uuid);
	}

}
