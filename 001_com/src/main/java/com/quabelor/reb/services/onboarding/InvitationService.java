/*
 * Contract for onboarding: addUsers validates invitation rows and creates people from them, and
 * generateSignOnUrl builds a sign-on link for a login name.
 */
package com.quabelor.reb.services.onboarding;

import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.location.Organization;
import com.quabelor.model.onboarding.Invitation;
import com.quabelor.reb.exceptions.ValidationException;

import java.util.List;

public interface InvitationService {
  List<Person> addUsers(List<Invitation> invitationList, Person creator)
    throws ValidationException;
  String generateSignOnUrl(String targetName, Organization org);
}
