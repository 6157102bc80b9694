package com.quabelor.reb.services.oncall;

/**
 * The on-call shift resolution service of the reminder preprocessor job (bean oncallShiftResolutionService).
 */
public class OncallShiftResolutionServiceImpl implements OncallShiftResolutionService {
}
