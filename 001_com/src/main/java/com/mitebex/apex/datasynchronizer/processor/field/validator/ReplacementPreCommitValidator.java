/*
 * Checks a temporary replacement before it is committed and returns a ROW-level INVALID_VALUE
 * audit event, or null when nothing needs reporting. It parses the start and end strings in the
 * replaced user's preferred time zone. An end already in the past gives a WARNING, and an end not
 * after the start gives a FAILURE. A replacement group the user no longer belongs to gives a
 * WARNING. The replacement service must be injected through the setter before validate is called.
 */
package com.mitebex.apex.datasynchronizer.processor.field.validator;

import com.mitebex.apex.audit.AlarmPointSyncAuditEventType;
import com.mitebex.apex.audit.AlarmPointSyncLevelType;
import com.mitebex.apex.audit.AlarmPointSyncStatusType;
import com.mitebex.apex.audit.SynchronizerAuditEvent;
import com.mitebex.apex.audit.SynchronizerAuditEventFactory;
import com.mitebex.apex.datasynchronizer.processor.field.FieldSynchronizer;
import com.mitebex.apex.datasynchronizer.proxyobjects.ProxyTempReplacementImpl;
import com.mitebex.apex.datasynchronizer.services.DataSyncTempReplacementServiceImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.time.Group;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

public class ReplacementPreCommitValidator extends AbstractPreCommitValidator {

	private DataSyncTempReplacementServiceImpl replacementService;

	/**
	 * One formatter is kept per instance and its time zone is reset on each call, so parsing and
	 * the message text both follow the zone set most recently.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

	@Override
	public SynchronizerAuditEvent validate(final Object partner, long orgId, Map<String, FieldSynchronizer> fields) {
		String errorMessage = "";
		AlarmPointSyncStatusType level = AlarmPointSyncStatusType.SUCCESS;
		ProxyTempReplacementImpl replacement = (ProxyTempReplacementImpl) partner;
		// The zone comes from the user being replaced, so a start of "09:00" is read as 09:00 in
		// that user's zone, not the server's.
		dateFormat.setTimeZone(((ProxyTempReplacementImpl) partner).getUserToReplace().getPreferredTimezone().getTimeZone());
		String tzName = dateFormat.getTimeZone().getDisplayName();

		try {
			// Date and time are joined with a space to fit the "yyyy/MM/dd HH:mm" pattern; text
			// that doesn't parse throws ParseException into the catch below.
			Date startDate = dateFormat.parse(replacement.getReplacementStartDate() + " " + replacement.getReplacementStartTime());
			Date endDate = dateFormat.parse(replacement.getReplacementEndDate() + " " + replacement.getReplacementEndTime());

			if (endDate.before(new Date())) {
				errorMessage = "The \"Replacement End\" " + dateFormat.format(endDate) + " " + tzName
						+ " is set in the past. ";
				level = AlarmPointSyncStatusType.WARNING;
			}
			// Assignment replaces the past-end text, so an end that is both past and before the
			// start reports only this message, at FAILURE.
			if (endDate.before(startDate) || endDate.equals(startDate)) {
				errorMessage = "The \"Replacement End\" " + dateFormat.format(endDate) + " " + tzName
						+ " is the same as or earlier than the \"Replacement Start\"";
				level = AlarmPointSyncStatusType.FAILURE;
			}
			// now check if valid
			Group group = replacement.getReplacementGroup();
			if (group != null) {
				Person user = replacement.getUserToReplace();
				String memberError = "";
				// When the user is no longer in the group, a prior WARNING message is dropped. A
				// prior FAILURE message is kept and followed by a space and the membership text.
				// The level then becomes WARNING in both cases.
				if (!replacementService.getReplacementService().isVacationerInGroup(user.getId(), group.getId())) {
					memberError = "The temporary replacement rule for <" + user.getDisplayName() + "> as a member of <"
							+ group.getDisplayName() + "> no longer applies and will not be synchronized.";
					if (level != AlarmPointSyncStatusType.FAILURE) {
						errorMessage = "";
					} else {
						errorMessage += (errorMessage.length() > 0) ? " " : "";
					}
					errorMessage += memberError;
					level = AlarmPointSyncStatusType.WARNING;
				}
			}

		} catch (Exception ex) {
			// The exception's message replaces any earlier text, and the level keeps whatever
			// value it had when the exception was thrown.
			errorMessage = ex.getMessage();
		}
		// A SUCCESS level never yields an event, even when text is present.
		if (errorMessage != null && errorMessage.length() > 0
				&& (level == AlarmPointSyncStatusType.FAILURE || level == AlarmPointSyncStatusType.WARNING)) {
			SynchronizerAuditEvent sae = SynchronizerAuditEventFactory.getAuditEvent(AlarmPointSyncLevelType.ROW,
					AlarmPointSyncAuditEventType.INVALID_VALUE, level);
			sae.setAuditMessage(errorMessage);
			return sae;
		}
		return null;
	}

	public DataSyncTempReplacementServiceImpl getReplacementService() {
		return replacementService;
	}

	public void setReplacementService(DataSyncTempReplacementServiceImpl replacementService) {
		this.replacementService = replacementService;
	}

}
