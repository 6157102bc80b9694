/*
 * Maps each kind of default integration script to the resource file names that make up its
 * content. Each constant is built from one or more names through the varargs constructor, and
 * getFileNames hands them out as a fresh array. Outbound run scripts can be wrapped by
 * addOutboundHeaderFooter, which adds a shared header before them and a shared footer after them.
 * Callers can turn stored strings back into constants with safeValueOf, which does not throw.
 */
package com.quabelor.model.integrations;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum IntegrationTemplateScript
{
	/**
	 * Every constant currently lists exactly one file; each "_TOOL_CHAIN" constant points at the
	 * tool-chain variant of the matching outbound file.
	 */
	CREATE_EVENT("integration-default-create-event-content.js"),
	CREATE_EVENT_SIMPLE("integration-default-create-event-simple-content.js"),
	RUN_SCRIPT("integration-default-run-script-content.js"),
	RUN_SCRIPT_OUTBOUND_STATUS("integration-default-run-script-outbound-content-status.js"),
	RUN_SCRIPT_OUTBOUND_STATUS_TOOL_CHAIN("integration-default-run-script-outbound-content-status-tool-chain.js"),
	RUN_SCRIPT_OUTBOUND_DELIVERYSTATUS("integration-default-run-script-outbound-content-deliverystatus.js"),
	RUN_SCRIPT_OUTBOUND_DELIVERYSTATUS_TOOL_CHAIN("integration-default-run-script-outbound-content-deliverystatus-tool-chain.js"),
	RUN_SCRIPT_OUTBOUND_RESPONSE("integration-default-run-script-outbound-content-response.js"),
	RUN_SCRIPT_OUTBOUND_RESPONSE_TOOL_CHAIN("integration-default-run-script-outbound-content-response-tool-chain.js"),
	RUN_SCRIPT_OUTBOUND_ANNOTATION("integration-default-run-script-outbound-content-annotation.js"),
	RUN_SCRIPT_OUTBOUND_ANNOTATION_TOOL_CHAIN("integration-default-run-script-outbound-content-annotation-tool-chain.js"),
	RUN_SCRIPT_OUTBOUND_ESCALATION("integration-default-run-script-outbound-content-escalation.js"),
	RUN_SCRIPT_OUTBOUND_ESCALATION_TOOL_CHAIN("integration-default-run-script-outbound-content-escalation-tool-chain.js"),
	RUN_SCRIPT_OUTBOUND_TARGETTEDRECIPIENTFAILURE("integration-default-run-script-outbound-content-targetedrecipientfailure.js"),
	RUN_SCRIPT_OUTBOUND_TARGETTEDRECIPIENTFAILURE_TOOL_CHAIN("integration-default-run-script-outbound-content-targetedrecipientfailure-tool-chain.js"),
	SHARED_LIBRARY("integration-default-shared-library-content.js"),
	SEND_WEBHOOK("integration-default-passthru-content.js"),
	HELPER_FUNCTIONS("integration-helper-functions.js"),
	SCRIPT_STEP("integration-default-script-step-content.js");

	/**
	 * Stored without an extension because addOutboundHeaderFooter appends either "-tool-chain.js"
	 * or ".js".
	 */
	private static final String RUN_SCRIPT_OUTBOUND_CONTENT_HEADER = "integration-default-run-script-outbound-content-header";
	private static final String RUN_SCRIPT_OUTBOUND_CONTENT_FOOTER = "integration-default-run-script-outbound-content-footer.js";

	/**
	 * Filled once in the constructor and exposed only as array copies, so callers cannot change a
	 * constant's file list.
	 */
	private final List<String> scripts = new ArrayList<>();

	IntegrationTemplateScript(String... scripts)
	{
		this.scripts.addAll(Arrays.asList(scripts));
	}

	/**
	 * valueOf throws IllegalArgumentException for an unknown name and NullPointerException for
	 * null; both are RuntimeExceptions, so either case returns null.
	 */
	public static IntegrationTemplateScript safeValueOf(String input)
	{
		try {
			return valueOf(input);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * Builds the full ordered file list: header, then the given scripts, then the footer. For
	 * isToolChain true and scripts ["a.js"], the result is
	 * ["integration-default-run-script-outbound-content-header-tool-chain.js", "a.js",
	 * "integration-default-run-script-outbound-content-footer.js"]. The footer has only one
	 * variant, whatever the flag.
	 */
	public static String[] addOutboundHeaderFooter(final boolean isToolChain, final String[] scripts)
	{
		final List<String> expandedScripts = new ArrayList<>();
		expandedScripts.add(RUN_SCRIPT_OUTBOUND_CONTENT_HEADER + (isToolChain ? "-tool-chain.js" : ".js"));
		expandedScripts.addAll(Arrays.asList(scripts));
		expandedScripts.add(RUN_SCRIPT_OUTBOUND_CONTENT_FOOTER);
		return expandedScripts.toArray(new String[0]);
	}

	/**
	 * Returns a new array on each call, so changing it does not affect the enum's list.
	 */
	public String[] getFileNames()
	{
		return scripts.toArray(new String[0]);
	}
}
