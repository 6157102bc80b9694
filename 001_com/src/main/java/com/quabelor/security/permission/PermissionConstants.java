/*
 * Declares permission names as string constants, grouped by prefix, plus an AES key built from a
 * decoded string. Code elsewhere can read each value through the interface name without
 * implementing it.
 */
package com.quabelor.security.permission;

import com.mitebex.foundation.utility.StringUtility;

import java.security.Key;

import javax.crypto.spec.SecretKeySpec;

/**
 * Interface fields are implicitly public, static and final, so every value here is fixed once the
 * interface is initialised.
 */
public interface PermissionConstants
{
  /**
   * Values with the view. prefix name a screen or menu item.
   */
  public static final String VIEW_SCREEN_ADD_GROUP = "view.screen.AddGroup";
  public static final String VIEW_MENUITEM_USERDETAILS = "view.menuitem.UserDetails";
  /**
   * Values with the ability.act. prefix name an action; the string is the value, and it can differ
   * from the constant name, as ABILITY_ACT_ADD_RECIPIENT_TO_LAYOUT holding
   * ability.act.REBLayoutRecipient shows.
   */
  public static final String ABILITY_ACT_VIEWSTACKTRACES = "ability.act.ViewStackTraces";
  public static final String ABILITY_ACT_CREATE_REB_EVENT_WEBSERVICE = "ability.act.REBCreateEventWebService";
  public static final String ABILITY_ACT_REB_ACTIVITY_UPDATES = "ability.act.REBActivityUpdates";
  public static final String ABILITY_ACT_REB_SCENARIOS = "ability.act.REBScenarios";
  public static final String ABILITY_ACT_EDIT_APPLICATION = "ability.act.EditApplication";
  public static final String ABILITY_ACT_DELETE_APPLICATION = "ability.act.DeleteApplication";
  public static final String ABILITY_ACT_VIEW_ALL_EVENTS = "ability.act.ViewAllEvents";
  public static final String ABILITY_ACT_EVENT_ADMINISTRATION = "ability.act.EventAdministration";
  public static final String ABILITY_ACT_B2CEVENT_ADMINISTRATION = "ability.act.B2CEventAdministration";
  public static final String ABILITY_ACT_ADD_RECIPIENT_TO_LAYOUT = "ability.act.REBLayoutRecipient";
  public static final String ABILITY_ACT_ADD_SRECIPIENT_TO_LAYOUT = "ability.act.REBLayoutAddSRecipients";
  public static final String ABILITY_ACT_ADD_ATTACHEMENT_TO_LAYOUT ="ability.act.REBLayoutAddAttachments";
  public static final String ABILITY_ACT_ADD_HANDLING_TO_LAYOUT = "ability.act.REBLayoutAddHandling";
  public static final String ABILITY_ACT_ADVANCED_USER_SEARCH = "ability.act.AdvancedUserSearch";
  public static final String ABILITY_ACT_ADD_CONFERENCE_TO_LAYOUT = "ability.act.REBLayoutAddConferenceBridge";
  public static final String ABILITY_ACT_DEPLOY_REB_FORM = "ability.act.REBDeployForm";
  /**
   * These strings are compile-time constants, so reading them does not initialise the interface;
   * only the first read of the key below runs its initialiser.
   */
  public static final String ABILITY_ACT_ADD_PERSON_PROPERTIES = "ability.act.REBMessagePersonProperties";

  /**
   * AES key of the stored integration passwords and API keys. Its bytes are hidden in the source
   * and stay blank, so the key cannot be built: the first use throws.
   */
  public static final Key INTEGRATION_ENCRYPTION_KEY = new SecretKeySpec(StringUtility.decode(""), "AES");
}
