/*
 * Declares persistence operations for recipients: lookups by target name, id or organization,
 * saving and merging, target-name checks, narrowing a Recipient to Person, Device, Group or
 * DynamicTeam, and calls for recipients that still lack UUIDs.
 */
package com.mitebex.apex.dao;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.DynamicTeam;
import com.mitebex.apex.model.GroupableRecipient;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.Recipient;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.model.notifications.source.SourceNotification;
import com.mitebex.apex.model.time.Group;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface RecipientDAO {
    Recipient findRecipient(String targetName);
    Recipient findRecipientInOrg(Organization org, String targetName);
    List<String> findAndInsertRecipients(Organization org, SourceNotification notification);

    boolean isRecipientNameValid(long orgId, String name);
    void saveOrUpdateRecipient(Recipient recipient);
    Recipient getRecipient(long recipientId);
    Recipient getRecipient(String targetName);
    Recipient mergeRecipient(Recipient recipient);

    /**
     * The groupable lookups mirror the plain recipient lookups but return GroupableRecipient,
     * while mergeGroupableRecipient still accepts a plain Recipient.
     */
    GroupableRecipient getGroupableRecipient(long recipientId);
    GroupableRecipient getGroupableRecipient(String targetName);
    GroupableRecipient mergeGroupableRecipient(Recipient recipient);
    Collection<GroupableRecipient> getGroupableRecipients(Collection<String> targetNames);

    Recipient findRecipient(Organization org, String targetName);
    Recipient findRecipientDevice(Organization org, String targetName);
    List<String> findRecipientNames(Organization org, Set<String> recipients);
    List<Recipient> getRecipientsByIds(Collection<Long> ids);
    Recipient findGroupTeamRecipient(Organization org, String regionalIdentifier);

    /**
     * Both the name being checked and targetNameExcludingSet are single String values, not
     * collections.
     */
    boolean isTargetNameInUse(Organization org, String targetName, String targetNameExcludingSet);
    List<String> findTargetNamesInOrg(Organization org, String targetName);

    /**
     * Each cast method takes a general Recipient and returns it as one concrete model type.
     */
    Person castToPerson(Recipient recipient);
    Device castToDevice(Recipient recipient);
    Group castToGroup(Recipient recipient);
    DynamicTeam castToDynamicTeam(Recipient recipient);

    /**
     * These two calls concern recipients without a UUID; the update takes a count and a maxUpdates
     * limit and returns an int.
     */
    int countRecipientsWithoutUuids();
    int addUuidToRecipients(int count, int maxUpdates);

    void deleteFromDefaultOrgByLowerTargetName(String targetName);
}
