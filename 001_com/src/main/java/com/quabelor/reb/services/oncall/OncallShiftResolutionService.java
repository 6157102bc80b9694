package com.quabelor.reb.services.oncall;

/**
 * Builds on-call shift notification data for one org over a date range; the reminder preprocessor job holds it as
 * one of its services. The tree calls no operation on it, so none is declared.
 */
public interface OncallShiftResolutionService {
}
