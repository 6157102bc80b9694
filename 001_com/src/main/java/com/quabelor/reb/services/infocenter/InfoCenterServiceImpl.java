/*
 * Keeps Info Center state for organizations and people, creating a holder on the first request and
 * refreshing derived values on each later one. obtainOrgState and obtainUserState load through
 * InfoCenterDAO, optionally under a pessimistic write lock. The event and session-count methods
 * call them with the lock, change flags or counters in memory, and then write the whole state back
 * with the DAO's bulk update. All three collaborators are set through setters and must be set
 * before any method that uses them runs.
 */
package com.quabelor.reb.services.infocenter;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.apex.services.view.OrganizationService;
import com.quabelor.reb.client.analytics.AnalyticsEventType;
import com.quabelor.reb.services.registration.RegistrationTrial;

import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class InfoCenterServiceImpl implements InfoCenterService {

    private InfoCenterDAO infoCenterDAO;
    private OrganizationService organizationService;
    private CompanyConstantService companyConstantService;

    @Override
    public InfoCenterOrgStateHolder obtainOrgState( Organization organization, boolean forUpdate ) {

        // With forUpdate true, the row is locked only if it already exists; a newly created holder
        // is inserted without that lock.
        InfoCenterOrgStateHolder orgStateHolder = infoCenterDAO.getOrgState( organization.getId(), forUpdate );

        if( orgStateHolder == null ) {
            // Create a new state nugget for the Org.
            orgStateHolder = new InfoCenterOrgStateHolder();
            orgStateHolder.setOrganization(organization);
            final InfoCenterOrgState state = orgStateHolder.getState();

            RegistrationTrial trial = organizationService.getRegistrationTrialForOrg( organization );

            // With no registration trial the registrar email stays null, but the trial dates are
            // still filled in.
            if (trial != null) {
            	state.setRegistrarEmail(trial.getEmailAddress());
            }

            state.setTrialStartDate(organization.getWhenCreated());
            state.setTrialExpiryDate(organizationService.getTrialExpiryDate( organization ) );

            infoCenterDAO.saveOrgState( orgStateHolder );
        }
        else {
            // Mark the trial as extended when the expiry date has moved later.
            Date expiryDate = organizationService.getTrialExpiryDate( organization );
            InfoCenterOrgState state = orgStateHolder.getState();
            Date oldExpiryDate = state.getTrialExpiryDate();

            // Only a strictly later expiry counts as an extension. For example, if the stored
            // expiry is day 30 after creation and the service now reports day 44, the stored date
            // becomes day 44 and extended turns true. An equal or earlier date, or a null on
            // either side, leaves the state unchanged.
            if( expiryDate != null && oldExpiryDate != null && expiryDate.after( oldExpiryDate ) ) {

                state.setTrialExpiryDate( expiryDate );
                state.setExtended( true );
                infoCenterDAO.saveOrgState( orgStateHolder );

            }

        }

        return orgStateHolder;

    }

    @Override
    public InfoCenterUserStateHolder obtainUserState( Person user, boolean forUpdate ) {

        InfoCenterUserStateHolder userStateHolder = infoCenterDAO.getUserState(user.getId(), forUpdate);

        if (userStateHolder == null) {
            // Create a new state nugget.
            userStateHolder = new InfoCenterUserStateHolder();
            userStateHolder.setPerson(user);
            infoCenterDAO.saveUserState(userStateHolder);
        }
        
        InfoCenterUserState userState = userStateHolder.getState();

        // Once mobileApp is true, the device scan is skipped on later calls, and this method never
        // clears the flag.
        if (!userState.isMobileApp()) {
        	
            final Set<Device> mobileDevices = new HashSet<>();
            
            mobileDevices.addAll(user.getOwnedDevices(DeviceType.APPLE_PUSH));

            // Device types are checked in the order Apple, Android, BlackBerry, and each later
            // type is queried only while nothing has been found yet. Any one device is enough to
            // set both flags.
            if (mobileDevices.isEmpty()) {
                mobileDevices.addAll(user.getOwnedDevices(DeviceType.ANDROID_PUSH));
            }

            if (mobileDevices.isEmpty()) {
                mobileDevices.addAll(user.getOwnedDevices(DeviceType.BLACKBERRY_PUSH));
            }
            
            if (!mobileDevices.isEmpty()) {
                userState.setMobileApp(true);
                userState.setDeviceAdded(true); // If downloaded app assume that there is the device present
                infoCenterDAO.saveUserState(userStateHolder);
            }
            
        }
        
        // Last login and role names are set on every call but are saved only if the caller later
        // writes the state, as the update methods below do.
        userState.setLastLogin(user.getLastLogin());

        // A null group collection leaves the previously stored roles unchanged.
        if (user.getAdministrativeGroups() != null) {
            final List<String> roleNames =
                    user.getAdministrativeGroups()
                            .stream()
                            .map(AdministrativeGroup::getName)
                            .collect(Collectors.toList());

            userState.setRoles(roleNames);
        }

        return userStateHolder;
        
    }

    @Override
    public void updateOrgState( InfoCenterOrgStateHolder orgStateHolder ) {
        infoCenterDAO.updateOrgState( orgStateHolder );
    }

    @Override
    public void updateUserState( InfoCenterUserStateHolder userStateHolder ) {
        infoCenterDAO.updateUserState( userStateHolder );
    }

    @Override
    public void updateWebSessionCount( Person person ) {
        if (companyConstantService.getConstantBooleanValue(person.getOrganization(), ConstantKey.ALLOW_INFO_CENTER)) {
            // Locking before the read stops two concurrent sessions from both reading count 4 and
            // writing 5; the second waits for the lock and writes 6.
            final InfoCenterUserStateHolder userStateHolder = obtainUserState(person, true);
            final InfoCenterUserState userState = userStateHolder.getState();
            userState.setWebSessionCount( userState.getWebSessionCount() + 1 );
            updateUserState(userStateHolder);
        }
    }

    @Override
    public void updateUserStateOnAnalyticsEvent( Person loggedInUser, AnalyticsEventType eventType ) {
        final InfoCenterUserStateHolder userStateHolder = obtainUserState( loggedInUser, true);
        final InfoCenterUserState userState = userStateHolder.getState();
        // Event types not listed change nothing, but the state is still written back. A null
        // eventType makes this enum switch throw NullPointerException.
        switch (eventType) {
            case GROUP_CREATED:
                userState.setGroupCreated(true);
                break;
            case SHIFT_CREATED:
                userState.setScheduleCreated(true);
                break;
            case USER_INVITED:
                userState.setUserInvited(true);
                break;
            case NOTIFICATION_SENT:
                userState.setNotificationSent(true);
                break;
            case CONFERENCE_CALL_CREATED:
                userState.setConferenceBridgeStarted(true);
                break;
            case OWN_DEVICE_UPDATED:
                userState.setDeviceAdded(true);
                break;
        }

        updateUserState(userStateHolder);

    }

    @Override
    public void updateOrgStateOnAnalyticsEvent( Organization organization, AnalyticsEventType eventType ) {
        final InfoCenterOrgStateHolder orgStateHolder = obtainOrgState(organization, true);
        final InfoCenterOrgState orgState = orgStateHolder.getState();
        // Only these three organization events set a flag; any other type still triggers a write
        // of the unchanged state.
        switch (eventType) {
            case COMMUNICATION_PLAN_CREATED:
                orgState.setCommPlanCreated(true);
                break;
            case FORM_CREATED:
                orgState.setFormCreated(true);
                break;
            case INTEGRATION_CREATED:
                orgState.setIntegrationInstalled(true);
                break;
        }

        updateOrgState( orgStateHolder );

    }

    public void setInfoCenterDAO(InfoCenterDAO infoCenterDAO) {
        this.infoCenterDAO = infoCenterDAO;
    }

    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    public void setCompanyConstantService( CompanyConstantService companyConstantService ) {
        this.companyConstantService = companyConstantService;
    }
}
