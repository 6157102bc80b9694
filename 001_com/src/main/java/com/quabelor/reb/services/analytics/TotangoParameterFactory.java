package com.quabelor.reb.services.analytics;

import com.mitebex.apex.model.Device;
import com.mitebex.apex.model.Person;
import com.mitebex.apex.model.SecurityAuditType;
import com.mitebex.apex.model.devices.DeviceType;
import com.mitebex.apex.model.location.Organization;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.mitebex.apex.services.view.ConstantKey;
import com.mitebex.foundation.utility.StringUtility;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds the form parameters for Totango pixel tracking; a null array means skip tracking.
 */
public class TotangoParameterFactory {

    public static final String TOTANGO_PIXEL_URL = "https://sdr.totango.com/pixel.gif";

    // Which security audit types to track in Totango
    public static final EnumSet<SecurityAuditType> VALID_SECURITY_AUDIT_TYPES = EnumSet.of(SecurityAuditType.AUTHENTICATION, SecurityAuditType.SAML_AUTHENTICATION);

    // Services
    private CompanyConstantService companyConstantService;

    public void setCompanyConstantService(final CompanyConstantService companyConstantService) {
        this.companyConstantService = companyConstantService;
    }

    /**
     * Creates a set of HTTP parameters for a login event based on the input
     * parameters. If there is no login event to track in Totango due to missing
     * configuration or to the type of security audit not being a login event,
     * this method will return null.
     */
    public NameValuePair[] createLoginParameters(final Organization organization, final Person user, final SecurityAuditType type) {
        // Setup
        if (organization == null || user == null || type == null) {
            return null;
        }

        final String totangoServiceId = getServiceId(organization);
        if (totangoServiceId == null) { // null means disabled
            return null;
        }

        // Determine if we should perform actions.
        if (!user.isAuthenticated()) {
            return null;
        }

        if (!VALID_SECURITY_AUDIT_TYPES.contains(type)) {
            return null;
        }

        final HashMap<String, String> params = new HashMap<>();
        // Constants
        params.put("sdr_s", totangoServiceId);
        // Assumes the org has a customer id; a null one throws NullPointerException here.
        params.put("sdr_o", organization.getCustomerId().toString());
        params.put("sdr_odn", organization.getName());
        if (user.getWebLogin() != null) {
            params.put("sdr_u", user.getWebLogin());
        }
        params.put("sdr_a", "Login");
        params.put("sdr_m", "Home");

        // User information
        params.put("sdr_u.userId", user.getId() + "");
        params.put("sdr_u.name", user.getFirstName() + " " + user.getLastName());
        // Key names keep "%20" literally; the form encoder will encode the percent sign again.
        params.put("sdr_u.First%20Name", user.getFirstName());
        params.put("sdr_u.Last%20Name", user.getLastName());

        // User email
        // Take the first email device.
        final Set<Device> devices = user.getOwnedDevices(DeviceType.EMAIL, true);
        if (devices != null && devices.size() > 0) {
            // Sets have no defined order unless the implementation provides one, so "first" email
            // device may vary between calls.
            params.put("sdr_u.email", ((Device) devices.toArray()[0]).getDescription());
        }

        // Roles
        if (user.getAdministrativeGroups() != null) {
            params.put("sdr_u.Role", user.getAdministrativeGroups().stream().map(g -> g.getName()).collect(Collectors.joining(", ")));
        }
        // Last login
        if (user.getLastLogin() != null) {
            params.put("sdr_u.previousLoginDate", user.getLastLogin().toString());
        }
        // This call is happening at login time, so set now as the last login.
        params.put("sdr_u.mostRecentLoginDate", LocalDateTime.now().toString());

        return toNameValuePairs(params);
    }

    /**
     * Creates a set of HTTP parameters for a response action based on the input
     * parameters. If there is no response event to track in Totango due to missing
     * configuration, this method will return null.
     */
    public NameValuePair[] createResponseParameters(final Organization organization, final Person user, final String deviceType) {
        // Setup
        if (organization == null || user == null || deviceType == null) {
            return null;
        }
        final String totangoServiceId = getServiceId(organization);
        if (totangoServiceId == null) { // null means disabled
            return null;
        }

        final Map<String, String> params = new HashMap<>();

        // Email
        // Take the first email device.
        // sdr_u.email
        final Set<Device> devices = user.getOwnedDevices(DeviceType.EMAIL, true);
        if (devices != null && devices.size() > 0) {
            params.put("sdr_u.email", ((Device) devices.toArray()[0]).getDescription());
        }

        // Constants
        params.put("sdr_s", totangoServiceId);
        params.put("sdr_o", organization.getCustomerId().toString());
        params.put("sdr_odn", organization.getName());
        // Unlike the login case, a null web login is put in as a null value.
        params.put("sdr_u", user.getWebLogin());
        params.put("sdr_a", "Responded to message");
        params.put("sdr_m", deviceType);

        // User information
        params.put("sdr_u.userId", user.getId() + "");
        params.put("sdr_u.name", user.getFirstName() + " " + user.getLastName());
        params.put("sdr_u.First%20Name", user.getFirstName());
        params.put("sdr_u.Last%20Name", user.getLastName());

        return toNameValuePairs(params);
    }

    /**
     * Convert a map of name-value pairs to an array based on the passed in map
     */
    private NameValuePair[] toNameValuePairs(final Map<String, String> params) {
        final List<NameValuePair> result = new ArrayList<>();
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            result.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        // Array size comes from the map size, which equals the entry count.
        return result.toArray(new NameValuePair[params.size()]);
    }

    /**
     * Returns null for "NA" in any letter case; an empty string is returned unchanged and treated
     * as enabled.
     */
    private String getServiceId(final Organization organization) {
        String totangoServiceId = companyConstantService.getConstantValue(organization.getId(), ConstantKey.XM_TOTANGO_SERVICE_ID);
        // Special case. This constant can be set to "NA" to represent that no
        // tracking should be done.
        // Treat "NA" and null values as disabled.
        if (!StringUtility.isEmptyString(totangoServiceId) && TotangoConstants.SERVICE_ID_DISABLED.equalsIgnoreCase(totangoServiceId)) {
            totangoServiceId = null;
        }
        return totangoServiceId;
    }
}
