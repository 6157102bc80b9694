/*
 * Builds, for one organization, a map from callback type to the DTO class, sidebar properties and
 * outbound script set used for that callback. The constructor reads two company constants. The
 * toolchain-visualization flag chooses between the tool-chain script sets with sidebar properties
 * and the plain script sets with empty property maps. The targeted-recipient-failure flag decides
 * whether that entry exists at all. getScripts looks up one type and passes its file names to
 * addOutboundHeaderFooter. When the type has no entry, it falls back to the file names of every
 * configured type.
 */
package com.quabelor.reb.services.integrations;

import com.mitebex.apex.services.reportstatus.CallbackType;
import com.mitebex.apex.services.reportstatus.DeliveryStatusCallbackDTO;
import com.mitebex.apex.services.reportstatus.EventAnnotationCallbackDTO;
import com.mitebex.apex.services.reportstatus.EventEscalationCallbackDTO;
import com.mitebex.apex.services.reportstatus.EventStatusCallbackDTO;
import com.mitebex.apex.services.reportstatus.ReportStatusCallbackDTO;
import com.mitebex.apex.services.reportstatus.ResponseStatusCallbackDTO;
import com.mitebex.apex.services.reportstatus.TargetedRecipientFailuresDTO;
import com.mitebex.apex.services.view.CompanyConstantService;
import com.quabelor.model.integrations.IntegrationTemplateScript;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.mitebex.apex.services.reportstatus.CallbackType.ANNOTATION;
import static com.mitebex.apex.services.reportstatus.CallbackType.DELIVERYSTATUS;
import static com.mitebex.apex.services.reportstatus.CallbackType.ESCALATION;
import static com.mitebex.apex.services.reportstatus.CallbackType.RESPONSE;
import static com.mitebex.apex.services.reportstatus.CallbackType.STATUS;
import static com.mitebex.apex.services.reportstatus.CallbackType.TARGETEDRECIPIENTFAILURE;
import static com.mitebex.apex.services.reportstatus.audit.ScriptEditorSidebarProperties.getSidebarProperties;
import static com.mitebex.apex.services.view.ConstantKey.ENABLE_TARGETED_RECIPIENT_FAILURE_CALLBACK;
import static com.mitebex.apex.services.view.ConstantKey.ENABLE_TOOLCHAIN_VISUALIZATION;
import static com.quabelor.model.integrations.IntegrationTemplateScript.RUN_SCRIPT_OUTBOUND_ANNOTATION;
import static com.quabelor.model.integrations.IntegrationTemplateScript.RUN_SCRIPT_OUTBOUND_ANNOTATION_TOOL_CHAIN;
import static com.quabelor.model.integrations.IntegrationTemplateScript.RUN_SCRIPT_OUTBOUND_DELIVERYSTATUS;
import static com.quabelor.model.integrations.IntegrationTemplateScript.RUN_SCRIPT_OUTBOUND_DELIVERYSTATUS_TOOL_CHAIN;
import static com.quabelor.model.integrations.IntegrationTemplateScript.RUN_SCRIPT_OUTBOUND_ESCALATION;
import static com.quabelor.model.integrations.IntegrationTemplateScript.RUN_SCRIPT_OUTBOUND_ESCALATION_TOOL_CHAIN;
import static com.quabelor.model.integrations.IntegrationTemplateScript.RUN_SCRIPT_OUTBOUND_RESPONSE;
import static com.quabelor.model.integrations.IntegrationTemplateScript.RUN_SCRIPT_OUTBOUND_RESPONSE_TOOL_CHAIN;
import static com.quabelor.model.integrations.IntegrationTemplateScript.RUN_SCRIPT_OUTBOUND_STATUS;
import static com.quabelor.model.integrations.IntegrationTemplateScript.RUN_SCRIPT_OUTBOUND_STATUS_TOOL_CHAIN;
import static com.quabelor.model.integrations.IntegrationTemplateScript.RUN_SCRIPT_OUTBOUND_TARGETTEDRECIPIENTFAILURE;
import static com.quabelor.model.integrations.IntegrationTemplateScript.RUN_SCRIPT_OUTBOUND_TARGETTEDRECIPIENTFAILURE_TOOL_CHAIN;
import static com.quabelor.model.integrations.IntegrationTemplateScript.addOutboundHeaderFooter;

/**
 * Extends HashMap directly, so callers can read or change entries with the usual map methods. The
 * constructor puts five entries, or six when the targeted-recipient-failure flag is on.
 */
public class CallbackScriptConfiguration extends HashMap<CallbackType, CallbackScriptConfiguration.Config> {

    /**
     * Package-private, so only code in this package creates it. The organization constants are
     * read once here, so a change to them only shows in a new instance.
     */
    CallbackScriptConfiguration(CompanyConstantService companyConstantService, long orgId) {
        // Toolchain branch: each entry gets its type's sidebar properties and its _TOOL_CHAIN
        // script set, and is marked toolchain-enabled.
        if (companyConstantService.getConstantBooleanValue(orgId, ENABLE_TOOLCHAIN_VISUALIZATION)) {
            this.put(STATUS, new Config(
                    EventStatusCallbackDTO.class,
                    getSidebarProperties(STATUS),
                    RUN_SCRIPT_OUTBOUND_STATUS_TOOL_CHAIN,
                    true));
            this.put(DELIVERYSTATUS, new Config(
                    DeliveryStatusCallbackDTO.class,
                    getSidebarProperties(DELIVERYSTATUS),
                    RUN_SCRIPT_OUTBOUND_DELIVERYSTATUS_TOOL_CHAIN,
                    true));
            this.put(RESPONSE, new Config(
                    ResponseStatusCallbackDTO.class,
                    getSidebarProperties(RESPONSE),
                    RUN_SCRIPT_OUTBOUND_RESPONSE_TOOL_CHAIN,
                    true));
            this.put(ANNOTATION, new Config(
                    EventAnnotationCallbackDTO.class,
                    getSidebarProperties(ANNOTATION),
                    RUN_SCRIPT_OUTBOUND_ANNOTATION_TOOL_CHAIN,
                    true));
            this.put(ESCALATION, new Config(
                    EventEscalationCallbackDTO.class,
                    getSidebarProperties(ESCALATION),
                    RUN_SCRIPT_OUTBOUND_ESCALATION_TOOL_CHAIN,
                    true));
            // The same check appears in both branches. When it is false, TARGETEDRECIPIENTFAILURE
            // has no key, and getScripts for that type falls back to all scripts.
            if (companyConstantService.getConstantBooleanValue(orgId, ENABLE_TARGETED_RECIPIENT_FAILURE_CALLBACK)) {
                this.put(TARGETEDRECIPIENTFAILURE, new Config(
                        TargetedRecipientFailuresDTO.class,
                        getSidebarProperties(TARGETEDRECIPIENTFAILURE),
                        RUN_SCRIPT_OUTBOUND_TARGETTEDRECIPIENTFAILURE_TOOL_CHAIN,
                        true));
            }
        } else {
            // Plain branch: each entry gets a fresh empty mutable map instead of null, so
            // getSidebarProperties never returns null here, and uses the non-tool-chain script
            // set.
            this.put(STATUS, new Config(
                    EventStatusCallbackDTO.class,
                    new HashMap<>(),
                    RUN_SCRIPT_OUTBOUND_STATUS,
                    false));
            this.put(DELIVERYSTATUS, new Config(
                    DeliveryStatusCallbackDTO.class,
                    new HashMap<>(),
                    RUN_SCRIPT_OUTBOUND_DELIVERYSTATUS,
                    false));
            this.put(RESPONSE, new Config(
                    ResponseStatusCallbackDTO.class,
                    new HashMap<>(),
                    RUN_SCRIPT_OUTBOUND_RESPONSE,
                    false));
            this.put(ANNOTATION, new Config(
                    EventAnnotationCallbackDTO.class,
                    new HashMap<>(),
                    RUN_SCRIPT_OUTBOUND_ANNOTATION,
                    false));
            this.put(ESCALATION, new Config(
                    EventEscalationCallbackDTO.class,
                    new HashMap<>(),
                    RUN_SCRIPT_OUTBOUND_ESCALATION,
                    false));
            if (companyConstantService.getConstantBooleanValue(orgId, ENABLE_TARGETED_RECIPIENT_FAILURE_CALLBACK)) {
                this.put(TARGETEDRECIPIENTFAILURE, new Config(
                        TargetedRecipientFailuresDTO.class,
                        new HashMap<>(),
                        RUN_SCRIPT_OUTBOUND_TARGETTEDRECIPIENTFAILURE,
                        false));
            }
        }
    }

    /**
     * Example: with toolchain off, getScripts(false, STATUS) takes the file names of
     * RUN_SCRIPT_OUTBOUND_STATUS and passes them with false to addOutboundHeaderFooter. The
     * isToolChain argument is not read from the map, so the caller decides it independently of the
     * entry's own setting.
     */
    String[] getScripts(boolean isToolChain, CallbackType type) {
        final Config config = this.get(type);
        // A type with no entry, such as TARGETEDRECIPIENTFAILURE when its flag is off, gets the
        // file names of every configured type instead of an empty array.
        String[] scripts = config != null ? config.scripts.getFileNames() : getAllAvailableScripts();
        return addOutboundHeaderFooter(isToolChain, scripts);
    }

    /**
     * Concatenates the file names of every entry into one list in HashMap iteration order, not
     * enum order. Names that appear in several entries are kept once per entry.
     */
    private String[] getAllAvailableScripts() {
        return this.values().stream()
                .reduce(new ArrayList<String>(), (scripts, config) -> {
                    scripts.addAll(Arrays.asList(config.scripts.getFileNames()));
                    return scripts;
                }, (s1, s2) -> s1).toArray(new String[]{});
    }

    /**
     * Per-type settings: the callback DTO class, a map from string keys to string lists for the
     * sidebar, the script set, and the toolchain marker. The sidebar map is returned as stored, so
     * a caller's changes show up in this config.
     */
    public static class Config {

        private final Class<? extends ReportStatusCallbackDTO> dto;
        private final Map<String, List<String>> sidebarProperties;
        private final IntegrationTemplateScript scripts;
        /**
         * Set only by the constructor; in this file it is true exactly in the toolchain branch.
         */
        @SuppressWarnings("FieldCanBeLocal")
        private boolean toolchainEnabled;

        public Config(Class<? extends ReportStatusCallbackDTO> dto, Map<String, List<String>> sidebarProperties, IntegrationTemplateScript scripts, boolean toolchainEnabled) {
            this.dto = dto;
            this.scripts = scripts;
            this.toolchainEnabled = toolchainEnabled;
            this.sidebarProperties = sidebarProperties;
        }

        public Class<? extends ReportStatusCallbackDTO> getDto() {
            return dto;
        }

        public Map<String, List<String>> getSidebarProperties() {
            return sidebarProperties;
        }

        public IntegrationTemplateScript getScripts() {
            return scripts;
        }

        public boolean isToolchainEnabled() {
            return toolchainEnabled;
        }
    }
}
