package com.quabelor.reb.services.deploy;

import com.google.gson.Gson;
import com.mitebex.apex.component.communication.EventMetadata;
import com.mitebex.apex.model.event.AbstractEvent;
import com.quabelor.reb.client.panel.FillCountRecipient;
import com.quabelor.reb.client.panel.RebFillCount;
import com.quabelor.reb.client.panel.RebFillCountTracking;
import com.quabelor.reb.client.reporting.fillcount.ResponseCountData;
import com.quabelor.reb.client.validation.ValidationHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Fill count helpers. A fill count is the number of counted responses still needed, overall or per
 * group.
 */
public class RebFillCountUtil {

	/**
	 * Extracts the rebFillCount element in the event metadata. 
	 * @param event	The AbstractEvent.
	 * @return The rebFillCount object that was converted from the event metadata.
	 */
	public static RebFillCount getFillCountFromEventMetadata(AbstractEvent event) {
		RebFillCount rebFillCount = null;
		if (event != null) {
			EventMetadata eventMetadata = event.getEventMetadata();
			if (eventMetadata != null && eventMetadata.getFillCount() != null) {
				// The metadata holds the fill count as JSON.
				rebFillCount = new Gson().fromJson(eventMetadata.getFillCount(), RebFillCount.class);
			}
		}
		return rebFillCount;
	}
	
	/**
	 * Maps the fill count object to the remaining fill count tracking object. 
	 * @param rebFillCount	The rebFillCount object that was converted from the event metadata.
	 * @return RebFillCountTracking
	 */
	public static RebFillCountTracking mapToFillCountTracking(RebFillCount rebFillCount) {
		RebFillCountTracking fillCountTracking = null;
		if (rebFillCount != null) {
			fillCountTracking = new RebFillCountTracking();
			fillCountTracking.setRemainingGeneralFillCount(rebFillCount.getGeneralFillCount());
			
			Set<FillCountRecipient> groupFillCountRecipients = rebFillCount.getGroupFillCountRecipients();
			if (groupFillCountRecipients != null) {
				Map<Long, Integer> remainingGroupFillCounts = new HashMap<>();
				Map<Long, Integer> potentialResponderCounts = new HashMap<>();
				for (FillCountRecipient g : groupFillCountRecipients) {
					// Groups with a null id, a null count, or a count of zero or less are left
					// out, so they are never tracked.
					if (g.getRecipientId() != null && g.getFillCount() != null && g.getFillCount() > 0) {
						remainingGroupFillCounts.put(g.getRecipientId(), g.getFillCount());
						// May store a null recipient count, which getRecipientForFillCount then
						// treats as missing.
						potentialResponderCounts.put(g.getRecipientId(), g.getRecipientCount());
					}
				}
				fillCountTracking.setRemainingGroupFillCounts(remainingGroupFillCounts);
				fillCountTracking.setPotentialResponderCounts(potentialResponderCounts);
			}
		}
		return fillCountTracking;
	}
	
	/**
	 * Extracts the target names from a list of recipients. 
	 * @param recipients	The list of FillCountRecipient objects.
	 * @return List of target names
	 */
	public static List<String> getRecipientTargetNames(List<FillCountRecipient> recipients) {
		List<String> targetNames = new ArrayList<>();
		if (recipients != null) {
			for (FillCountRecipient r : recipients) {
				if (! ValidationHelper.isEmpty(r.getTargetName())) {
					targetNames.add(r.getTargetName());
				}
			}
		}
		return targetNames;
	}

	/**
	 * Extracts the ids of the group recipients.
	 * @param recipients	The list of FillCountRecipient objects.
	 * @return	Set of ids.
	 */
	public static Set<Long> getGroupIds(List<FillCountRecipient> recipients) {
		Set<Long> groupIds = new HashSet<>();
		if (recipients != null) {
			for (FillCountRecipient r : recipients) {
				if (r.isGroupTypeRecipient() && r.getRecipientId() != null) {
					groupIds.add(r.getRecipientId());
				}
			}
		}
		return groupIds;
	}

	/**
	 * Determines the recipient to use on a response based on the current fill count of the 2 recipients.
	 * @param fillCountTracking		The current fill count status on this event.
	 * @param recipient1			Fill count data applicable to this recipient.
	 * @param recipient2			Fill count data applicable to this other recipient.
	 * @return The FillCountRecipient to use when a response is received.
	 */
	public static FillCountRecipient getRecipientForFillCount(RebFillCountTracking fillCountTracking, FillCountRecipient recipient1, FillCountRecipient recipient2) {
		// By default the first recipient is chosen; the second is chosen only when the first is
		// null or scores worse.
		FillCountRecipient result = recipient1;
		if (recipient1 == null && recipient2 != null) {
			result = recipient2;
		} else if (recipient1 != null && recipient2 != null) {
			// First pass: prefer the recipient with the smaller configured fill count. On a tie
			// the first is kept.
			if (recipient1.getFillCount() != null && recipient2.getFillCount() != null) {
				if (recipient1.getFillCount() > recipient2.getFillCount()) {
					result = recipient2;
				}
			}
			// Second pass, when tracking data covers both recipients: it overrides the first pass.
			// The weight is the potential responders minus the remaining needed. Recipient1's
			// responder count gets +1 before the subtraction. Example: counts 5 and 5, remaining 2
			// and 3 give weights 6-2=4 and 5-3=2, so recipient2 is chosen. On a tie recipient1
			// wins.
			if (fillCountTracking.getRemainingGroupFillCounts() != null && fillCountTracking.getPotentialResponderCounts() != null) {
				Integer remainingFillCount1 = fillCountTracking.getRemainingGroupFillCounts().get(recipient1.getRecipientId());
				Integer remainingFillCount2 = fillCountTracking.getRemainingGroupFillCounts().get(recipient2.getRecipientId()); 
				Integer responderCount1 = fillCountTracking.getPotentialResponderCounts().get(recipient1.getRecipientId());
				// Unboxing a null fillCountTracking would fail; the caller must pass non-null
				// tracking whenever both recipients are present.
				Integer potentialResponderCount1 = responderCount1 != null ? responderCount1 + 1 : null;
				Integer potentialResponderCount2 = fillCountTracking.getPotentialResponderCounts().get(recipient2.getRecipientId()); 
				if (remainingFillCount1 != null && remainingFillCount2 != null && potentialResponderCount1 != null && potentialResponderCount2 != null) {
					int weight1 = potentialResponderCount1 - remainingFillCount1;
					int weight2 = potentialResponderCount2 - remainingFillCount2;
					if (weight1 > weight2) {
						result = recipient2;
					} else {
						result = recipient1;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Updates the RebFillCountTracking object based on the given response counts.
	 * @param responseCounts	The response counts to apply.
	 * @param rebFillCount		The object representing the overall fill count in this event.
	 * @param fillCountTracking	The current fill count status on this event.
	 * @return The updated RebFillCountTracking generated from the responders and the rebFillCount.
	 */
	public static RebFillCountTracking adjustFillCountTracking(List<ResponseCountData> responseCounts, RebFillCount rebFillCount, RebFillCountTracking fillCountTracking) {
		RebFillCountTracking result = fillCountTracking;
		if (responseCounts != null && ! responseCounts.isEmpty() && rebFillCount != null && fillCountTracking != null) {
			// Recomputed from the full configured counts rather than the current tracking, so
			// responseCounts must cover every counted response so far.
			Integer remainingGeneralFillCount = rebFillCount.getGeneralFillCount();
			// The map returned by rebFillCount is modified in place and then stored in the
			// tracking object.
			Map<Long, Integer> remainingGroupFillCounts = rebFillCount.getGroupFillCountsMap();
			for (ResponseCountData r : responseCounts) {
				if (r.getCountResponse() != null && r.getCountResponse()) {
					if (r.getTargetRecipientId() != null) {
						if (remainingGroupFillCounts.containsKey(r.getTargetRecipientId())) {
							Integer count = remainingGroupFillCounts.get(r.getTargetRecipientId());
							// Only groups already in the configured map are reduced. A null
							// getCount() throws a NullPointerException. The value may go negative.
							remainingGroupFillCounts.put(r.getTargetRecipientId(), count - r.getCount());
						}
					} else {
						if (remainingGeneralFillCount != null) {
							remainingGeneralFillCount -= r.getCount(); 
						} else {
							// If no general fill count was set, any counted response without a
							// target makes it 0.
							remainingGeneralFillCount = 0;
						}
					}
				}
			}
			result.setRemainingGeneralFillCount(remainingGeneralFillCount);
			result.setRemainingGroupFillCounts(remainingGroupFillCounts);
			
			Set<Long> delinkedGroupIds = new HashSet<>();
			if (fillCountTracking.getDelinkedGroupIds() != null) {
				delinkedGroupIds.addAll(fillCountTracking.getDelinkedGroupIds());
			}
			// Groups at zero or below are added to the delinked set. Groups delinked earlier stay
			// in it, so the set only grows.
			for (Map.Entry<Long,Integer> c : remainingGroupFillCounts.entrySet()) {
				if (c.getValue() != null && c.getValue() <= 0) {
					delinkedGroupIds.add(c.getKey());
				}
			}
			result.setDelinkedGroupIds(delinkedGroupIds);
			
		}
		return result;
	}
	
}
