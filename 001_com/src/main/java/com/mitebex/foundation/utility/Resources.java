/*
 * Looks up localized strings across an ordered list of resource bundles, loaded for the default
 * locale by base name.
 */
package com.mitebex.foundation.utility;

import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

import org.apache.log4j.Logger;

public class Resources
{
  private static final Logger logger = Logger.getLogger(Resources.class);

  private Vector<ResourceBundle> bundles;

  public Resources(String[] baseNames)
  {
    bundles = new Vector<ResourceBundle>();
    for (String baseName : baseNames)
      addBundle(baseName);
  }

  public void addBundle(String baseName)
  {
    // getBundle throws MissingResourceException when no bundle exists for the base name, so the
    // constructor then fails.
    bundles.add(ResourceBundle.getBundle(baseName));
  }

  public String getString(String key)
  {
    // The first bundle that contains the key wins, in the order added. If no bundle has it, this
    // logs a warning and returns null.
    for (ResourceBundle bundle : bundles)
    {
      try
      {
        return bundle.getString(key);
      } catch (MissingResourceException ex)
      {
      }
    }
    logger.warn("Cannot find resource " + key + " in any of "
        + "the internationalize bundles");
    return null;
  }

}
