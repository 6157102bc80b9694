/*
 * Serves property definitions for an application or person profile: it checks permission before
 * application-scoped reads, validates and stores properties, blocks deletion while a property is
 * used, and turns property values into event property values. Validation picks a validator by the
 * property's base type and passes this service into it. Hierarchy value lookups gather preselected
 * values from an event template, or else from a scenario and then an event, before asking the DAO
 * for the list items. The DAOs and services are set through setters and are not created here, so
 * each must be wired before any method that uses it.
 */
package com.quabelor.reb.services.properties;

import com.mitebex.apex.dao.EventDAO;
import com.mitebex.apex.dao.hibernate.EventTemplateDAO;
import com.mitebex.apex.exceptions.AlarmPointInvalidArgumentException;
import com.mitebex.apex.exceptions.AlarmPointNotFoundException;
import com.mitebex.apex.exceptions.PropertyInUseException;
import com.mitebex.apex.model.event.AbstractEvent;
import com.mitebex.apex.model.location.Language;
import com.mitebex.apex.services.LogMessages;
import com.mitebex.apex.services.view.LocaleService;
import com.mitebex.foundation.FoundationObject;
import com.mitebex.foundation.utility.StringUtility;
import com.quabelor.reb.client.panel.MessagePanel;
import com.quabelor.reb.client.personprofile.PersonProfile;
import com.quabelor.reb.client.properties.HierarchyListItemDTO;
import com.quabelor.reb.client.properties.HierarchyProperty;
import com.quabelor.reb.client.properties.HierarchyPropertyDTO;
import com.quabelor.reb.client.properties.HierarchyTreeNode;
import com.quabelor.reb.client.properties.Property;
import com.quabelor.reb.client.properties.PropertyThinDTO;
import com.quabelor.reb.client.properties.RecordingDTO;
import com.quabelor.reb.client.properties.event.BooleanEventPropertyValue;
import com.quabelor.reb.client.properties.event.ComboBoxEventPropertyValue;
import com.quabelor.reb.client.properties.event.EventPropertyValue;
import com.quabelor.reb.client.properties.event.HierarchyEventPropertyValue;
import com.quabelor.reb.client.properties.event.MultiSelectListEventPropertyValue;
import com.quabelor.reb.client.properties.event.NumberEventPropertyValue;
import com.quabelor.reb.client.properties.event.PasswordEventPropertyValue;
import com.quabelor.reb.client.properties.event.TextEventPropertyValue;
import com.quabelor.reb.client.properties.value.BooleanPropertyValue;
import com.quabelor.reb.client.properties.value.HierarchyPropertyValue;
import com.quabelor.reb.client.properties.value.MultiSelectListTextPropertyValue;
import com.quabelor.reb.client.properties.value.NumberPropertyValue;
import com.quabelor.reb.client.properties.value.PasswordPropertyValue;
import com.quabelor.reb.client.properties.value.PropertyValue;
import com.quabelor.reb.client.properties.value.SimpleTextPropertyValue;
import com.quabelor.reb.client.properties.value.SingleSelectListTextPropertyValue;
import com.quabelor.reb.client.properties.value.TextPropertyValue;
import com.quabelor.reb.client.scenario.RebScenarioPropertyValue;
import com.quabelor.reb.client.validation.ValidationResult;
import com.quabelor.reb.client.validation.ValidationResults;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.application.ApplicationService;
import com.quabelor.reb.services.profile.person.PersonProfileDAO;
import com.quabelor.reb.services.profile.person.PersonPropertyValueDAO;
import com.quabelor.reb.services.scenario.RebScenarioDAO;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Implementation of the PropertyService.
 *
 */
public class PropertyServiceImpl extends FoundationObject implements PropertyService {

  /**
   * Collaborators injected through the setters below; each stays null until its setter runs.
   */
  private ApplicationService applicationService;
  private PropertyDAO propertyDao;
  private PersonPropertyValueDAO personPropertyValueDao;
  private PersonProfileDAO personProfileDao;
  private RebScenarioDAO rebScenarioDAO;
  private EventDAO eventDAO;
  private EventTemplateDAO eventTemplateDAO;
  private LocaleService localeService;

  /**
   * The permission check runs before the DAO read, so if it fails by throwing, no properties are
   * loaded.
   */
  @Override
  public List<Property> retrievePropertiesByApplicationId(long orgId, long applicationId) {
    // check that user is allowed to view the properties in the app
    applicationService.ensurePermission(orgId, applicationId);
    List<Property> propertyList = propertyDao.retrievePropertiesByApplicationId(applicationId);
    return propertyList;
  }

  @Override
  public List<Property> retrieveSystemPropertiesByApplicationId(long orgId, long applicationId) {
    // check that user is allowed to view the properties in the app
    applicationService.ensurePermission(orgId, applicationId);
    // Uses the three-argument DAO overload with both flags false; what the flags filter is decided
    // in the DAO.
    List<Property> propertyList =
        propertyDao.retrievePropertiesByApplicationId(applicationId, false, false);
    return propertyList;
  }

  @Override
  public List<Property> retrieveFullPropertiesByApplicationId(long orgId, long applicationId) {
    // check that user is allowed to view the properties in the app
    applicationService.ensurePermission(orgId, applicationId);

    // Same permission gate as the other application-scoped reads, but loads the full form of each
    // property.
    List<Property> propertyList = propertyDao.retrieveFullPropertiesByApplicationId(applicationId);
    return propertyList;
  }

  /**
   * Profile-scoped reads take no org id and do no permission check, unlike the application-scoped
   * reads above.
   */
  @Override
  public List<Property> retrievePropertiesByProfileId(GwtFriendlyUuid personProfileUuid) {
    return propertyDao.retrievePropertiesByPersonProfileId(personProfileUuid);
  }

  @Override
  public Property retrievePropertyByUuid(String uuid, boolean populateHierarchyTree) {
    // The flag is passed through unchanged and decides whether the DAO fills in the hierarchy
    // tree.
    return propertyDao.getByUuid(uuid, populateHierarchyTree);
  }

  @Override
  public List<Property> findPersonPropertiesByName(Long orgId, String searchText, int limit) {
    return propertyDao.findPersonPropertiesByName(orgId, searchText, limit);
  }

  public void setApplicationService(ApplicationService applicationService) {
    this.applicationService = applicationService;
  }

  public void setPropertyDAO(PropertyDAO propertyDao) {
    this.propertyDao = propertyDao;
  }

  public void setPersonPropertyValueDAO(PersonPropertyValueDAO personPropertyValueDao) {
    this.personPropertyValueDao = personPropertyValueDao;
  }

  public void setPersonProfileDAO(PersonProfileDAO personProfileDao) {
    this.personProfileDao = personProfileDao;
  }

  public void setRebScenarioDAO(RebScenarioDAO rebScenarioDAO) {
    this.rebScenarioDAO = rebScenarioDAO;
  }

  @Override
  public Property getById(long propertyId) {
    Property property = propertyDao.getById(propertyId);
    return property;
  }

  @Override
  public void deleteById(long propertyId) throws PropertyInUseException {
    // The in-use check must come first: it throws PropertyInUseException while any panel or person
    // profile refers to the property, so the delete only runs when none do.
    checkPropertyInUse(propertyId);
    propertyDao.deleteById(propertyId);
  }

  @Override
  public void deleteByUuid(String propertyUuid) throws PropertyInUseException {
    // A null or empty uuid fails with an invalid-argument exception before any lookup, and an
    // unknown uuid fails with a not-found exception.
    if (propertyUuid == null || propertyUuid.isEmpty()) {
      throw new AlarmPointInvalidArgumentException(logString(LogMessages.INVALID_ARGUMENTS));
    }

    // The hierarchy tree is not requested because only the id is needed for the in-use check and
    // the delete.
    Property property = propertyDao.getByUuid(propertyUuid, false);
    if (property == null) {
      throw new AlarmPointNotFoundException(logString(LogMessages.INVALID_PROPERTY_ID));
    }

    checkPropertyInUse(property.getId());

    propertyDao.deleteById(property.getId());
  }

  @Override
  public void persist(Property property) throws ValidationException {
    // reject DTO types that this method does not handle
    if (property instanceof HierarchyPropertyDTO || property instanceof PropertyThinDTO) {
      // DTO forms are refused before validation, so neither a thin DTO nor a hierarchy DTO reaches
      // the DAO through this method.
      throw new IllegalArgumentException(
          String.format(
              "%s not a valid property type for this method",
              property.getClass().getCanonicalName()));
    }

    // Validate the property
    ValidationResults results = validateProperty(property);
    // All validation results are gathered first and thrown together in one ValidationException, so
    // nothing is stored when any result is an error.
    if (results.hasErrors()) {
      ValidationException ex = new ValidationException();
      ex.setValidationResults(results);
      throw ex;
    }

    // persist the value
    if (property instanceof HierarchyProperty) {
      // Hierarchy properties use their own DAO persist call; every other type goes through the
      // generic persist.
      HierarchyProperty hierarchyProperty = (HierarchyProperty) property;
      propertyDao.persistHierarchyProperty(hierarchyProperty);
    } else {
      propertyDao.persist(property);
    }
  }

  @Override
  public ValidationResults validateProperties(List<PropertyValue> propertyValues) {
    // A null language set is passed to the text validator, which then has no requested languages
    // to check against.
    return validateProperties(propertyValues, null);
  }

  @Override
  public ValidationResults validateProperties(
      List<PropertyValue> propertyValues, Set<String> languages) {
    ValidationResults validationResults = new ValidationResults();
    // A null list or null entries are skipped, so an empty or null input gives empty results;
    // results from each value are merged in list order.
    if (propertyValues != null) {
      // Validate the values
      for (PropertyValue propertyValue : propertyValues) {
        if (propertyValue != null) {
          validationResults.addResults(validateValue(propertyValue, languages));
        }
      }
    }
    return validationResults;
  }

  private ValidationResults validateValue(PropertyValue propertyValue, Set<String> languages) {
    PropertyServerSideValidator validator;
    // One validator is built for each value according to its property's base type; BOOLEAN and any
    // type not listed fall back to the base validator.
    switch (propertyValue.getProperty().getBaseType()) {
      case TEXT:
        // if translations are supported the recording has all the languages available
        RecordingDTO recording = null;
        Set<String> recordingLanguages = null;
        if (propertyValue instanceof TextPropertyValue) {
          TextPropertyValue textPropertyValue = (TextPropertyValue) propertyValue;
          recording = textPropertyValue.getRecording();
          // The recording's translation set is only available for TextPropertyValue with a
          // recording; in every other case the text validator gets null for it.
          recordingLanguages = recording != null ? recording.getTranslations() : null;
        }
        validator = new TextPropertyServerSideValidator(this, recordingLanguages, languages);
        break;
      case PASSWORD:
        validator = new PasswordPropertyServerSideValidator(this);
        break;
      case NUMBER:
        validator = new NumberPropertyServerSideValidator(this);
        break;
      case HIERARCHY:
        validator = new HierarchyPropertyServerSideValidator(this);
        break;
      case LIST_TEXT_SINGLE_SELECT:
        validator = new SingleSelectListTextPropertyServerSideValidator(this);
        break;
      case LIST_TEXT_MULTI_SELECT:
        validator = new MultiSelectListTextPropertyServerSideValidator(this);
        break;
      default:
        validator = new PropertyServerSideValidator(this);
    }
    return validator.validateValue(propertyValue);
  }

  @Override
  public ValidationResults validateProperty(Property property) {
    // Unlike persist, only HierarchyPropertyDTO is refused here; a PropertyThinDTO is validated
    // like any other property.
    if (property instanceof HierarchyPropertyDTO) {
      throw new IllegalArgumentException(
          "HierarchyPropertyDTO is not a valid property type for this method");
    }

    PropertyServerSideValidator validator;
    // Both list types have no case here, unlike validateValue, so list properties are checked by
    // the base validator.
    switch (property.getBaseType()) {
      case TEXT:
        // A property definition has no recording or requested languages, so both language sets are
        // null.
        validator = new TextPropertyServerSideValidator(this, null, null);
        break;
      case PASSWORD:
        validator = new PasswordPropertyServerSideValidator(this);
        break;
      case NUMBER:
        validator = new NumberPropertyServerSideValidator(this);
        break;
      case HIERARCHY:
        validator = new HierarchyPropertyServerSideValidator(this);
        break;
      default:
        validator = new PropertyServerSideValidator(this);
    }
    return validator.validateProperty(property);
  }

  @Override
  public boolean isPropertyNameUnique(Property property) {

    // external properties are not checked for name clashes
    if (property.isExternal()) {
      // External properties are always reported as unique, so no DAO query is made for them.
      return true;
    }

    // if this is attached to a personProfile then check that we don't get a name clash there
    if (property.getPersonProfileId() != null) {
      // A property on a person profile is checked only against that profile's names; otherwise the
      // check is against the application.
      return propertyDao.isPropertyNameUniqueForProfile(property);
    } else {
      return propertyDao.isPropertyNameUniqueForApplication(property);
    }
  }

  @Override
  public boolean isValidRegularExpression(String regex) {
    // A null regex counts as valid; any exception from compiling, such as for "a(b", makes the
    // result false, while "a+b" stays true.
    boolean isValid = true;
    try {
      if (regex != null) {
        Pattern.compile(regex);
      }
    } catch (Exception ignore) { // NOSONAR
      // Using an empty catch as we want the regex to be validated
      // In case of an exception the validation fails
      isValid = false;
    }
    return isValid;
  }

  @Override
  public boolean isMatchRegularExpression(List<String> values, String regex) {
    // Each value must match the whole pattern, since Pattern.matches requires a full match. A null
    // regex, null list or empty list returns true. Example: regex "[0-9]+" with ["12", "3a"] gives
    // true for "12", then false for "3a", and the loop stops and returns false.
    boolean isValid = true;
    try {
      if (regex != null && values != null) {
        for (String value : values) {
          isValid = Pattern.matches(regex, value);
          if (!isValid) {
            break;
          }
        }
      }
    } catch (Exception e) {
      // Using an empty catch as we want the regex to be validated
    }
    return isValid;
  }

  @Override
  public void setPropertyName(long orgId, long propertyId, String newName)
      throws ValidationException {

    // The property is loaded by id and its name is changed in place before validation, because the
    // validator reads the name from the property object.
    Property property = propertyDao.getById(propertyId);
    String currentName = property.getName();

    property.setName(newName);

    PropertyServerSideValidator validator = new PropertyServerSideValidator(this);
    // Only the name rule of the base validator is applied, whatever the property's base type.
    ValidationResult result = validator.validateName(property);

    // On success the new name stays on the loaded property and no DAO call is made here; on error
    // the old name is put back and a single-result ValidationException is thrown.
    if (result.isError()) {
      // reset back to the original value so we don't commit a duplicate name
      property.setName(currentName);

      ValidationResults results = new ValidationResults();
      results.addResult(result);
      ValidationException ex = new ValidationException();
      ex.setValidationResults(results);
      throw ex;
    }
  }

  @Override
  public List<String> retrieveHierarchyCategories(long propertyId) {
    return propertyDao.retrieveHierarchyCategories(propertyId);
  }

  @Override
  public List<HierarchyListItemDTO> retrieveHierarchyValues(
      Long parentNodeId,
      long propertyId,
      long messagePanelId,
      GwtFriendlyUuid scenarioId,
      Long eventId,
      Long eventTemplateId) {

    // Starts empty with the overwrite flag off, so the DAO gets no preselected values when no
    // source supplies any.
    List<String> scenarioOrEventValues = new ArrayList<>();
    boolean scenarioOverWrite = false;
    AbstractEvent event = null;

    // When an event template id is given, the scenario value and the event id are both ignored and
    // the template supplies the values.
    if (eventTemplateId != null) {
      event = eventTemplateDAO.getEventTemplateById(eventTemplateId);
    } else {
      // pre-populate with any values set up when running the scenario
      RebScenarioPropertyValue propertyValue =
          rebScenarioDAO.getPropertyValue(messagePanelId, propertyId, scenarioId);

      if (propertyValue != null) {
        String hierarchyValue = propertyValue.getHierarchyValue();
        if (hierarchyValue != null) {
          // A hierarchy value that is exactly one newline sets the overwrite flag and adds no
          // values; any other value is split on newlines, so "North\nLeeds" becomes ["North",
          // "Leeds"].
          if (hierarchyValue.equals("\n")) {
            scenarioOverWrite = true;
          } else {
            scenarioOrEventValues = Arrays.asList(hierarchyValue.split("\n"));
          }
        }
      }

      if (eventId != null) {
        // The event is loaded after the scenario values are read, so non-empty event values below
        // replace the scenario values.
        event = eventDAO.getEvent(eventId);
      }
    }

    if (event != null) {
      // pre-populate with any values set on the event or event template
      Property property = propertyDao.getById(propertyId);
      // The whole key is lowercased before lookup, so a property named "Site" is read from the
      // event under "xappprop_site".
      String tokenKey = "xAppProp_" + property.getName();
      String eventPropertyValue = event.getEventCommodity().getStringValue(tokenKey.toLowerCase());
      if (!StringUtility.isEmptyString(eventPropertyValue)) {
        // The event value is split on " -> ", so "North -> Leeds" becomes ["North", "Leeds"]; an
        // empty or missing value leaves the earlier values unchanged.
        scenarioOrEventValues = Arrays.asList(eventPropertyValue.split(" -> "));
      }
    }

    // The DAO receives the parent node, the preselected values in level order, and the overwrite
    // flag from the scenario.
    return propertyDao.retrieveHierarchyValues(
        parentNodeId, propertyId, scenarioOrEventValues, scenarioOverWrite);
  }

  @Override
  public HierarchyTreeNode retrieveHierarchyTree(long propertyId) {
    return propertyDao.retrieveHierarchyTree(propertyId);
  }

  @Override
  public boolean isInUseByPersonProfile(Property property) {
    // Only person profiles are checked here; message panels are checked only in
    // checkPropertyInUse.
    return personProfileDao.isPersonProfileWithProperty(property);
  }

  @Override
  public Property getByIdNoCache(long propertyId) {
    // Passed to the DAO's no-cache lookup, in contrast to getById.
    return propertyDao.getByIdNoCache(propertyId);
  }

  public void setEventDAO(EventDAO eventDAO) {
    this.eventDAO = eventDAO;
  }

  public EventDAO getEventDAO() {
    return eventDAO;
  }

  public EventTemplateDAO getEventTemplateDAO() {
    return eventTemplateDAO;
  }

  public void setEventTemplateDAO(EventTemplateDAO eventTemplateDAO) {
    this.eventTemplateDAO = eventTemplateDAO;
  }

  public LocaleService getLocaleService() {
    return localeService;
  }

  public void setLocaleService(LocaleService localeService) {
    this.localeService = localeService;
  }

  private void checkPropertyInUse(long propertyId) throws PropertyInUseException {
    // Both lookups run before the test so the exception can list the names of every panel and
    // profile that uses the property.
    List<MessagePanel> panels = propertyDao.getPanelsByProperty(propertyId);
    List<PersonProfile> personProfiles = propertyDao.getPersonProfilesByProperty(propertyId);

    // Either list being non-empty blocks deletion; the names are copied in the order the DAO
    // returned them.
    if ((panels.size() > 0) || (personProfiles.size() > 0)) {
      List<String> panelNames = new ArrayList<String>();
      for (MessagePanel messagePanel : panels) {
        panelNames.add(messagePanel.getName());
      }

      List<String> profileNames = new ArrayList<String>();
      for (PersonProfile personProfile : personProfiles) {
        profileNames.add(personProfile.getName());
      }

      throw new PropertyInUseException(panelNames, profileNames);
    }
  }

  @Override
  public Set<EventPropertyValue> copyEventProperties(
      AbstractEvent targetEvent, Set<EventPropertyValue> propertyValues) {
    // Every copy is bound to targetEvent and keeps the source's value, name and integrated flag.
    // Types without a case are dropped. The result is a HashSet, so copies that are equal by their
    // class's equals collapse into one.
    Set<EventPropertyValue> eventProperties = new HashSet<>();
    propertyValues
        .stream()
        .forEach(
            pv -> {
              switch (pv.getType()) {
                case TEXT:
                  // Each cast assumes the value's class matches its type; a mismatch would throw
                  // ClassCastException and stop the whole copy.
                  TextEventPropertyValue tpv = (TextEventPropertyValue) pv;
                  eventProperties.add(
                      new TextEventPropertyValue(
                          targetEvent, tpv.getValue(), tpv.getName(), tpv.isIntegrated()));
                  break;
                case PASSWORD:
                  PasswordEventPropertyValue ppv = (PasswordEventPropertyValue) pv;
                  eventProperties.add(
                      new PasswordEventPropertyValue(
                          targetEvent, ppv.getValue(), ppv.getName(), ppv.isIntegrated()));
                  break;
                case NUMBER:
                  NumberEventPropertyValue npv = (NumberEventPropertyValue) pv;
                  eventProperties.add(
                      new NumberEventPropertyValue(
                          targetEvent, npv.getValue(), npv.getName(), npv.isIntegrated()));
                  break;
                case HIERARCHY:
                  HierarchyEventPropertyValue hpv = (HierarchyEventPropertyValue) pv;
                  // Hierarchy and both list kinds use the classes' static copy methods, while the
                  // other types use constructors.
                  eventProperties.add(
                      HierarchyEventPropertyValue.copy(
                          targetEvent, hpv.getValue(), hpv.getName(), hpv.isIntegrated()));
                  break;
                case LIST_TEXT_SINGLE_SELECT:
                  ComboBoxEventPropertyValue cpv = (ComboBoxEventPropertyValue) pv;
                  eventProperties.add(
                      ComboBoxEventPropertyValue.copy(
                          targetEvent, cpv.getValue(), cpv.getName(), cpv.isIntegrated()));
                  break;
                case LIST_TEXT_MULTI_SELECT:
                  MultiSelectListEventPropertyValue lpv = (MultiSelectListEventPropertyValue) pv;
                  eventProperties.add(
                      MultiSelectListEventPropertyValue.copy(
                          targetEvent, lpv.getValue(), lpv.getName(), lpv.isIntegrated()));
                  break;
                case BOOLEAN:
                  BooleanEventPropertyValue bpv = (BooleanEventPropertyValue) pv;
                  eventProperties.add(
                      new BooleanEventPropertyValue(
                          targetEvent, bpv.getValue(), bpv.getName(), bpv.isIntegrated()));
                  break;
                default:
                  break;
              }
            });
    return eventProperties;
  }

  @Override
  public Set<EventPropertyValue> makeEventProperties(
      AbstractEvent event, List<PropertyValue> propertyValues) {
    Set<EventPropertyValue> eventProperties = new HashSet<>();
    propertyValues
        .stream()
        .filter(pv -> pv.getProperty() != null && pv.getProperty().getBaseType() != null)
        .forEach(
            pv -> {
              switch (pv.getProperty().getBaseType()) {
                case TEXT:
                  // The text conversion can return null for an unsupported value class, and that
                  // null is not added to the set.
                  EventPropertyValue textValue = makeTextEventPropertyValue(event, pv);
                  if (textValue != null) {
                    eventProperties.add(textValue);
                  }
                  break;
                case PASSWORD:
                  PasswordPropertyValue ppv = (PasswordPropertyValue) pv;
                  eventProperties.add(
                      new PasswordEventPropertyValue(
                          event,
                          ppv.getValue(),
                          ppv.getProperty().getName(),
                          ppv.getProperty().isExternal()));
                  break;
                case NUMBER:
                  NumberPropertyValue npv = (NumberPropertyValue) pv;
                  eventProperties.add(
                      new NumberEventPropertyValue(
                          event,
                          npv.getValue(),
                          npv.getProperty().getName(),
                          npv.getProperty().isExternal()));
                  break;
                case HIERARCHY:
                  eventProperties.add(
                      makeHierarchyEventPropertyValue(event, (HierarchyPropertyValue) pv));
                  break;
                case LIST_TEXT_SINGLE_SELECT:
                  SingleSelectListTextPropertyValue cpv = (SingleSelectListTextPropertyValue) pv;
                  eventProperties.add(
                      new ComboBoxEventPropertyValue(
                          event,
                          cpv.getValue() == null ? null : new ArrayList<>(cpv.getValue()),
                          cpv.getProperty().getName(),
                          cpv.getProperty().isExternal()));
                  break;
                case LIST_TEXT_MULTI_SELECT:
                  MultiSelectListTextPropertyValue lpv = (MultiSelectListTextPropertyValue) pv;
                  eventProperties.add(
                      new MultiSelectListEventPropertyValue(
                          event,
                          lpv.getValue() == null ? null : new ArrayList<>(lpv.getValue()),
                          lpv.getProperty().getName(),
                          lpv.getProperty().isExternal()));
                  break;
                case BOOLEAN:
                  BooleanPropertyValue bpv = (BooleanPropertyValue) pv;
                  eventProperties.add(
                      new BooleanEventPropertyValue(
                          event,
                          bpv.getValue(),
                          bpv.getProperty().getName(),
                          bpv.getProperty().isExternal()));
                  break;
                default:
                  break;
              }
            });
    return eventProperties;
  }

  private EventPropertyValue makeHierarchyEventPropertyValue(
      AbstractEvent event, HierarchyPropertyValue hpv) {
    // Categories and values are paired by position. Example: categories [Region, City] and values
    // [North, Leeds] give (Region, North) and (City, Leeds). A null category list or a different
    // count is logged as a warning.
    List<String> categories = retrieveHierarchyCategories(hpv.getProperty().getId());
    List<String> values = hpv.getValue();
    if (categories == null || categories.size() != values.size()) {
      getLogger()
          .warn(
              "mismatched categories and values for hierarchy property (id="
                  + hpv.getProperty().getId()
                  + "): categories: ["
                  + (categories == null
                      ? "null"
                      : categories.stream().collect(Collectors.joining(",")) + "] ")
                  + "values: ["
                  + (values == null ? "null" : values.stream().collect(Collectors.joining(",")))
                  + "]");
    }
    List<Pair<String, String>> categoriesAndValues = new ArrayList<>();
    // The loop runs once per value, so the pair count equals the number of values.
    for (int i = 0; i < hpv.getValue().size(); i++) {
      categoriesAndValues.add(Pair.of(categories.get(i), values.get(i)));
    }
    return new HierarchyEventPropertyValue(
        event, categoriesAndValues, hpv.getProperty().getName(), hpv.getProperty().isExternal());
  }

  private EventPropertyValue makeTextEventPropertyValue(AbstractEvent event, PropertyValue pv) {
    if (pv instanceof TextPropertyValue) {
      TextPropertyValue tpv = (TextPropertyValue) pv;
      // Translations are keyed by language description and resolved to Language objects in one
      // batch lookup.
      TextEventPropertyValue textValue =
          new TextEventPropertyValue(
              event, tpv.getProperty().getName(), tpv.getProperty().isExternal());
      Map<String, Language> languages = getTranslationLanguages(tpv.getTranslations().keySet());
      tpv.getTranslations()
          .forEach(
              (language, value) -> {
                // A translation is dropped if its language description could not be resolved or
                // its text is null.
                if (languages.containsKey(language) && value != null) {
                  textValue.addTranslation(languages.get(language), value);
                }
              });
      return textValue;
    }
    if (pv instanceof SimpleTextPropertyValue) {
      SimpleTextPropertyValue tpv = (SimpleTextPropertyValue) pv;
      TextEventPropertyValue textValue =
          new TextEventPropertyValue(
              event, tpv.getProperty().getName(), tpv.getProperty().isExternal());
      if (tpv.getValue() != null) {
        // A simple text value becomes a single translation with a null language; a null value
        // gives an event value with no translations.
        textValue.addTranslation(null, tpv.getValue());
      }
      return textValue;
    }
    // Any other value class cannot be converted; a warning is logged and null is returned, which
    // the caller skips.
    getLogger().warn("unable to convert property (id=" + pv.getId() + ")");
    return null;
  }

  private Map<String, Language> getTranslationLanguages(Set<String> languages) {
    // The map is keyed by each Language's description; Collectors.toMap throws
    // IllegalStateException if two returned languages share a description.
    Map<String, Language> translationLanguages =
        localeService
            .getLanguagesByDescription(languages)
            .stream()
            .collect(Collectors.toMap(Language::getDescription, Function.identity()));
    // Unresolved descriptions are logged as a warning and not thrown, so the caller only drops
    // their translations.
    if (!translationLanguages.keySet().containsAll(languages)) {
      Set<String> missingLanguages = new HashSet<>(languages);
      missingLanguages.removeAll(translationLanguages.keySet());
      getLogger()
          .warn("No languages found for: " + missingLanguages.stream().collect(Collectors.joining(",")));
    }
    return translationLanguages;
  }
}
