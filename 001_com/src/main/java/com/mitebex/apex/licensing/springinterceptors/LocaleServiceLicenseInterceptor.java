/*
 * After the language-listing call returns, drops each Language whose component license is missing,
 * inactive, expired or disabled, editing the returned SortedSet in place. before does nothing. The
 * component is found by appending the upper-cased language name to the prefix NAMES[1] and passing
 * the result to LicensedComponent.valueOf.
 */
package com.mitebex.apex.licensing.springinterceptors;

import com.mitebex.apex.licensing.License;
import com.mitebex.apex.licensing.LicenseComponentRegistry;
import com.mitebex.apex.licensing.LicensedComponent;
import com.mitebex.apex.model.location.Language;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.SortedSet;

public class LocaleServiceLicenseInterceptor extends LicenseInterceptor {
  public void before(Method method, Object[] objects, Object o)
      throws Throwable {
  }

  public void afterReturning(Object result, Method method, Object[] arguments, Object target)
  throws Throwable {
    boolean f = z;
    // Acts only when the method name equals NAMES[0]. The result is cast to SortedSet<Language>,
    // and removal goes through the iterator, so the set must support it.
    if (method.getName().equals(NAMES[0])) {
      LicenseComponentRegistry r = getLicenseService().getLicenseComponentRegistry();

      for (Iterator<Language> i = ((SortedSet<Language>) result).iterator(); i
          .hasNext();) {
        // For example, a language named "fr" looks up the component NAMES[1] + "FR"; toUpperCase
        // uses the default locale.
        String lc = i.next().getName().toUpperCase();
        License lv = r
            .getLicense(LicensedComponent.valueOf(NAMES[1] + lc));
        if (lv == null || !lv.isActive() || lv.isExpired()
            || lv.isDisabled()) {
          i.remove();
        }
        // When z was set on entry, only the first language is checked and the rest are kept.
        if (f) {
          break;
        }
      }
    }
  }
  
  /**
   * Index 0 is the advised method name, matched exactly; index 1 is the prefix of the per-language
   * component names.
   */
  private static final String[] NAMES;
  
  static {
    // XOR-decodes the obfuscated method name and component prefix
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
          key = 5;
          break;
        case 1:
          key = 111;
          break;
        case 2:
          key = 36;
          break;
        case 3:
          key = 95;
          break;
        default:
          key = 8;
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
