/*
 * Base for the license advice classes. Spring injects the ApplicationContext, and every registry
 * and service getter looks up its bean by a name from BEAN_NAMES on each call, so nothing is
 * cached. Subclasses supply before and afterReturning and use hasLicenseRestriction to decide
 * whether a counted value has hit a license limit. The quota methods compare a given quota against
 * organization-wide totals from OrganizationService.
 */
package com.mitebex.apex.licensing.springinterceptors;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LicenseComponentRegistry;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.services.view.GroupService;
import com.mitebex.apex.services.view.LicenseService;
import com.mitebex.apex.services.view.OrganizationService;
import com.mitebex.apex.services.view.PersonService;

import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public abstract class LicenseInterceptor extends AlarmPointObject implements ApplicationContextAware,
    MethodBeforeAdvice, AfterReturningAdvice {

  /**
   * setApplicationContext must run first; before that the context is null and this call throws
   * NullPointerException.
   */
  protected Object getBean(final String name) {
    return getApplicationContext().getBean(name);
  }

  protected Integer getIntegerRegistryValue(final LicensedComponent component) {
    return getLicenseComponentRegistry().getIntegerValue(component);
  }

  protected Integer getValidIntegerRegistryValue(final LicensedComponent component) {
    return getLicenseComponentRegistry().getIntegerValidValue(component);
  }
  /**
   * True means restricted. A missing, inactive, expired or disabled license always restricts.
   * Otherwise a limited license restricts once curValue reaches its value: with value 10, a
   * curValue of 9 passes and 10 is blocked. getValue is read only for limited licenses.
   */
  protected boolean hasLicenseRestriction(final License license, final int curValue) {
    return license == null || !license.isActive()
        || license.isExpired() || license.isDisabled()
        || (!license.isUnlimited()
            && curValue >= license.getValue().intValue());
  }

  /**
   * Looks the license up in the registry; a component with no registered license counts as
   * restricted.
   */
  protected boolean hasLicenseRestriction(
      final LicensedComponent component, final int curValue) {
    return hasLicenseRestriction(getLicense(component), curValue);
  }

  protected License getLicense(final LicensedComponent component) {
    return getLicenseComponentRegistry().getLicense(component);
  }

  protected LicenseComponentRegistry getLicenseComponentRegistry() {
    // The index order is fixed: 0 group service, 1 registry, 2 license service, 3 person service,
    // 4 organization service.
    return (LicenseComponentRegistry) getBean(BEAN_NAMES[1]);
  }

  public LicenseService getLicenseService() {
    return (LicenseService) getBean(BEAN_NAMES[2]);
  }

  public void setApplicationContext(final ApplicationContext applicationContext)
      throws BeansException {
    this.applicationContext = applicationContext;
  }

  public ApplicationContext getApplicationContext() {
    return this.applicationContext;
  }

  public OrganizationService getOrganizationService() {
    return (OrganizationService) getBean(BEAN_NAMES[4]);
  }
  
  public PersonService getPersonService() {
    return (PersonService) getBean(BEAN_NAMES[3]);
  }
  
  public GroupService getGroupService() {
    return (GroupService) getBean(BEAN_NAMES[0]);
  }
  
  public boolean hasMultiTenantLicense() {
    return getLicenseComponentRegistry().isMultiTenantLicense();
  }
  
  /**
   * Returns true for null, false for -1, and otherwise whether curValue is below the
   * organization's total user quota. For example, with a total of 50, 49 gives true and 50 gives
   * false.
   */
  public boolean hasUserQuotaExceededLicense(Integer curValue) {
    // -1 mean no quota
    if (curValue == null){
      return true;
    }
    if (curValue == -1){
      return false;
    }
    
    Integer s = getOrganizationService().getTotalUserQuota();
    return curValue < s;
  }
  
  /**
   * Follows the same rules as the user quota, but compares against the total group quota.
   */
  public boolean hasGroupQuotaExceededLicense(Integer curValue) {
    // -1 mean no quota
    if (curValue == null){
      return true;
    }
    if (curValue == -1){
      return false;
    }
    
    Integer s = getOrganizationService().getTotalGroupQuota();
    return curValue < s;
  }
  
  /**
   * Follows the same rules again, against the total mobile user quota.
   */
  public boolean hasMobileUserQuotaExceededLicense(Integer curValue) {
    // -1 mean no quota
    if (curValue == null){
      return true;
    }
    if (curValue == -1){
      return false;
    }
    
    Integer s = getOrganizationService().getTotalMobileUserQuota();
    return curValue < s;
  }
  
  
  
  /**
   * Set once by Spring through setApplicationContext and read by getBean on every lookup.
   */
  private ApplicationContext applicationContext;
  
  public static boolean z;

  /**
   * Decoded at class load with a five-key XOR cycle. Each getter relies on the fixed index of its
   * bean name.
   */
  private static final String[] BEAN_NAMES;

  static {
    // XOR-decodes the obfuscated bean names
    String[] nm = new String[5];
    String[] encoded = { "", "", "", "", "" };
    for (int n = 0; n < encoded.length; n++) {
      char[] chars = encoded[n].toCharArray();
      int length = chars.length;
      int index = 0;
      do {
        int key;
        switch (index % 5) {
        case 0:
          key = 73;
          break;
        case 1:
          key = 62;
          break;
        case 2:
          key = 113;
          break;
        case 3:
          key = 25;
          break;
        default:
          key = 126;
          break;
        }
        chars[index] = (char) (chars[index] ^ key);
        index++;
      } while (index < length);
      nm[n] = new String(chars).intern();
    }
    BEAN_NAMES = nm;
  }
}
