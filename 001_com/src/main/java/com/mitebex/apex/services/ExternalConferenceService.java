package com.mitebex.apex.services;

import com.quabelor.reb.client.conference.ExternalConference;
import com.quabelor.reb.client.scenario.RebScenarioSummary;
import com.quabelor.reb.exceptions.ValidationException;
import com.quabelor.reb.helper.GwtFriendlyUuid;

import java.util.Collection;
import java.util.List;

/**
 * Lookup, upkeep and uniqueness checks for external conferences, scoped by company id.
 */
public interface ExternalConferenceService {
  /**
   * Retrieves the collection of {@link ExternalConference}s by company id
   *
   * @param id The company id
   * @return a Collection of {@link ExternalConference}s
   */
  Collection<ExternalConference> getExternalConferences(long id);

  /**
   * Retrieves an {@link ExternalConference} by id
   *
   * @param id The external conference id
   * @return an {@link ExternalConference}
   */
  ExternalConference getExternalConference(GwtFriendlyUuid id);

  /**
   * Retrieves an {@link ExternalConference} by company id and the ExternalConference name
   *
   * @param name The external conference name
   * @param companyId The id of the company
   * @return an {@link ExternalConference}
   */
  ExternalConference getExternalConference(String name, long companyId);

  /**
   * Creates or updates an {@link ExternalConference}
   *
   * @param conf The external conference
   * @throws ValidationException if any validation error occurs for the given external conference
   */
  void createOrUpdateExternalConference(ExternalConference conf) throws ValidationException;

  /**
   * Deletes an {@link ExternalConference}
   *
   * @param id The external conference id
   */
  void deleteExternalConference(Collection<GwtFriendlyUuid> id);

  /**
   * Validates that the external conference name is unique to the system
   *
   * @param name The external conference name
   * @param id The external conference id
   * @param companyId The id of the company
   * @return true if the external conference name is unique
   */
  boolean isConferenceNameUnique(String name, GwtFriendlyUuid id, long companyId);

  /**
   * Validates that the given company id has external conferences
   *
   * @param id The company id
   * @return true if the company id has external conferences
   */
  boolean hasExternalConferences(long id);

  /**
   * Fetch a list of {@link RebScenarioSummary} updated by external conferences
   *
   * @param externalConferenceIds The collection of external conference ids
   * @return the list of Reb Summary objects;
   */
  List<RebScenarioSummary> getRebScenariosByExternalConferenceIds(Collection<GwtFriendlyUuid> externalConferenceIds);
}
