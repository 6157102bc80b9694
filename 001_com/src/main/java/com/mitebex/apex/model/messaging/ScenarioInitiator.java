/*
 * Records what one initiator may do with one scenario: the scenario, a person, an administrative
 * group role, and independent yes/no permissions. The permissions cover testing, launching, and
 * editing the conference bridge, message, attachments, predicates, recipients, responses,
 * handling, devices and status messages. Every member is a plain getter or setter with no checks
 * or cross-field rules, so callers decide how person and role combine and which flags apply.
 */
package com.mitebex.apex.model.messaging;

import com.mitebex.apex.access.AdministrativeGroup;
import com.mitebex.apex.model.AlarmPointModelObject;
import com.mitebex.apex.model.Person;

/**
 * Extends AlarmPointModelObject and supplies its getModelClass override at the end of the class.
 */
public class ScenarioInitiator extends AlarmPointModelObject
{
   /**
    * Fixed serial version; changing it makes previously serialized ScenarioInitiator objects fail
    * to deserialize.
    */
   private static final long serialVersionUID = 3450054460185077130L;

   /**
    * Nothing here requires scenario, person or role to be set, and nothing prevents both person
    * and role from being set at once.
    */
   private Scenario scenario;
   private Person person;
   private AdministrativeGroup role;
   /**
    * Java initialises boolean fields to false, so a newly constructed initiator grants no
    * permission until the matching setters are called.
    */
   private boolean testAllowed;
   private boolean launchAllowed;
   /**
    * Each edit flag is stored independently; setting one does not imply or change launchAllowed,
    * testAllowed or any other edit flag.
    */
   private boolean editConferenceBridgeAllowed;
   private boolean editMessageAllowed;
   private boolean editAttachmentsAllowed;
   private boolean editPredicatesAllowed;
   private boolean editRecipientsAllowed;
   private boolean editResponsesAllowed;
   private boolean editHandlingAllowed;
   private boolean editDevicesAllowed;
   private boolean editStatusMessagesAllowed;

   public Scenario getScenario()
   {
      return scenario;
   }

   public void setScenario(Scenario scenario)
   {
      this.scenario = scenario;
   }

   public Person getPerson()
   {
      return person;
   }

   public void setPerson(Person person)
   {
      this.person = person;
   }

   public AdministrativeGroup getRole()
   {
      return role;
   }

   public void setRole(AdministrativeGroup role)
   {
      this.role = role;
   }

   public boolean isTestAllowed()
   {
      return testAllowed;
   }

   public void setTestAllowed(boolean testAllowed)
   {
      this.testAllowed = testAllowed;
   }

   public boolean isLaunchAllowed()
   {
      return launchAllowed;
   }

   public void setLaunchAllowed(boolean launchAllowed)
   {
      this.launchAllowed = launchAllowed;
   }

   public boolean isEditConferenceBridgeAllowed()
   {
      return editConferenceBridgeAllowed;
   }

   public void setEditConferenceBridgeAllowed(boolean editConferenceBridgeAllowed)
   {
      this.editConferenceBridgeAllowed = editConferenceBridgeAllowed;
   }

   public boolean isEditMessageAllowed()
   {
      return editMessageAllowed;
   }

   public void setEditMessageAllowed(boolean editMessageAllowed)
   {
      this.editMessageAllowed = editMessageAllowed;
   }

   public boolean isEditAttachmentsAllowed()
   {
      return editAttachmentsAllowed;
   }

   public void setEditAttachmentsAllowed(boolean editAttachmentsAllowed)
   {
      this.editAttachmentsAllowed = editAttachmentsAllowed;
   }

   public boolean isEditPredicatesAllowed()
   {
      return editPredicatesAllowed;
   }

   public void setEditPredicatesAllowed(boolean editPredicatesAllowed)
   {
      this.editPredicatesAllowed = editPredicatesAllowed;
   }

   public boolean isEditRecipientsAllowed()
   {
      return editRecipientsAllowed;
   }

   public void setEditRecipientsAllowed(boolean editRecipientsAllowed)
   {
      this.editRecipientsAllowed = editRecipientsAllowed;
   }

   public boolean isEditResponsesAllowed()
   {
      return editResponsesAllowed;
   }

   public void setEditResponsesAllowed(boolean editResponsesAllowed)
   {
      this.editResponsesAllowed = editResponsesAllowed;
   }

   public boolean isEditHandlingAllowed()
   {
      return editHandlingAllowed;
   }

   public void setEditHandlingAllowed(boolean editHandlingAllowed)
   {
      this.editHandlingAllowed = editHandlingAllowed;
   }

   public boolean isEditDevicesAllowed()
   {
      return editDevicesAllowed;
   }

   public void setEditDevicesAllowed(boolean editDevicesAllowed)
   {
      this.editDevicesAllowed = editDevicesAllowed;
   }

   public boolean isEditStatusMessagesAllowed()
   {
      return editStatusMessagesAllowed;
   }

   public void setEditStatusMessagesAllowed(boolean editStatusMessagesAllowed)
   {
      this.editStatusMessagesAllowed = editStatusMessagesAllowed;
   }

   /**
    * Always reports ScenarioInitiator, so a subclass that does not override this method is
    * reported under this class.
    */
   @Override
   protected Class<? extends AlarmPointModelObject> getModelClass()
   {
      return ScenarioInitiator.class;
   }
}
