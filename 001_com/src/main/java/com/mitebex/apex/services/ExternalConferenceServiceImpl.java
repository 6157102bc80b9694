/*
 * Manages a company's external conferences by passing queries, saves, deletes and name-uniqueness
 * checks to ExternalConferenceDAO. Saving is the one operation that does more. It validates the
 * conference, stores it, and then writes its bridge number, or an empty one, to the Reb scenarios
 * linked to its UUID through RebScenarioDAO. Both DAOs are set through setters after construction.
 */
package com.mitebex.apex.services;

import com.mitebex.apex.AlarmPointObject;
import com.mitebex.apex.dao.hibernate.ExternalConferenceDAO;
import com.quabelor.reb.client.conference.ExternalConference;
import com.quabelor.reb.client.conference.validation.ExternalConferenceServerSideValidator;
import com.quabelor.reb.client.scenario.RebScenarioSummary;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;
import com.quabelor.reb.services.scenario.RebScenarioDAO;

import java.util.Collection;
import java.util.List;

public class ExternalConferenceServiceImpl extends AlarmPointObject implements ExternalConferenceService {

  private ExternalConferenceDAO externalConferenceDAO;
  private RebScenarioDAO rebScenarioDAO;
  /**
   * The validator is built during construction and handed this service itself, so it exists before
   * either DAO setter has run.
   */
  private ExternalConferenceServerSideValidator validator = new ExternalConferenceServerSideValidator(this);

  public void setExternalConferenceDAO(ExternalConferenceDAO externalConferenceDAO) {
    this.externalConferenceDAO = externalConferenceDAO;
  }
  public void setRebScenarioDAO(RebScenarioDAO rebScenarioDAO) {
    this.rebScenarioDAO = rebScenarioDAO;
  }

  @Override
  public Collection<ExternalConference> getExternalConferences(long companyId) {
    return externalConferenceDAO.getExternalConferences(companyId);
  }

  @Override
  public ExternalConference getExternalConference(GwtFriendlyUuid id) {
    return externalConferenceDAO.getExternalConference(id);
  }

  @Override
  public ExternalConference getExternalConference(String name, long companyId) {
    return externalConferenceDAO.getExternalConference(name, companyId);
  }

  @Override
  public void createOrUpdateExternalConference(ExternalConference externalConference) throws ValidationException {
    // Validation runs first, so a ValidationException leaves both the conference and its scenarios
    // unchanged.
    validator.validate(externalConference);
    externalConferenceDAO.createOrUpdateExternalConference(externalConference);
    // For a static bridge the scenarios receive the conference's bridge number. Otherwise an empty
    // string is written, replacing any number they held.
    if(externalConference.getStaticBridge()) {
      rebScenarioDAO.updateScenariosWithBridgeNumber(externalConference.getUuid(), externalConference.getBridgeNumber());
    } else {
      rebScenarioDAO.updateScenariosWithBridgeNumber(externalConference.getUuid(), "");
    }
  }

  @Override
  public void deleteExternalConference(Collection<GwtFriendlyUuid> id) {
    // The whole collection of ids is handed to the DAO in one call.
    externalConferenceDAO.deleteExternalConference(id);
  }

  @Override
  public boolean isConferenceNameUnique(String name, GwtFriendlyUuid id, long companyId) {
    return externalConferenceDAO.isConferenceNameUnique(name, id, companyId);
  }

  @Override
  public boolean hasExternalConferences(long companyId) {
    return externalConferenceDAO.hasExternalConferences(companyId);
  }

  @Override
  public List<RebScenarioSummary> getRebScenariosByExternalConferenceIds(Collection<GwtFriendlyUuid> externalConferenceIds) {
    return externalConferenceDAO.getRebScenariosByExternalConferenceIds(externalConferenceIds);
  }

}
