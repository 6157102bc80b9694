package com.mitebex.apex.services.view;

import com.mitebex.apex.component.ComponentType;
import com.mitebex.apex.component.DeviceEngineCategoryType;
import com.mitebex.apex.component.MessageProtocol;
import com.mitebex.apex.component.scheduling.SchedulableAPEJobs;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LicenseComponentRegistry;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.WebServiceRequest;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.NodeType;
import com.mitebex.apex.model.location.Organization;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This service is responsible to handling the licenses for quabeLor for which it will load the licenses at startup
 * based upon the serial number of the machine and adhering to the following criteria. Devices and node components 
 * (e.g. Voice, Text, Apple and HTTP device engines) are constrained by the number of licenses available. External
  * systems (e.g. BES, Web Services, and Polling) have a general licensing policy.
 *
 * Besides external systems validation, this service communicates with each respective engine registry and interrogates
 * license capacity, it also will prioritize and provide notification using the internal message queue (MQ)
 * and the system alarm broker.
 *
 */
public interface LicenseService {
    /**
     * A list of all licenses that are active for this system.
     *
     * @return The collection of active licenses in the system.
     */
    Collection<License> getAllLicenses();

    /**
     * get all licenses for the system, not orgs 
     *
     * @return all licenses for the system (not for the org)
     */
    Collection<License> getSystemLicenses();

    /**
     * Fetch all the ids for the current licenses entered into the system
     *
     * @return All IDs of all licenses in the system
     */
    Collection<Integer> getAllLicenseIds();

    /**
     * Returns List of all XM Licenses as Components.
     *
     * @return Collection of {@code LicenseComponent}s for system.
     */
    Collection<LicensedComponent> getAllLicensedComponents();

    /**
     * Retrieve the LicensedComponent for the Licensed Version.
     *
     * @return LicensedComponent for the Licensed Version.
     */
    LicensedComponent getLicensedVersionComponent();

    /**
     * Validate the number of Device Engines vs. the number of allowed
     * licensed Device Engines of the same type as the requested protocol (Apple to Apple e.g.)
     *
     * @param messageProtocol MessageProtocol of the device engine type
     * @return true if the number of Device Engines exceeds the number of licensed Device Engines.
     */
    boolean isDELicensingExceeded(MessageProtocol messageProtocol);

    /**
     * Fires off a 'MQ' message to all engines requesting that they reload their licensing the next time
     * they perform a validation.
     *
     *
     */
    void notifyLicenseRegistry();

    /**
     * As the bootstrap and license service intertwine, keep in registry the validated services.
     */
    LicenseComponentRegistry getLicenseComponentRegistry();

    /**
     * Retrieve the Number of seconds attributed for an event by the license. -- All licenses are listed in
     * the License keys.  Only in the case of PowerTools do the seconds map to anything.
     *
     * @return Number of Seconds.  Null if no Power Tools license has been installed.
     */
    Integer getNumberOfSecondsPerEvent();

    /**
     * The Licensing of Protocol Based Device Engines.
     * Retrieve the number of Device Engines of this type, as allowed by the License Keys.
     * BES & Web Service are DE's but don't come from the Node Component.
     *
     * @param engineCategoryType Type of Device Engine
     * @return Max number of Device Engines of this type (or null if unlimited are allowed).
     */
    Integer getMaxDeviceEngineOfType(DeviceEngineCategoryType engineCategoryType);

    /**
     * Utility - Use within the Node Engine to determine if the License is being Exceeded for this The current Node.
     *
     * @param nodeType Node determination based on the name Enum used in the license.properties file.
     * @return If the license has been exceeded for node of this type
     */
    boolean isActiveNodeLicensingExceeded(NodeType nodeType, long nodeId);

    /**
     * Utility - Use within the Node Engine to determine if the License is being Exceeded for this Device Engine
     * Category and protocol.
     *
     * @param engineCategoryType Device Engine Category Type - based on what the node engine starts.
     * @return If the license has been exceeded for node of this type
     */
    boolean isDELicensingExceeded(DeviceEngineCategoryType engineCategoryType);

    /**
     * Utility - Use to check the licensing of any of the ComponentType.  This is used with services other then
     * DeviceEngine.
     *
     * @param type is the XMComponent Type of the License to check
     * @return true if the license was exceeded.
     */
    boolean isDELicensingExceeded(ComponentType type);

    /**
     * The Licensing of Protocol Based Device Engines.
     *
     * If in the process of upgrading a system, from product of one name to another (MS-Server to XMS)
     * then we will provide the greater of the two licenses until such time as the license file is
     * corrected and the setting gets adjusted.
     *
     * @param engineCategoryType Type of Device Engine
     * @return Max number of Device Engines of this type (or null if unlimited are allowed).
     */
    Integer getValidMaxDeviceEngineOfType(DeviceEngineCategoryType engineCategoryType);

    /**
     * Decoding a license from storage and putting in a map so it may be operated
     *
     * @param licenseFileAsStream
     */
    Map<String, License> decodeLicense(InputStream licenseFileAsStream);

    /**
     * Since only super administrators have the authority to upload multi-organization licenses,
     * we must bypass normal authentication if a multi-organization license file is being uploaded.
     *
     * @param newLicenses
     * @return True or false for upload option needing multi-organization check
     */
    boolean requiresMultiCompanyCheck(Map<String, License> newLicenses);

    /**
     * Checks a single license key for multi-organization status, whereas requiresMultiCompanyCheck
     * checks a whole decoded map.
     */
    boolean isMultiCompany(String licenseKey);

    /**
     * More generic method, used in orgSetup, if main config company license upload passes, then
     * we try to upload the other licenses, and report which one it fails on and what reasoning,
     * like failed to upload because of, attempting to upload multi company on a single company license
     *
     * @param licenses  The decoded licenses to upload.
     * @param principle The principle is used to check if the number of users fall within the allowed
     *                  Allotted users.
     */
    List<String> uploadLicense(Map<String, License> licenses, Person principle);

    /**
     * Support for getting the value of the licenseKey value.  This is used during the upload license process
     * to verify the licenses can operate during intermediate states.
     *
     */
    Integer getValueOfNumberOfOrgsLicense(String value);

    /**
     * Support for getting the value of the licenseKey value.
     *
     */
    Integer getValueOfNumberOfOrgsLicense(Map<String, License> license);

    /**
     * Based on the product versioning queries, determine if the licenses we are using are sufficient for the product
     * that is running here.
     *
     */
    License setRightVersionLicense();

    /**
     * The APEJobs which are licensed for use are dictated by the licensing rules for each Job,
     * Web Services, and other external systems which request use of a Particular service.
     *
     * @return An array of Schedulable A.P.E. Jobs
     */
    SchedulableAPEJobs[] loadLicensedScheduledJobs();

    /**
     * Identify the Web Services that are available for use.
     *
     * @return Public Collection of Web Service Requests which are available for use.
     */
    Set<WebServiceRequest> loadLicensedWebServices();

    /**
     * Get all Message Protocols associated with Device Engines currently licensed
     *
     * @return Message Protocols associated with the Device Engines valid with this license.
     */
    Collection<MessageProtocol> getLicensedProtocols();

    /**
     * Get all Device Types that are licensed and valid and are for the selected working organization.
     *
     * Gets these from the getLicensedDeviceTypes(allDeviceTypes());
     *
     * @param currentOrg - Working Organization
     * @return subset of all devices that are licensed and configured.
     */
    Collection<DeviceType> getLicensedDeviceTypesInOrg(Organization currentOrg);

    /**
     * Using licensing scheme of LicenseCapabilities determine if the available set of deviceTypes are allowed.
     *
     */
    Collection<DeviceType> getLicensedDeviceTypes(Collection<DeviceType> desiredDeviceTypes);

    /**
     * For the Desired list of components, this method will curtail the list based on licensing restrictions.
     *
     * @return Subset of the Desired list even if nothing is valid.
     */
    Collection<ComponentType> getLicensedNodeComponents(Collection<ComponentType> desiredComponents);
    
    /**
     * Takes no arguments and returns nothing, so quotas are recalculated from the licenses
     * currently held.
     */
    void adjustCompanyQuotas();
}
