/*
 * Guards authentication-service calls by license state. Before a call, methods other than NAMES[0]
 * whose names start with NAMES[1] fail with AlarmPointLicenseViolatedException when the registry
 * has no licensed version component. Then, on any call that got past that check, an inactive or
 * expired version license is swapped for the one setRightVersionLicense returns. After NAMES[0]
 * returns an Authentication, users who are not super admins face the same missing-component rule.
 */
package com.mitebex.apex.licensing.springinterceptors;

import com.mitebex.apex.exceptions.AlarmPointLicenseViolatedException;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LogMessages;
import com.mitebex.apex.model.Authentication;

import java.lang.reflect.Method;

public class AuthenticationServiceLicenseInterceptor extends LicenseInterceptor {
  /**
   * The license swap below runs on every advised call that passes the prefix check, not only on
   * NAMES[1] methods, so the registry can change on any call.
   */
  public void before(Method method, Object[] objects, Object o)
      throws Throwable {
    if (!method.getName().equals(NAMES[0])
        && method.getName().startsWith(NAMES[1])) {
      if (getLicenseService().getLicenseComponentRegistry()
          .getLicensedVersionComponent() == null) {
        throw new AlarmPointLicenseViolatedException(logString(
            LogMessages.NO_LICNESE));
      }
    }
    
    License serverLicense = getLicenseService().getLicenseComponentRegistry()
        .getVersionLicense();
    if (serverLicense != null
        && (!serverLicense.isActive() || serverLicense.isExpired())) {
      // If setRightVersionLicense yields null, the stale license stays registered. Otherwise the
      // old one is removed before the new one is added.
      License newLicense = getLicenseService().setRightVersionLicense();
      if (newLicense != null) {
        getLicenseService().getLicenseComponentRegistry().removeLicense(
            serverLicense);
        getLicenseService().getLicenseComponentRegistry().addLicense(
            newLicense);
      }
    }
  }

  public void afterReturning(Object result, Method method, Object[] objects,
      Object o) throws Throwable {
    // A null result skips the check entirely. A missing authenticated person counts as not super
    // admin, so that case is still checked.
    if (result != null && method.getName().equals(NAMES[0])) {
      Authentication a = (Authentication) result;
      if (a.getAuthenticatedPerson() == null
          || !a.getAuthenticatedPerson().isSuperAdmin()) {
        if (getLicenseService().getLicenseComponentRegistry()
            .getLicensedVersionComponent() == null) {
          throw new AlarmPointLicenseViolatedException(logString(
              LogMessages.NO_LICNESE));
        }
      }
    }
  }

  /**
   * Index 0 is matched exactly against method names, while index 1 is used as a name prefix in
   * before.
   */
  private static final String[] NAMES;

  static {
    // XOR-decodes the obfuscated method names
    String[] nm = new String[2];
    String[] encoded = { "", "" };
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      int length = chars.length;
      int index = 0;
      do {
        int key;
        switch (index % 5) {
        case 0:
          key = 19;
          break;
        case 1:
          key = 9;
          break;
        case 2:
          key = 118;
          break;
        case 3:
          key = 29;
          break;
        default:
          key = 71;
          break;
        }
        chars[index] = (char) (chars[index] ^ key);
        index++;
      } while (index < length);
      nm[n] = new String(chars).intern();
    }
    NAMES = nm;
  }

}
