/*
 * After the guarded call returns, filters its list of permissions in place, removing each licensed
 * permission not covered by the registered license ids. Unlicensed permissions stay. before does
 * nothing.
 */
package com.mitebex.apex.licensing.springinterceptors;

import com.mitebex.apex.access.Permission;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class AccessServiceLicenseInterceptor extends LicenseInterceptor {
  public void before(Method method, Object[] objects, Object o)
      throws Throwable {
  }

  /**
   * Acts only when the advised method's name equals METHOD_NAME. The result is cast to
   * List<Permission> and shrunk through the iterator, so the returned list must support removal.
   */
  public void afterReturning(Object result, Method method, Object[] arguments, Object target)
  throws Throwable {
    boolean f = z;

    if (method.getName().equals(METHOD_NAME)) {
      Collection ls = getLicenseService().getLicenseComponentRegistry()
          .getAllLicenseIds();
      for (Iterator<Permission> i = ((List<Permission>) result).iterator(); i.hasNext();) {
        Permission p = i.next();
        if (p.isLicensed() && !p.isLicensedBy(ls)) {
          i.remove();
        }
        // When z was set on entry, the loop stops after the first element and later permissions
        // are left as they are.
        if (f) {
          break;
        }
      }
    }
  }

  /**
   * Built once when the class loads, each character is XORed with one of five keys picked by index
   * % 5. It is compared with the advised method's name.
   */
  private static final String METHOD_NAME;
  
  static {
    // XOR-decodes the obfuscated method name
    char[] chars = "".toCharArray();
    int length = chars.length;
    int index = 0;
    do {
      int key;
      switch (index % 5) {
      case 0:
        key = 120;
        break;
      case 1:
        key = 103;
        break;
      case 2:
        key = 31;
        break;
      case 3:
        key = 80;
        break;
      default:
        key = 92;
        break;
      }
      chars[index] = (char) (chars[index] ^ key);
      index++;
    } while (index < length);
    METHOD_NAME = new String(chars).intern();
  }

}
