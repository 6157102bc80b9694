/*
 * Creates users in a creator's organization from invitation rows and builds the links they use to
 * sign on. addUsers makes a fresh InvitationServerSideValidation for each call, passing itself in
 * so the validator can reach isTargetNameUnique. It validates the whole list before anything is
 * saved, so a batch is either rejected with all its errors or fully processed. Each non-empty row
 * then becomes a Person: login details, then supervisor-derived settings and role, then devices,
 * then a save. The collaborating services are injected through the setters and must be set before
 * either public method is called.
 */
package com.quabelor.reb.services.onboarding;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.NativeCredentialImpl;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.PersonImpl;
import com.mitebex.apex.model.Status;
import com.mitebex.apex.model.alias.URLAlias;
import com.mitebex.apex.model.devices.VoiceDevice;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.AccessServiceImpl;
import com.mitebex.apex.services.OrganizationServiceImpl;
import com.mitebex.apex.services.PersonServiceImpl;
import com.mitebex.apex.services.alias.URLAliasServiceImpl;
import com.mitebex.apex.services.node.RecipientServiceDatabase;
import com.mitebex.apex.services.trials.PhoneCostService;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.quabelor.model.onboarding.Invitation;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.UserIdGeneratorHelper;
import com.quabelor.reb.util.DeviceFactory;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.RandomStringUtils;

public class InvitationServiceImpl implements InvitationService {
  private static final String CHANGE_PASSWORD_URL =
    "/quabelor/MyProfile/ChangePassword/ChangePassword.do";
  /**
   * 604800, the number of seconds in seven days, passed as the lifetime argument of the URL alias.
   */
  private static final int ONE_WEEK = 7 * 24 * 60 * 60;

  private PersonServiceImpl personService;
  private RecipientServiceDatabase recipientService;
  private OrganizationServiceImpl organizationService;
  private AccessServiceImpl accessService;
  private URLAliasServiceImpl urlAliasService;
  private CompanyConstantService companyConstantService;
  private PhoneCostService phoneCostService;

  private static final String USERNAME_PARAMETER_KEY = "username";
  private static final String COMPANY_PARAMETER_KEY = "company";
  private static final String ONBOARDING_PARAMETER_KEY = "onboarding";
  private static final String INVITATION_PARAMETER_KEY = "invitation";

  @Override
  public List<Person> addUsers(List<Invitation> invitationList,
                               Person creator)
    throws ValidationException {
    // A new validator per call keeps its duplicate-email list scoped to this batch.
    final InvitationServerSideValidation validator =
      new InvitationServerSideValidation(this, organizationService,
                                         personService, phoneCostService);
    ValidationResults results =
      validator.validateInvitations(invitationList, creator.getOrgId());
    List<Person> addedUsers = new ArrayList<Person>();

    if (results.hasErrors()) {
      // The exception carries every result, so the caller can show errors for all rows at once; no
      // person has been saved at this point.
      ValidationException ex = new ValidationException();
      ex.setValidationResults(results);
      throw ex;
    } else {
      ((PersonImpl)creator).setAccessService(accessService);
      ((PersonImpl)creator).setPersonService(personService);
      for (Invitation invitation : invitationList) {
        if (invitation.isEmpty()) {
          //Row had no data which means its not an error, just skip it
          continue;
        }
        // Steps run in this order so the target name, login and password exist before devices are
        // attached and the person is saved.
        Person person = new PersonImpl(creator);
        addUserDetails(person, creator.getOrganization(), invitation);
        addSupervisorDetails(person, invitation, creator);
        addDevices(person, invitation);
        personService.saveOrUpdatePerson(person);
        addedUsers.add(person);
        // Links the saved person back to its row, so a caller holding the invitation list can find
        // the created users.
        invitation.setPerson(person);
      }
    }

    return addedUsers;
  }

  /**
   * Builds an alias to the change-password page on the organization's web server. The alias
   * carries the company name and login, and marks onboarding and invitation as true.
   */
  @Override
  public String generateSignOnUrl(String targetName, Organization org) {
    Map<String, String> parameters = new HashMap<String, String>();
    parameters.put(COMPANY_PARAMETER_KEY, org.getName());
    parameters.put(USERNAME_PARAMETER_KEY, targetName);
    parameters.put(ONBOARDING_PARAMETER_KEY, String.valueOf(true));
    parameters.put(INVITATION_PARAMETER_KEY, String.valueOf(true));

    String webServerUrl = organizationService.getWebserverUrl(org.getId());

    URLAlias urlAlias =
      urlAliasService.createURLAlias(webServerUrl + CHANGE_PASSWORD_URL, webServerUrl, ONE_WEEK,
                                     "/quabelor/ua/", parameters);
    return urlAlias.getAliasUrl();
  }

  /**
   * Returns the service's check of whether the address already exists as a web login in the
   * organization; the validator treats true as a conflict.
   */
  public boolean isTargetNameUnique(String emailAddress, long orgId) {
    return personService.checkIfWebLoginExistsForOrg(emailAddress, orgId, 0L);
  }

  private void addSupervisorDetails(Person person,
                                    Invitation invitation,
                                    Person supervisor) {
    // The new user copies the creator's language, timezone and current site, and gets the creator
    // as sole supervisor.
    person.setPreferredLanguage(supervisor.getPreferredLanguage());
    person.setPreferredTimezone(supervisor.getPreferredTimezone());
    person.setCurrentSite(supervisor.getCurrentSite());
    person.setSupervisorList(Arrays.asList(supervisor));
    // The role comes from the row's role id, looked up among the organization's viewable groups.
    person.addAdministrativeGroup(getAdministrativeGroupById(person.getOrganization(),
                                                             invitation.getRoleId()));
  }

  private void addUserDetails(Person person, Organization org,
                              Invitation inviteDTO) {
    // The target name is derived from the email prefix, checked against existing person recipients
    // that share that prefix. The web login is the full email address.
    String personTargetName =
      createTargetNameForPerson(org, inviteDTO.getEmailAddress());
    person.setTargetName(personTargetName);
    person.setFirstName(inviteDTO.getFirstName());
    person.setLastName(inviteDTO.getLastName());
    person.setWebCredential(new NativeCredentialImpl(person));
    person.setWebLogin(inviteDTO.getEmailAddress());
    // Random 8-character password of letters and digits drawn with SecureRandom. With start and
    // end both 0, RandomStringUtils uses its full character range, filtered to letters and digits.
    person.setWebPassword(RandomStringUtils.random(8, 0, 0, true, true, null, new SecureRandom()));
    // Stamps the password-change time as the moment of creation.
    person.setWebPasswordChange(new Date());
    person.setStatus(Status.ACTIVE);
  }

  /**
   * Parses the organization's constant with Boolean.parseBoolean, so only "true", in any case,
   * enables the feature; null or any other value gives false.
   */
  private boolean isFeatureEnabled(Organization org, ConstantKey key) {
    String value = getCompanyConstantService().getConstantValue(org, key);
    return Boolean.parseBoolean(value);
  }

  private String createTargetNameForPerson(Organization org,
                                           String emailAddress) {
    String emailPrefix = UserIdGeneratorHelper.extractEmailPrefix(emailAddress);
    List<String> similarTargetNamesInOrg =
      recipientService.getTargetNamesOfPersonRecipientInOrg(org,
                                                            emailPrefix);
    String targetName =
      UserIdGeneratorHelper.createUserIdForPerson(emailPrefix,
                                                  similarTargetNamesInOrg);
    return targetName;
  }

  private void addDevices(Person person,
                          Invitation inviteDTO) throws ValidationException {
    String emailAddress = inviteDTO.getEmailAddress();
    String phoneNumber = inviteDTO.getPhoneNumber();
    DeviceFactory deviceFactory =
      new DeviceFactory(organizationService, personService.getDeviceService());
    // Every user gets an email device. A voice device is added only when the phone number is
    // non-null, and an SMS device only on top of that voice device when the row asks for SMS.
    deviceFactory.createEmailDevice(person, emailAddress);
    if (phoneNumber != null) {
      VoiceDevice voiceDevice =
        deviceFactory.createVoiceDevice(person, phoneNumber);
      if (inviteDTO.hasSMSDevice()) {
        deviceFactory.createSMSDevice(person, voiceDevice);
      }
    }
  }
  /**
   * Linear scan of the organization's viewable groups by id; returns null when none match.
   */
  private AdministrativeGroup getAdministrativeGroupById(Organization org,
                                                         long role) {
    Collection<AdministrativeGroup> rolesInOrg =
      organizationService.getViewableAdministrativeGroupsInOrg(org);
    for (AdministrativeGroup administrativeGroup : rolesInOrg) {
      if (administrativeGroup.getId() == role) {
        return administrativeGroup;
      }
    }
    return null;
  }

  /**
   * Injection points for the collaborating services; addUsers and generateSignOnUrl call these
   * services directly and assume they are set.
   */
  public void setPersonService(PersonServiceImpl personService) {
    this.personService = personService;
  }

  public PersonServiceImpl getPersonService() {
    return personService;
  }

  public void setRecipientService(RecipientServiceDatabase recipientService) {
    this.recipientService = recipientService;
  }

  public RecipientServiceDatabase getRecipientService() {
    return recipientService;
  }

  public void setOrganizationService(OrganizationServiceImpl organizationService) {
    this.organizationService = organizationService;
  }

  public OrganizationServiceImpl getOrganizationService() {
    return organizationService;
  }

  public void setAccessService(AccessServiceImpl accessService) {
    this.accessService = accessService;
  }

  public AccessServiceImpl getAccessService() {
    return accessService;
  }

  public void setUrlAliasService(URLAliasServiceImpl urlAliasService) {
    this.urlAliasService = urlAliasService;
  }

  public URLAliasServiceImpl getUrlAliasService() {
    return urlAliasService;
  }

  public void setCompanyConstantService(CompanyConstantService companyConstantService) {
    this.companyConstantService = companyConstantService;
  }

  public CompanyConstantService getCompanyConstantService() {
    return companyConstantService;
  }

  public void setPhoneCostService(PhoneCostService phoneCostService) {
    this.phoneCostService = phoneCostService;
  }

  public PhoneCostService getPhoneCostService() {
    return phoneCostService;
  }
}
