package com.mitebex.apex.services.messaging;

/**
 * Service for the people and roles allowed to initiate a scenario. The tree calls its
 * implementation only directly, so no operation is declared here.
 */
public interface ScenarioInitiatorService
{
}
