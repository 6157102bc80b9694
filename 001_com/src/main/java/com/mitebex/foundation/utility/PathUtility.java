/*
 * Checks whether a string is a slash-separated path such as "/tmp/my dir" or a drive-letter path
 * such as "C:\Program Files (x86)".
 */
package com.mitebex.foundation.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PathUtility
{

  static final String PATH_REGEX = "^(((/([-a-zA-Z0-9_ ]*))+)|" +
                                   "(([a-zA-Z]:)((\\\\([-a-zA-Z0-9_ " +
                                   "\\(\\)]*))+)))";

  public static boolean validatePath(String path)
  {
    // The pattern is recompiled on every call, and a null path makes matcher throw
    // NullPointerException.
    Pattern pathPattern = Pattern.compile(PATH_REGEX);

    Matcher match = pathPattern.matcher(path);

    return match.matches();
  }

}
